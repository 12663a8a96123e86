/*
 * Checks that DBGasPrice keeps one tn_gas_price row per station and gas type. A later update for
 * the same pair replaces the price and update time but keeps the first create time.
 * getGasPriceRecord returns the station id when the pair exists and null otherwise, and a delete
 * touches only the named pair.
 */
package com.welvotia.database.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

public class DBGasPriceTest extends DBTest {

	@Test
	public void keepOnePricePerStationAndGasType() throws Exception {
		Timestamp t1 = Timestamp.valueOf("2017-05-01 10:00:00");
		Timestamp t2 = Timestamp.valueOf("2017-05-02 11:00:00");
		DBGasPrice.updateGasPriceTable("s1", 1, 3.59, t1);
		DBGasPrice.updateGasPriceTable("s1", 2, 3.99, t1);
		DBGasPrice.updateGasPriceTable("s2", 1, 3.49, t1);
		DBGasPrice.updateGasPriceTable("s1", 1, 3.69, t2);

		CachedRowSet crs = DBAccess.select("SELECT price, last_update_time, create_time FROM tn_gas_price WHERE station_id = ? AND gas_type_id = ?",
				List.of(new TypeValue(Types.VARCHAR, "s1"), new TypeValue(Types.INTEGER, 1)));
		// The four writes touch three pairs, and s1 with gas type 1 still has a single row.
		assertEquals(1, crs.size());
		crs.next();
		assertEquals(3.69, crs.getDouble("price"), 0.0);
		assertEquals(t2, crs.getTimestamp("last_update_time"));
		// create_time stays at t1, the first write, even though the row was updated at t2.
		assertEquals(t1, crs.getTimestamp("create_time"));
		assertEquals("s2", DBGasPrice.getGasPriceRecord("s2", 1));
		assertNull(DBGasPrice.getGasPriceRecord("s2", 2));

		DBGasPrice.deleteGasPriceRecord("s1", 1);
		// Deleting a pair that has no row is accepted and changes nothing.
		DBGasPrice.deleteGasPriceRecord("s9", 1);
		assertNull(DBGasPrice.getGasPriceRecord("s1", 1));
		assertEquals("s1", DBGasPrice.getGasPriceRecord("s1", 2));
	}
}
