/*
 * Plain value object for a note attached to an entity, recording the note's id, its text, the
 * numeric id of the user who wrote it and a timestamp.
 */
package com.welvotia.database.containers;

import java.sql.Timestamp;

/**
 * VO for tracking notes on an entity.
 */
public class CMSEntityNote {

	private Integer cmsEntityNoteId;
	private Long entityId;
	private String note;
	private Integer cmsUserId;
	/**
	 * The constructor does not set this field; it stays null until setCmsUser is called,
	 * separately from cmsUserId.
	 */
	private String cmsUser;
	private Timestamp date;
	
	public CMSEntityNote(Integer cmsEntityNoteId, Long entityId, String note,
			Integer cmsUserId, Timestamp date) {
		super();
		this.cmsEntityNoteId = cmsEntityNoteId;
		this.entityId = entityId;
		this.note = note;
		this.cmsUserId = cmsUserId;
		// Goes through the setter, so a subclass override of setDate would run during
		// construction.
		this.setDate(date);
		
	}

	public Integer getCmsEntityNoteId() {
		return cmsEntityNoteId;
	}

	public void setCmsEntityNoteId(Integer cmsEntityNoteId) {
		this.cmsEntityNoteId = cmsEntityNoteId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getCmsUserId() {
		return cmsUserId;
	}

	public void setCmsUserId(Integer cmsUserId) {
		this.cmsUserId = cmsUserId;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public String getCmsUser() {
		return cmsUser;
	}

	public void setCmsUser(String cmsUser) {
		this.cmsUser = cmsUser;
	}
	
	
}
