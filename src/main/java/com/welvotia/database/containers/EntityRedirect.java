/*
 * Describes a redirect target in one of two ways: by an entity, with its title, location name,
 * type, state and crawlable flag, or by a query location and category.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;

public class EntityRedirect {

	long			entityId;
	String			entityTitle;
	String			entityLocName;
	String			entityLocType;
	String			entityLocState;
	boolean			entityIsCrawlable;

	// A redirect can be made by any provided location or category as well.
	Location		queryLocation;
	Category		queryCategory;

	public EntityRedirect(long entityId, String entityTitle, String entityLocName,
			String entityLocType, String entityLocState, boolean entityIsCrawlable) {
		super();
		this.entityId = entityId;
		this.entityTitle = entityTitle;
		this.entityLocName = entityLocName;
		this.entityLocType = entityLocType;
		this.entityLocState = entityLocState;
		this.entityIsCrawlable = entityIsCrawlable;
	}

	/**
	 * Here the entity fields keep their defaults: entityId is 0 and the rest are null or false.
	 * The other constructor leaves both query fields null.
	 */
	public EntityRedirect(Location queryLocation, Category queryCategory) {
		super();
		this.queryLocation = queryLocation;
		this.queryCategory = queryCategory;
	}

	public long getEntityId() { return this.entityId; }
}
