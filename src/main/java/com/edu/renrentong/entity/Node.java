/*
 * Node of the contact tree used by selection lists. Each node holds display text, a value, its
 * parent and an ordered child list, plus UI state such as expansion, visibility, check state and
 * selected counts. The parent link and the child list are kept separately: add only appends a
 * child, so the caller must also call setParent on it, because getLevel, isRoot and
 * isParentCheckedOn read only the parent field. clone gives a node its own child list that still
 * points to the same child nodes.
 */
package com.edu.renrentong.entity;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树的节点。根节点没有父节点；组节点的数据是 FriendGroup，联系人节点是 Friend，
 * 字母标签节点是排序键 String。
 */
public class Node implements Cloneable {

	/**
	 * 勾选状态：选中、未选、部分选中
	 */
	public enum CheckState {
		ON, OFF, MIDDLE
	}

	private String text;              // 显示文字
	private String value;             // 组 id 或用户 id
	private Node parent;
	/**
	 * Starts empty rather than null. setChildren can still replace it with null, which isLeaf
	 * tolerates.
	 */
	private List<Node> children = new ArrayList<Node>();
	private Object data;
	private String icon;
	private String label;
	private String type;              // 组类型
	private boolean isClass;          // 是否为组节点
	private boolean expanded;
	private boolean hidden;
	/**
	 * Typed as a raw Enum but meant to hold CheckState values; it starts as OFF.
	 */
	private Enum check_state = CheckState.OFF;
	private int renShu;               // 组内人数
	private int choseRenShu;          // 已选人数
	private String dianhua;           // 电话
	private String sortKey;
	private boolean iskeyindex;       // 是否为字母标签节点
	private boolean is_virtual;       // 虚拟组
	private FriendsZhuLiuItem friendsZhuLiuItem;
	private ArrayMap<String, Node> groupArrayMap;
	private Node allNode;             // “所有联系人”树
	private int sectionPosition;
	private int clickPos;

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public void add(Node node) {
		// Does not set the parent of node; that needs a separate setParent call.
		children.add(node);
	}

	/**
	 * 根节点的子节点（群组）为 0 级，逐级加一；根节点本身不显示，为 -1 级
	 * （GroupTreeAdapter 不列出根节点，setExpandLevel(0) 列出群组，缩进为级数 × 35）
	 */
	public int getLevel() {
		// Walks up to the root recursively. Example: the root is -1, a group under it is 0, and a
		// contact under that group is 1.
		return parent == null ? -1 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		// A null child list counts as a leaf.
		return children == null || children.size() == 0;
	}

	/**
	 * 字母标签行不显示勾选框
	 */
	public boolean hasCheckBox() {
		return !iskeyindex;
	}

	/**
	 * 父节点是否整体选中
	 */
	public boolean isParentCheckedOn() {
		// Uses equals, so a parent that is MIDDLE or OFF, or a node with no parent, gives false.
		return parent != null && CheckState.ON.equals(parent.getCheck_state());
	}

	/**
	 * 复制节点本身；子节点列表为新列表，元素仍是原来的节点
	 */
	@Override
	public Node clone() {
		try {
			Node node = (Node) super.clone();
			// Without a new list, adding to the clone's children would also change the original's
			// children.
			node.children = new ArrayList<Node>(children);
			return node;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because Node implements Cloneable, so the exception is rethrown as an
			// assertion failure.
			throw new AssertionError(e);
		}
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isClass() {
		return isClass;
	}

	public void setClass(boolean isClass) {
		this.isClass = isClass;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Enum getCheck_state() {
		return check_state;
	}

	public void setCheck_state(Enum check_state) {
		this.check_state = check_state;
	}

	public int getRenShu() {
		return renShu;
	}

	public void setRenShu(int renShu) {
		this.renShu = renShu;
	}

	public int getChoseRenShu() {
		return choseRenShu;
	}

	public void setChoseRenShu(int choseRenShu) {
		this.choseRenShu = choseRenShu;
	}

	public String getDianhua() {
		return dianhua;
	}

	public void setDianhua(String dianhua) {
		this.dianhua = dianhua;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isIskeyindex() {
		return iskeyindex;
	}

	public void setIskeyindex(boolean iskeyindex) {
		this.iskeyindex = iskeyindex;
	}

	public boolean isIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(boolean is_virtual) {
		this.is_virtual = is_virtual;
	}

	public FriendsZhuLiuItem getFriendsZhuLiuItem() {
		return friendsZhuLiuItem;
	}

	public void setFriendsZhuLiuItem(FriendsZhuLiuItem friendsZhuLiuItem) {
		this.friendsZhuLiuItem = friendsZhuLiuItem;
	}

	public ArrayMap<String, Node> getGroupArrayMap() {
		return groupArrayMap;
	}

	public void setGroupArrayMap(ArrayMap<String, Node> groupArrayMap) {
		this.groupArrayMap = groupArrayMap;
	}

	public Node getAllNode() {
		return allNode;
	}

	public void setAllNode(Node allNode) {
		this.allNode = allNode;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public int getClickPos() {
		return clickPos;
	}

	public void setClickPos(int clickPos) {
		this.clickPos = clickPos;
	}
}
