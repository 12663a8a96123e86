/*
 * Wraps a POI's category tag ids as a list of assignment objects.
 */
package com.fenvovel.content.autobahn.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryAssignments {

	private List<CategoryAssignment> categoryAssignments;

	/**
	 * One assignment per category tag id, in the given order.
	 */
	public CategoryAssignments(List<Integer> categoryTagIds) {
		categoryAssignments = new ArrayList<CategoryAssignment>();
		// A null id list throws NullPointerException; an empty one gives an empty list, and a null
		// id becomes an assignment with a null tag.
		for (Integer id : categoryTagIds) {
			categoryAssignments.add(new CategoryAssignment(id));
		}
	}

	public List<CategoryAssignment> getCategoryAssignments() {
		return categoryAssignments;
	}
}
