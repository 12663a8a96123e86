/*
 * Offers a result-history insert that writes nothing: insert returns false for every argument and
 * runs no query.
 */
package com.fenvovel.database.sql.poidb;

import com.fenvovel.content.dns.GlobalNaming;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBResultHistory 
{
	
	private static Logger log = LogManager.getLogger(DBResultHistory.class);
	   
	public static boolean insert(long resultId, String vendorSchema ,GlobalNaming.SpaceKey  region, String dsName)
	{
		return false;
	}
	

}
