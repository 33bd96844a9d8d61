/*
 * Specialises the paged cursor for vote activities held as Interactive entries. Each entry the
 * cursor reaches is tagged with the vote_flag type and given a detail link built from
 * voteDetailUrl and its vote id. Because that tagging happens inside initItem before the base
 * class reads the type, the topic filter never skips an entry here. refresh appends a fetched
 * page, advances the page counter and shows through its return value whether anything arrived.
 */
package cn.ixtato.icctv.entity;

import cn.ixtato.icctv.util.ParseUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPageVoteDataer extends ThirdPageDataer {

	private static final long serialVersionUID = 1L;

	private String voteDetailUrl;

	/**
	 * These hide the base class fields of the same names, and the overridden getParamP and
	 * getParamN return them, so paging through this class uses pagenum and pagesize instead of p
	 * and n.
	 */
	private final String paramP = "pagenum";
	private final String paramN = "pagesize";

	public ThirdPageVoteDataer() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param voteDetailUrl
	 */
	public ThirdPageVoteDataer(String voteDetailUrl) {
		super();
		this.voteDetailUrl = voteDetailUrl;
	}

	public ThirdPageVoteDataer(String itemTitle, List<Interactive> list) {
		super();
		this.dataList = list;
		this.ItemTitle = itemTitle;
	}

	@Override
	public boolean hasNext() {
		return (n + 1) < dataList.size();
	}

	/**
	 * 查询参数n的取值——获取响应第n条数据
	 * 
	 * @param n
	 * @return
	 */
	@Override
	public Item initItem(int n) {
		// Casts without a type check, so dataList must hold only Interactive objects, and the
		// entry is modified in place on every call. Example: voteDetailUrl "x/detail" and vote id
		// 12 give "x/detail?voteid=12".
		Interactive i = ((Interactive) dataList.get(n));
		i.setItemType("vote_flag");
		i.setDetailUrl(voteDetailUrl + "?voteid=" + i.getVoteid());
		return i;
	}

	@Override
	public Item refresh(JSONObject resultJson) {
		Item item;
		try {
			// optJSONObject returns null when "data" is missing; the next call then throws a
			// NullPointerException, which the catch below turns into returning the stored item.
			JSONObject data = resultJson.optJSONObject("data");
			JSONArray ar = data.optJSONArray("list");
			List votes = ParseUtil.parseDataToCollection(ar, Interactive.class);
			// A non-empty page advances p by one and n by one entry, whatever the page size.
			// Example: p 1, n 19 and a 10-entry page give p 2, n 20 and ten more entries in
			// dataList.
			if (ar.length() > 0) {//当返回的数据有新增时，页面+1
				p++;
				n = n + 1;
				dataList.addAll(votes);
				// Only the first new entry is tagged here; the rest are tagged by initItem when
				// the cursor reaches them.
				Interactive i = (Interactive) votes.get(0);
				i.setItemType("vote_flag");
				i.setDetailUrl(voteDetailUrl + "?voteid=" + i.getVoteid());
				// Returns the cursor's stored item rather than a new entry; a non-null result
				// comes back here and after an exception, and null comes back only for an empty
				// page.
				item = this.item;
			} else {//页面没有新增数据
				item = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			item = this.item;
		}

		return item;
	}

	@Override
	public String getParamP() {
		return paramP;
	}

	@Override
	public String getParamN() {
		return paramN;
	}
}
