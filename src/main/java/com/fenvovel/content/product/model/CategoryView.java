/*
 * Holds one category's row as plain settable fields: the id, the label and alias lists, and the
 * hierarchy and flag columns. Each of the eight fields after categoryId matches one
 * CategoryChainDelta dimension.
 */
package com.fenvovel.content.product.model;

import java.util.List;

/**
 * A row of a schema's category_full_view.
 */
public class CategoryView {

	/**
	 * A primitive int, so an unset id reads 0.
	 */
	private int categoryId;
	/**
	 * The setters store the given list itself, not a copy, so later changes to that list show
	 * here.
	 */
	private List<String> labelList;
	private List<String> aliasList;
	private Integer hierarchyId;
	private Integer parentCategoryId;
	/**
	 * Flags are boxed Integers, so a null value can be told apart from 0.
	 */
	private Integer hasChildren;
	private Integer visiable;
	private Integer discoverable;
	private Integer searchable;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}

	public List<String> getAliasList() {
		return aliasList;
	}

	public void setAliasList(List<String> aliasList) {
		this.aliasList = aliasList;
	}

	public Integer getHierarchyId() {
		return hierarchyId;
	}

	public void setHierarchyId(Integer hierarchyId) {
		this.hierarchyId = hierarchyId;
	}

	public Integer getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(Integer parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public Integer getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Integer hasChildren) {
		this.hasChildren = hasChildren;
	}

	public Integer getVisiable() {
		return visiable;
	}

	public void setVisiable(Integer visiable) {
		this.visiable = visiable;
	}

	public Integer getDiscoverable() {
		return discoverable;
	}

	public void setDiscoverable(Integer discoverable) {
		this.discoverable = discoverable;
	}

	public Integer getSearchable() {
		return searchable;
	}

	public void setSearchable(Integer searchable) {
		this.searchable = searchable;
	}
}
