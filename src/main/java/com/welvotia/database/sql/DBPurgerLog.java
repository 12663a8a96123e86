package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to log results purged by the purger
 *
 */
public class DBPurgerLog {

	/**
	 * Inserts a row in to purger log
	 * @param resultId the id of the result that is being purged
	 * @param msg the message to let us know why this result is purged
	 */
    public static final void insert(String resultId, String msg) {
    	String insert = "INSERT INTO purger_log (result_id, message) VALUES (?, ?)";
    	
    	// Sized for the two placeholders, bound in column order as VARCHAR.
    	List<TypeValue> tvs = new ArrayList<TypeValue>(2);
    	tvs.add(new TypeValue(Types.VARCHAR, resultId));
    	tvs.add(new TypeValue(Types.VARCHAR, msg));
    	DBAccess.insert(insert, tvs);
    }

    /**
     * Private constructor to prevent instantiation. 
     */
    private DBPurgerLog() {}  
}
