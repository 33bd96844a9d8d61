/*
 * Provides a two-way cursor over a paged list of entries. The position n points into dataList.
 * getNextItem and getPreviousItem move n to the nearest entry whose item type is not one of three
 * topic flags and return that entry. Subclasses decide through initItem how an entry becomes an
 * Item and through refresh how a fetched page is appended. p tracks the page number, and getParamP
 * and getParamN supply the query parameter names for paging.
 */
package cn.ixtato.icctv.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public abstract class ThirdPageDataer implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Left null by the constructor; it must be filled by setDataList or a subclass before hasNext
	 * or getNextItem run, otherwise they throw NullPointerException.
	 */
	protected List dataList;
	protected int n;//position
	/**
	 * Defaults to 20 and in this class is read and written only through getMaxN and setMaxN.
	 */
	protected int maxN=20;
	protected Item item;//当前对象
	protected String ItemTitle;//标题
	protected String url;//网址
	protected int p;///当前页数
	protected final String paramP="p";//页数参数
	protected final String paramN="n";//条目参数
	
	/**
	 * Starts at page 1 and position 0 with an empty Item, so a fresh cursor reports no previous
	 * entry.
	 */
	public ThirdPageDataer() {
		item=new Item();
		p=1;
		n=0;
	}
	public boolean hasNext() {
		return (n+1)<dataList.size();
	}
	
	public boolean hasPrevious(){
		return (n-1)>=0;
	}
	/**
	 * 判断是否为 话题元素
	 * @param type
	 * @return 
	 */
	private boolean isTopicType(String type){
		// Only these three exact strings count as topics; a null type makes every equals call
		// false, so such an entry is treated as navigable.
		return "listtopic_flag".equals(type)||
					"classtopic_flag".equals(type)||
					"videotopic_flag".equals(type)
				;
	}
	
	/**
	 * Shared by both navigation methods and reset at the start of each search, so it reflects only
	 * the most recent call.
	 */
	private boolean isGetData = false;
	public Item getNextItem(){
			Item item=null;
			if(hasNext()){
				isGetData=false;
				// Scans forward from the entry after n and stops at the first non-topic entry.
				// Example: types [vote, listtopic_flag, vote] with n at 0 skip index 1 and move n
				// to 2; if every later entry is a topic, n stays put and null is returned.
				for(int i=(n+1);i<dataList.size();i++){
					if(!isTopicType(initItem(i).getItemType())){
						isGetData=true;
						n=i;
						break;
					}
				}
				if(isGetData){
					item=initItem(n);
				}
			}
			return item;
	}
	
	public Item getPreviousItem() {
		Item item = null;
		if (hasPrevious()) {
			isGetData = false;
			// Mirrors the forward scan, walking down toward index 0; the chosen entry is built
			// again by initItem after the loop.
			for (int i = n - 1; i >= 0; i--) {
				if (!isTopicType(initItem(i).getItemType())) {
					isGetData = true;
					n = i;
					break;
				}
			}
			if (isGetData) {
				item = initItem(n);
			}
		}
		return item;
	}
	/**
	 * 查询参数n的取值——获取响应第n条数据
	 * 
	 * @param n
	 * @return
	 */
	public abstract Item initItem(int n);
	
	
	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public int getMaxN() {
		return maxN;
	}

	public void setMaxN(int maxN) {
		this.maxN = maxN;
	}
	
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
	public String getItemTitle() {
		return ItemTitle;
	}
	public void setItemTitle(String itemTitle) {
		ItemTitle = itemTitle;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getP() {
		return p;
	}
	public void setP(int p) {
		this.p = p;
	}

	/**
	 * These return the literal names rather than the paramP and paramN fields, and subclasses
	 * override them to supply other parameter names.
	 */
	public String getParamP() {
		return "p";
	}
	public String getParamN() {
		return "n";
	}
	
	/**
	 * Subclasses parse a fetched page here and return an Item, or null to signal that nothing was
	 * added, as ThirdPageVoteDataer does.
	 */
	public abstract Item refresh(JSONObject dataJSON);
	
	
}
