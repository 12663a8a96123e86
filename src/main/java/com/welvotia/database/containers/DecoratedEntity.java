package com.welvotia.database.containers;

import java.util.List;

/**
 * An entity read from the cube, with its call-to-action sources and the results of its venue
 * events.
 */
public class DecoratedEntity {

	private Entity entity;
	private List<Source> sources;
	private List<Result> results;

	public DecoratedEntity(Entity entity, List<Source> sources, List<Result> results) {
		this.entity = entity;
		this.sources = sources;
		this.results = results;
	}

	public Entity getEntity() {
		return entity;
	}
}
