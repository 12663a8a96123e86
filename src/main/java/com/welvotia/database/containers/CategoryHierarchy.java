/*
 * Mutable bean filled through setters; its five fields are ints, so any one not set reads 0, and
 * the id can be written but not read back here.
 */
package com.welvotia.database.containers;

/**
 * A parent-child link of a client's category tree, with the child's display order
 * (category_hierarchy row).
 */
public class CategoryHierarchy {

	private int	id;
	private int	clientId;
	private int	parentId;
	private int	childId;
	private int	displayOrderId;

	/**
	 * No getter in this class returns the id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getDisplayOrderId() {
		return displayOrderId;
	}

	public void setDisplayOrderId(int displayOrderId) {
		this.displayOrderId = displayOrderId;
	}
}
