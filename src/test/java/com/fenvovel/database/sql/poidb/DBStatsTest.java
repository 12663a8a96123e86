/*
 * Checks DBStats query helpers against a small place_main table built once per class in a fixed
 * schema: three places, two of them in USA. Each test passes SQL and a schema and checks the
 * converted result.
 */
package com.fenvovel.database.sql.poidb;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovel.database.containers.publishmeta.DataIntegrity;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBStatsTest extends DBTest {

	private static final String S = "denali_search_na_17q1_20170602_epl";

	@BeforeClass
	public static void schemaWithPlaces() {
		DBAccess.update("CREATE SCHEMA " + S);
		DBAccess.update("CREATE TABLE " + S + ".place_main (id integer, country varchar(3))");
		DBAccess.update("INSERT INTO " + S + ".place_main VALUES (1, 'USA'), (2, 'USA'), (3, 'CAN')");
	}

	@Test
	public void countsUnqualifiedTablesOfTheGivenSchema() {
		// The SQL names place_main without a schema, and the expected 2 shows that selectCount
		// resolves it inside S.
		assertEquals(2, DBStats.selectCount("select count(*) from place_main where country = 'USA'", S, null));
	}

	@Test
	public void addressCountsKeepTextThatIsNoNumberAsMinusOne() {
		// The query returns ("place_main", "3") and ("place_address", "missing"). The expected
		// list has three entries: 3.0 for the numeric text, -1.0 for place_address, and a further
		// entry keyed by the text "missing", also -1.0.
		ArrayList<Object> counts = DBStats.validateAddrByRegionSchema("select 'place_main' as table_name, count(*)::text as count "
				+ "from place_main union all select 'place_address', 'missing'", S, null);
		assertEquals(Arrays.asList(new SimpleEntry<>("place_main", 3.0), new SimpleEntry<>("place_address", -1.0),
				new SimpleEntry<>("missing", -1.0)), counts);
	}

	@Test
	public void dataIntegrityRowsCarryBothValueLists() {
		// The VARCHAR value binds the ? placeholder, so only ids 1 and 2 come back, sorted by id;
		// index 1 is therefore id 2. SQL arrays are expected back as lists in element order.
		List<TypeValue> tv = Arrays.asList(new TypeValue(Types.VARCHAR, "USA"));
		ArrayList<DataIntegrity> rows = DBStats.validateDataIntegrityByRegionSchema("select id::bigint as unidb_id, 'country' as indicator, "
				+ "array[country] as unidb_values, array[country, 'US'] as pipelinedb_values from " + S
				+ ".place_main where country = ? order by id", tv, null);
		assertEquals(2, rows.size());
		assertEquals(2L, rows.get(1).getUniDb_id());
		assertEquals("country", rows.get(1).getIndicator());
		assertEquals(Arrays.asList("USA"), rows.get(1).getUniDB_values());
		assertEquals(Arrays.asList("USA", "US"), rows.get(1).getPipelineDB_values());
	}
}
