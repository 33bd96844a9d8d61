/*
 * One input a vote lottery asks for: show columnName as the label and submit the user's entry
 * under the form key columnValue.
 */
package cn.ixtato.icctv.entity;

/**
 * 投票抽奖要填的一项个人信息：columnName 是显示的名称，columnValue 是提交时的表单键
 */
public class VoteCustomItem {
	private String columnName;
	private String columnValue;

	public String getColumnName() {
		return columnName;
	}

	public String getColumnValue() {
		return columnValue;
	}
}
