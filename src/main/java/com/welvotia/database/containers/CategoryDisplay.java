/*
 * Mutable bean built empty and filled through setters; every field is a primitive, so an unset id
 * or category reads 0 and an unset visible flag reads false.
 */
package com.welvotia.database.containers;

/**
 * How a category shows for a category client (category_display row).
 */
public class CategoryDisplay {

	private int		id;
	private int		categoryId;
	private int		categoryClientId;
	private int		altId;
	private String	name;
	private boolean	visible;

	/**
	 * The id can be set but no getter in this class reads it back.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryClientId() {
		return categoryClientId;
	}

	public void setCategoryClientId(int categoryClientId) {
		this.categoryClientId = categoryClientId;
	}

	public int getAltId() {
		return altId;
	}

	public void setAltId(int altId) {
		this.altId = altId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
