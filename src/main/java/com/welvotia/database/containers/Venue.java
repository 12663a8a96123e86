/*
 * Holds one venue record as a Serializable value object: a numeric venue id, a name, an entity id
 * and three entity location strings, plus a Location that no constructor sets and that only
 * setLocation fills. Each constructor fills a different subset of fields and leaves the rest null,
 * so readers must expect nulls. No equals or hashCode override exists, so two Venue objects
 * compare by identity.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Location;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

public class Venue implements Serializable {
	/**
	 * Java serialization checks this value on read; changing it makes earlier serialized Venue
	 * bytes fail to load.
	 */
	private static final long serialVersionUID = -5637798475282093641L;
	Integer venueId;
	String name;
	Long entityId;
	String entityLocName;
	String entityLocType;
	String entityLocState;
	@XStreamOmitField
	Location location;

	public Venue(int venueId, Long entityId, String name, String locName, String locType, String locState) {
		this.venueId = venueId;
		this.entityId = entityId;
		this.name = name;
		this.entityLocName = locName;
		this.entityLocType = locType;
		this.entityLocState = locState;
	}

	public Venue(Long entityId, String name, String locName, String locType, String locState) {
		this.entityId = entityId;
		this.name = name;
		this.entityLocName = locName;
		this.entityLocType = locType;
		this.entityLocState = locState;
	}
	
	/**
	 * Overload resolution picks by literal type: new Venue(7) binds to the int venueId
	 * constructor, while new Venue(7L) binds to this one.
	 */
	public Venue(long entityId){
		this.entityId = entityId;
	}
	
	public Venue(int venueId){
		this.venueId = venueId;
	}
	
	public Venue(String venue){
		this.name = venue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Integer getVenueId() {
		return venueId;
	}

	public void setVenueId(Integer venueId) {
		this.venueId = venueId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getEntityLocName() {
		return entityLocName;
	}

	public void setEntityLocName(String entityLocName) {
		this.entityLocName = entityLocName;
	}

	public String getEntityLocType() {
		return entityLocType;
	}

	public void setEntityLocType(String entityLocType) {
		this.entityLocType = entityLocType;
	}

	public String getEntityLocState() {
		return entityLocState;
	}

	public void setEntityLocState(String entityLocState) {
		this.entityLocState = entityLocState;
	}
}
