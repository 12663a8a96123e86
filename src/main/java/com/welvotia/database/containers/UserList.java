/*
 * Keeps a user list's row fields as the constructor sets them. The image stays null until setImage
 * is called, and the result list starts empty and grows through addResult.
 */
package com.welvotia.database.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * A user list (user_list row) with the results of its entities, in list order.
 */
public class UserList {

	private Integer			id;
	private String			title;
	private String			description;
	private String			mainLink;
	private String			status;
	private String			image;
	/**
	 * getListResults returns this list itself, not a copy, so changes made through it change this
	 * object.
	 */
	private List<Result>	listResults	= new ArrayList<Result>();

	public UserList(Integer id, String title, String description, String mainLink, String status) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.mainLink = mainLink;
		this.status = status;
	}

	public Integer getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getImage() {
		return this.image;
	}

	public List<Result> getListResults() {
		return this.listResults;
	}

	public void addResult(Result result) {
		this.listResults.add(result);
	}

	public void setImage(String image) {
		this.image = image;
	}
}
