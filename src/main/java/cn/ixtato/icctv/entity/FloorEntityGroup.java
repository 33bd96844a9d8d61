/*
 * Holds one floor as a list of messages, with the floor's own message last. getEntities and size
 * leave that last message out, so the two agree on the count. setEntities swaps in a fuller chain
 * when the floor opens. count and divide are fixed at construction.
 */
package cn.ixtato.icctv.entity;

import java.util.ArrayList;

/**
 * 一层楼：最后一条是本楼的留言，前面的是它逐层回复的留言（从最早到最近）。
 * count 是整条回复链在服务器上的条数，divide 是折叠前最多直接显示的条数。
 */
public class FloorEntityGroup {
	private String itemId;
	private String topicId;
	private ArrayList<FloorEntity> entities;
	private boolean open;
	private int count;
	private int divide;
	private ArrayList<String> hosts;
	private ArrayList<String> guests;

	public FloorEntityGroup(String itemId, ArrayList<FloorEntity> entities, boolean open, int count, int divide,
			String topicId) {
		this.itemId = itemId;
		this.entities = entities;
		this.open = open;
		this.count = count;
		this.divide = divide;
		this.topicId = topicId;
	}

	public void setHostsAndGuests(ArrayList<String> hosts, ArrayList<String> guests) {
		this.hosts = hosts;
		this.guests = guests;
	}

	public ArrayList<String> getHosts() {
		return hosts;
	}

	public ArrayList<String> getGuests() {
		return guests;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTopicId() {
		return topicId;
	}

	/** 本楼的留言 */
	public FloorEntity getCurEntity() {
		// entities must not be empty, or this index is -1 and the call throws.
		return entities.get(entities.size() - 1);
	}

	/** 本楼回复的留言，不含本楼 */
	public ArrayList<FloorEntity> getEntities() {
		// This returns a new copy of all but the last message; with 4 stored messages, 3 come
		// back.
		return new ArrayList<FloorEntity>(entities.subList(0, entities.size() - 1));
	}

	/** 展开后换成整条回复链（最后一条仍是本楼） */
	public void setEntities(ArrayList<FloorEntity> entities) {
		this.entities = entities;
	}

	public int size() {
		// This counts only the messages shown above the floor's own: 4 stored messages give 3.
		return entities.size() - 1;
	}

	/** 整条回复链中本楼回复的条数 */
	public int total() {
		// count includes the floor's own message, so a count of 5 gives 4 replies.
		return count - 1;
	}

	public int getDivide() {
		return divide;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpenMode(boolean open) {
		this.open = open;
	}
}
