/*
 * Stores, lists and deletes free-text notes that CMS users attach to entities, all through
 * DBAccess on its default database. Inserts are stamped by the database clock, the list is rebuilt
 * as CMSEntityNote objects and read errors surface as DBRTException.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CMSEntityNote;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBCMSEntityNote {

	private static Logger log = LogManager.getLogger(DBCMSEntityNote.class);
	
	/**
	 * entityId is boxed as BIGINT; the note date comes from now() in the database, not from the
	 * caller.
	 */
	public static void insertCMSEntityNote(long entityId, String note, int cmsUserId)
	{
		String qry = "INSERT INTO cms_entity_note(entity_id, " +
				"note, cms_user_id, date" +
				") VALUES (?, ?, ?, now())";
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, Long.valueOf(entityId)));
		tv.add(new TypeValue(java.sql.Types.VARCHAR, note));
		tv.add(new TypeValue(java.sql.Types.INTEGER, cmsUserId));
		
		DBAccess.insert(qry, tv);
	}
	
	/**
	 * Returns every note for the entity in the order the database yields them, or an empty list
	 * when there are none.
	 */
	public static List<CMSEntityNote> getCMSEntityNotes(long entityId) {
		List<CMSEntityNote> notes = new ArrayList<CMSEntityNote>();
		
		String qry = "SELECT cms_entity_note_id, " +
				"entity_id, note, " +
				"cms_user_id, date" +
				" FROM cms_entity_note WHERE entity_id" + 
				" = ?";
		
		
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.BIGINT, entityId));
		
		CachedRowSet crs = DBAccess.select(qry, tv);
		
		try
		{
			while(crs.next())
			{
				CMSEntityNote note = new CMSEntityNote(crs.getInt("cms_entity_note_id"),
						crs.getLong("entity_id"), crs.getString("note"),
						crs.getInt("cms_user_id"), crs.getTimestamp("date"));
						
				notes.add(note);
			}
			
			return notes;
		}
		catch(SQLException e)
		{
			throw new DBRTException(e);
		}
	}
	
	/**
	 * Deletes by the note's own id, not by entity, so one call removes at most one note.
	 */
	public static void deleteCMSEntityNote(int cmsEntityNoteId)
	{
		String qry = "DELETE FROM cms_entity_note WHERE " 
			+ "cms_entity_note_id = ?";
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(java.sql.Types.INTEGER, cmsEntityNoteId));
		
		DBAccess.update(qry, tv);
	}
}
