/*
 * Stores name/value props for entities 5 and 6, reads entity 5's back grouped into AdditionalInfo,
 * then deletes them and checks that entity 6 keeps its prop.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.welvotia.database.containers.AdditionalInfo;
import com.welvotia.database.containers.Property;
import com.welvotia.testutil.DBTest;

public class DBEntityPropsTest extends DBTest {

	@Test
	public void storeReadAndDeleteProps() {
		assertFalse(DBEntityProps.hasEntityProps(5L));
		DBEntityProps.insertEntityProp(5L, "hours", "9-5");
		DBEntityProps.insertEntityProp(5L, "parking", "yes");
		DBEntityProps.insertEntityProp(6L, "wifi", "no");
		assertTrue(DBEntityProps.hasEntityProps(5L));

		List<AdditionalInfo> infos = DBEntityProps.getEntityProps(5L);
		// Both of entity 5's props arrive inside a single AdditionalInfo.
		assertEquals(1, infos.size());
		List<Property> props = infos.get(0).getProps();
		assertEquals(2, props.size());
		// The order of the two props is not fixed, so the hours prop is chosen by friendly name;
		// its field name is the same key.
		Property hours = props.get(0).getFriendlyName().equals("hours") ? props.get(0) : props.get(1);
		assertEquals("hours", hours.getFieldName());
		assertEquals("9-5", hours.getValue());
		// An entity with no props gives an empty list, not null.
		assertTrue(DBEntityProps.getEntityProps(7L).isEmpty());

		DBEntityProps.deleteEntityProps(null, 5L);
		assertFalse(DBEntityProps.hasEntityProps(5L));
		assertTrue(DBEntityProps.hasEntityProps(6L));
	}
}
