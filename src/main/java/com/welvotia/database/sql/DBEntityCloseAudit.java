/*
 * Records that an entity was closed as part of a close batch by inserting one entity_close_audit
 * row per call, linking the batch id to the entity id.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class for storing audits.
 *
 */
public class DBEntityCloseAudit {

  public static final void insert(int batchId, long entityId) {
    String insert = "INSERT INTO entity_close_audit (entity_close_batch_id, entity_id) VALUES (?, ?);";

    List<TypeValue> tvs = new ArrayList<TypeValue>(2);
    tvs.add(new TypeValue(Types.INTEGER, batchId));
    tvs.add(new TypeValue(Types.BIGINT, entityId));
    
    DBAccess.insert(insert, tvs);
  }
}
