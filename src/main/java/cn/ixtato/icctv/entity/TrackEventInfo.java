/*
 * Bundles a tracking event's label, action and category, fixed at construction since no setters
 * exist.
 */
package cn.ixtato.icctv.entity;

/**
 * 分享时统计的事件：名称、类别、分类
 */
public class TrackEventInfo {
	private String label;
	private String action;
	private String category;

	public TrackEventInfo(String label, String action, String category) {
		this.label = label;
		this.action = action;
		this.category = category;
	}
}
