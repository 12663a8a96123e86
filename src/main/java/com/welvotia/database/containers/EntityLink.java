/*
 * Pairs an entity id with a URL string; both are set in the constructor and can be replaced
 * through their setters.
 */
package com.welvotia.database.containers;

public class EntityLink {

	private Long	entityId;
	private String	entityURL;

	public EntityLink(Long entityId, String entityURL) {
		this.entityId = entityId;
		this.entityURL = entityURL;
	}

	public Long getEntityId() {
		return this.entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getEntityURL() {
		return this.entityURL;
	}

	public void setEntityURL(String entityURL) {
		this.entityURL = entityURL;
	}
}
