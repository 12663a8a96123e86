package com.welvotia.database.sql;

import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.util.containers.TypeValue;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of entity close batches. An entity close batch is like a "generation" of closed entities that were all closed at the same time.
 * 
 */
public class DBEntityCloseBatch {

	/**
	 * Insert a new entity close batch.
	 * 
	 * @param note
	 *            An optional note
	 * @return The id of the inserted close batch
	 * @throws SQLException
	 */
	public static final Integer insert(String note) throws SQLException {
		// @formatter:off
		String insert = "INSERT INTO entity_close_batch (note) VALUES (?) RETURNING entity_close_batch_ID;";
		// @formatter:on
		List<TypeValue> tvs = new ArrayList<TypeValue>(1);
		tvs.add(new TypeValue(Types.VARCHAR, note));
		// The RETURNING clause makes the insert yield one row holding the generated
		// entity_close_batch_ID, which becomes the returned batch id.
		return DatabaseUtil.insert(insert, tvs);
	}

}
