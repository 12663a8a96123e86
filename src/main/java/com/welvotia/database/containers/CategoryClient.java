package com.welvotia.database.containers;

/**
 * A client of the category tree (category_client row). Id -1 marks a client not yet stored.
 */
public class CategoryClient {

	private int		id;
	private String	name;

	public CategoryClient(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
