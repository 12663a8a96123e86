package com.welvotia.database.containers;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * A date range of an entity with the times of day (EntityTime) that belong to it.
 */
public class EntityDate {

	private Long				entityDateId;
	private Long				entityId;
	private LocalDate			startDate;
	private LocalDate			endDate;
	private List<EntityTime>	times	= new ArrayList<EntityTime>();

	public EntityDate(Long entityDateId, Long entityId, LocalDate startDate, LocalDate endDate) {
		this.entityDateId = entityDateId;
		this.entityId = entityId;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Long getEntityDateId() {
		return this.entityDateId;
	}

	public Long getEntityId() {
		return this.entityId;
	}

	public LocalDate getStartDate() {
		return this.startDate;
	}

	public LocalDate getEndDate() {
		return this.endDate;
	}

	public List<EntityTime> getTimes() {
		return this.times;
	}

	/**
	 * A null time (a row without any time) is not added.
	 */
	public void addTime(EntityTime time) {
		if (time != null) {
			this.times.add(time);
		}
	}
}
