/*
 * Exercises the note store for CMS entities against the test database. Notes are inserted for
 * entity ids 7 and 8, listed per entity and deleted by the generated note id. The listing is
 * expected to return only entity 7's notes, in insertion order, with the third insert argument
 * read back as the CMS user id.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.CMSEntityNote;
import com.welvotia.testutil.DBTest;

public class DBCMSEntityNoteTest extends DBTest {

	@Test
	public void addListAndDeleteNotes() {
		DBCMSEntityNote.insertCMSEntityNote(7L, "first", 1);
		DBCMSEntityNote.insertCMSEntityNote(7L, "second", 2);
		// The note on entity 8 is what makes the count of 2 below prove that the listing filters
		// by entity id.
		DBCMSEntityNote.insertCMSEntityNote(8L, "other entity", 1);

		List<CMSEntityNote> notes = DBCMSEntityNote.getCMSEntityNotes(7L);
		assertEquals(2, notes.size());
		assertEquals("first", notes.get(0).getNote());
		assertEquals(Integer.valueOf(2), notes.get(1).getCmsUserId());

		DBCMSEntityNote.deleteCMSEntityNote(notes.get(0).getCmsEntityNoteId());
		// Deleting an id that no row has must neither throw nor remove the remaining note.
		DBCMSEntityNote.deleteCMSEntityNote(-1);
		notes = DBCMSEntityNote.getCMSEntityNotes(7L);
		assertEquals(1, notes.size());
		assertEquals("second", notes.get(0).getNote());
	}
}
