/*
 * Holds one ontology category: an id and a name fixed at construction, plus depth, time
 * sensitivity, thumbnail, node type id and visibility, which setters fill in later and which stay
 * 0, false or null until then.
 */
package com.welvotia.util.containers;

import java.io.Serializable;

/**
 * A category node of the ontology. Equal and hashed by id alone, so a bare Category(id) finds
 * the same map entry as a fully read one.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int depth;
	private boolean timeSensitive;
	private String thumbnail;
	private int nodeTypeId;
	private boolean visible;

	/**
	 * Leaves the name null, and with no setter for it such a Category never gets a name.
	 */
	public Category(int id) {
		this.id = id;
	}

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isTimeSensitive() {
		return timeSensitive;
	}

	public void setTimeSensitive(boolean timeSensitive) {
		this.timeSensitive = timeSensitive;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getNodeTypeId() {
		return nodeTypeId;
	}

	public void setNodeTypeId(int nodeTypeId) {
		this.nodeTypeId = nodeTypeId;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, e.g. Category(7) equals Category(7, "Jazz") whatever their
		// depths; instanceof also makes equals(null) false.
		return o instanceof Category && ((Category) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
