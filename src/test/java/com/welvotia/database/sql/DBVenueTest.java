/*
 * Runs DBVenue against four venue rows that the @Before method rebuilds for each test. It covers
 * lookups by name, street address and ri_metadata, nearest-first suggestions, and inserts that
 * reuse an identical venue. It also covers repointing a venue to another entity, cleanup of venues
 * whose entity has no entity_cube row, and the artist-and-genre lookup. The names and rows helpers
 * flatten results into strings, so each case is a single assertEquals.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.Venue;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.database.DBAccess;

public class DBVenueTest extends DBTest {

	@Before
	public void venues() {
		// RESTART IDENTITY resets the venue id sequence, so the four rows below get venue ids 1 to
		// 4 in insert order, and the expected strings depend on those ids.
		DBAccess.update("TRUNCATE venue, entity_cube, ri_metadata, entity_venue RESTART IDENTITY");
		DBAccess.update("INSERT INTO entity_cube (entity_id) VALUES (1), (2), (3)");
		// Entity 9 has no entity_cube row, no coordinates and autosuggest false, and it repeats
		// the name and address of venue 1; the address lookup and the dangling-venue checks depend
		// on this row.
		DBAccess.update("INSERT INTO venue (entity_id, venue_name, venue_address, venue_city, venue_state, venue_latitude, venue_longitude, autosuggest) VALUES "
				+ "(1, 'Paramount Theatre', '713 Congress Ave', 'Austin', 'TX', 40.3, -74, true), "
				+ "(2, 'Paramount Club', '1 Main St', 'Austin', 'TX', 40, -74.35, true), "
				+ "(3, 'Paramount Theatre', '2025 Broadway', 'Oakland', 'CA', 37.8, -122.3, true), "
				+ "(9, 'Paramount Theatre', '713 Congress Ave', 'Austin', 'TX', NULL, NULL, false)");
	}

	/**
	 * Sets only the street and the state; every other Location field keeps its default.
	 */
	private static Location location(String street, String state) {
		Location loc = new Location();
		loc.setStreetAddress(street);
		loc.setState(state);
		return loc;
	}

	/**
	 * Formats each venue as "venueId name entityId", so a whole list compares as one string.
	 */
	private static List<String> names(List<Venue> venues) {
		List<String> names = new ArrayList<String>();
		for (Venue v : venues) {
			names.add(v.getVenueId() + " " + v.getName() + " " + v.getEntityId());
		}
		return names;
	}

	@Test
	public void findsVenuesByNameAddressRiMetadataAndLocation() {
		// Four ri_metadata rows share one Austin street: group 8 writes it in upper case, group 10
		// carries venue id 4, and group 11 is time-sensitive.
		DBAccess.update("INSERT INTO ri_metadata (group_id, title, street_address, city, state, zip, time_sensitive, venue_id) VALUES "
				+ "(7, 'Own', '500 Elm St', 'Austin', 'TX', '78701', false, NULL), (8, 'Elm Hall', '500 ELM ST', 'Austin', 'TX', '78701', false, NULL), "
				+ "(10, 'Linked', '500 Elm St', 'Austin', 'TX', NULL, false, 4), (11, 'Gig', '500 Elm St', 'Austin', 'TX', NULL, true, NULL)");

		// Venue 3 has the same name but is in CA; venue 4 matches both name and state, yet it is
		// also missing from the expected result.
		assertEquals("[1 Paramount Theatre 1]", names(DBVenue.getVenues("paramount theatre", location(null, "TX"))).toString());
		// The name matches nothing, so the venue is found through its street address.
		assertEquals("[2 Paramount Club 2]", names(DBVenue.getVenues("Nowhere", location("1 Main St", "TX"))).toString());
		// Only group 8 comes back, as a venue with id -1, its title as the name and its group id
		// as the entity id. Of the other rows, 7 is the group passed in, 10 has a venue id and 11
		// is time-sensitive. The upper-case street of 8 still matches.
		assertEquals("[-1 Elm Hall 8]", names(DBVenue.getPossibleVenuesFromRiMetadata(location("500 Elm St", "TX"), 7L)).toString());
		assertEquals("Paramount Club", DBVenue.getVenueByLocation(location("1 Main St", "TX")).getName());
		// Venues 1 and 4 share this address, and for it the lookup returns null.
		assertNull(DBVenue.getVenueByLocation(location("713 Congress Ave", "TX")));
	}

	/**
	 * Measured in plain degrees, venue 1 would come first (0.3 < 0.35). At latitude 40 a degree of
	 * longitude shrinks by cos 40° ≈ 0.766, so venue 2 is about 0.27 away and comes first.
	 */
	@Test
	public void suggestsVenuesNearestFirst() {
		// 0.35 degrees west of (40, -74) is nearer than 0.3 degrees north
		assertEquals("[2 Paramount Club 2, 1 Paramount Theatre 1]", names(DBVenue.getVenueSuggestions("Para", "40", "-74", -1)).toString());
		// Here the text is a fragment from inside the name, and it yields the same two venues in
		// the same order.
		assertEquals("[2 Paramount Club 2, 1 Paramount Theatre 1]", names(DBVenue.getVenuesByLocation(-1, "40", "-74", "mount")).toString());
		// A prefix that matches no name gives an empty list, not null.
		assertEquals("[]", names(DBVenue.getVenueSuggestions("Zed", "40", "-74", -1)).toString());
	}

	@Test
	public void insertsOrReusesDeletesRepointsAndCleansUpVenues() throws Exception {
		Location loc = location("9 Oak St", "TX");
		loc.setCity("Austin");
		loc.setLatitude(30.2);
		loc.setLongitude(-97.7);
		Venue venue = new Venue(3L);
		venue.setName("Oak Room");
		venue.setLocation(loc);
		Integer id = DBVenue.insertVenue(venue);
		// Inserting an identical venue again returns the existing id, not a new row.
		assertEquals(id, DBVenue.insertVenue(venue));
		venue.setName("Oak Hall");
		// Changing the name makes it a different venue, so a new id is issued.
		assertNotEquals(id, DBVenue.insertVenue(venue));
		assertNull(DBVenue.insertVenue(null));
		// deleteVenue returns the number of rows removed: 1 for the real id, 0 for null.
		assertEquals(1, (int) DBVenue.deleteVenue(id));
		assertEquals(0, (int) DBVenue.deleteVenue(null));

		// Moves the venue of entity 2 over to entity 5; the first two arguments are passed as
		// null.
		DBVenue.updateVenueEntityId(null, null, 2L, 5L);
		assertEquals("Paramount Club", DBVenue.getVenueByEntityId(5L).getName());
		// Entities 5 and 9 have no entity_cube row, unlike 1, 2 and 3 from setup. The TreeSet
		// sorts the result because its order is not asserted.
		assertEquals("[2 Paramount Club 5, 4 Paramount Theatre 9]", new TreeSet<String>(names(DBVenue.getDanglingVenues())).toString());

		// Group 20 points at venue 4 of entity 9 and group 21 at venue 1 of entity 1, and
		// entity_venue links each entity to its group.
		DBAccess.update("INSERT INTO ri_metadata (group_id, venue_id, venue_entity_id) VALUES (20, 4, 9), (21, 1, 1)");
		DBAccess.update("INSERT INTO entity_venue (entity_id, child_entity_id) VALUES (9, 20), (1, 21)");
		DBVenue.removeReferencesToDanglingVenue(9L);
		// Venue 4 stays dangling but its entity id is now 0.
		assertEquals("[2 Paramount Club 5, 4 Paramount Theatre 0]", new TreeSet<String>(names(DBVenue.getDanglingVenues())).toString());
		// Group 20 loses both its venue id and its venue entity id, while group 21 keeps its own.
		// coalesce makes the NULLs visible in the text.
		assertEquals("[20 null null, 21 1 1]", rows("SELECT group_id || ' ' || coalesce(venue_id::text, 'null') || ' ' || coalesce(venue_entity_id::text, 'null') FROM ri_metadata ORDER BY 1"));
		// The entity_venue link of entity 9 is removed and that of entity 1 is kept.
		assertEquals("[1]", rows("SELECT entity_id FROM entity_venue"));
	}

	@Test
	public void looksUpArtistsWithTheirGenres() {
		DBAccess.update("INSERT INTO nodes (node_id, node_value) VALUES (10, 'Jazz'), (11, 'Bebop')");
		// Genre 102 points at node 99, which does not exist.
		DBAccess.update("INSERT INTO freebase_music_genre (freebase_music_genre_id, node_id) VALUES (100, 10), (101, 11), (102, 99)");
		// Miles Davis has one row per genre and is expected back as a single artist carrying both
		// genres.
		DBAccess.update("INSERT INTO freebase_music_artist (freebase_music_artist_id, name, description, freebase_music_genre_id) VALUES "
				+ "(1, 'Miles Davis', 'Trumpet', 100), (1, 'Miles Davis', 'Trumpet', 101), (2, 'Nina Simone', 'Piano', 102)");

		List<String> artists = new ArrayList<String>();
		for (Artist a : DBVenue.getArtists(Arrays.asList("Miles Davis", "Nina Simone", "Nobody"))) {
			List<String> genres = new ArrayList<String>();
			for (Category c : a.getGenres()) {
				genres.add(c.getId() + " " + c.getName());
			}
			genres.sort(null);
			artists.add(a.getArtistId() + " " + a.getArtistName() + " " + genres);
		}
		artists.sort(null);
		// Genre ids come from node_id and names from node_value. Nina Simone is still returned,
		// with no genres, because her genre's node is missing. Nobody matches no artist.
		assertEquals("[1 Miles Davis [10 Jazz, 11 Bebop], 2 Nina Simone []]", artists.toString());
		assertEquals(0, DBVenue.getArtists(Arrays.asList("Nobody")).size());
		// An empty name list gives an empty result.
		assertEquals(0, DBVenue.getArtists(Arrays.asList()).size());
	}

	/**
	 * Returns the first column of each row as a bracketed list. It wraps SQLException so it can be
	 * called inside an assertion.
	 */
	private static String rows(String sql) {
		List<String> rows = new ArrayList<String>();
		try {
			javax.sql.rowset.CachedRowSet crs = DBAccess.select(sql);
			while (crs.next()) {
				rows.add(crs.getString(1));
			}
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}
		return rows.toString();
	}
}
