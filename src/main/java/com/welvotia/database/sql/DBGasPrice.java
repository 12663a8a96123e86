package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBGasPrice
{
	
	/**
	 * The Database logger
	 */
	private final static Logger LOGGER = LogManager.getLogger(DBGasPrice.class);

	
	/**
	 * Adds gas price to the gas price table.
	 * @param stationId entity_id of the gas station.
	 * @param gasTypeId gas type id.
	 * @param gasPrice gas price.
	 * @param lastUpdate last update timestamp.
	 */
	public static void updateGasPriceTable(String stationId, int gasTypeId, double gasPrice, Timestamp lastUpdate)
	{
		// The existence check decides between UPDATE and INSERT.
		if(getGasPriceRecord(stationId, gasTypeId) != null)
		{
			try
			{
				ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
				String query = "UPDATE tn_gas_price SET price = ?, last_update_time = ? WHERE station_id = ? AND gas_type_id = ?";
				
				tvs.add(new TypeValue(Types.DECIMAL, gasPrice));
				tvs.add(new TypeValue(Types.TIMESTAMP, lastUpdate));
				tvs.add(new TypeValue(Types.VARCHAR, stationId));
				tvs.add(new TypeValue(Types.INTEGER, gasTypeId));

				DBAccess.update(query, tvs, null, "dbmasterwrite");
			}
			catch (Exception ex)
			{
				LOGGER.error("Failed to update gas price.", ex);
			}
		}
		else
		{
			try
			{
				ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
				String query = "INSERT INTO tn_gas_price (station_id, gas_type_id, price, last_update_time, create_time) VALUES (?, ?, ?, ?, ?)";
				
				tvs.add(new TypeValue(Types.VARCHAR, stationId));
				tvs.add(new TypeValue(Types.INTEGER, gasTypeId));
				tvs.add(new TypeValue(Types.DECIMAL, gasPrice));
				tvs.add(new TypeValue(Types.TIMESTAMP, lastUpdate));
				// On insert, lastUpdate also serves as create_time.
				tvs.add(new TypeValue(Types.TIMESTAMP, lastUpdate));

				DBAccess.update(query, tvs, null, "dbmasterwrite");
			}
			catch (Exception ex)
			{
				LOGGER.error("Failed to insert gas price.", ex);
			}
		}
	}
	

	/**
	 * Deletes a gas price record on the given gas station.
	 * @param stationId entity_id of the gas station.
	 * @param gasTypeId gas type id.
	 */
	public static void deleteGasPriceRecord(String stationId, int gasTypeId)
	{
		// Deleting a missing record is not an error, and failures are only logged.
		try
		{
			ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
			String query = "DELETE FROM tn_gas_price WHERE station_id = ? AND gas_type_id = ?";
			
			tvs.add(new TypeValue(Types.VARCHAR, stationId));
			tvs.add(new TypeValue(Types.INTEGER, gasTypeId));

			DBAccess.update(query, tvs, null, "dbmasterwrite");
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to delete gas price.", ex);
		}		
	}
	
	/**
	 * Get the station id if the gas price record for the given gas type exists on the gas station.
	 * @param stationId entity_id of the gas station.
	 * @param gasTypeId gas type id.
	 */
	public static String getGasPriceRecord(String stationId, int gasTypeId)
	{
		// Reads from the write pool. A failed query returns null just like a missing row, which
		// sends updateGasPriceTable down the INSERT path.
		try
		{
			ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();
			String query = "SELECT station_id FROM tn_gas_price WHERE station_id = ? AND gas_type_id = ?";
			
			tvs.add(new TypeValue(Types.VARCHAR, stationId));
			tvs.add(new TypeValue(Types.INTEGER, gasTypeId));

			CachedRowSet crs = DBAccess.select(query, tvs, null, "dbmasterwrite");
			if (crs.next())
			{
				return crs.getString("station_id");
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to select gas price.", ex);
		}
		return null;
	}
	
}
