/*
 * Inserts one auth_log row per call through DBAccess, with an optional entity id and set of result
 * ids alongside the message.
 */
package com.welvotia.database.sql;

import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes entries to the auth_log table.
 * 
 */
public class DBAuthLog
{
  public static final void insert(Long entityId, Set<Integer> resultIdSet, String msg)
  {
    String insert = "INSERT INTO auth_log (entity_id, result_id_set, message) VALUES (?, ?, ?)";

    List<TypeValue> tvs = new ArrayList<TypeValue>(3);

    tvs.add(new TypeValue(Types.BIGINT, entityId));
    // A null set is stored as SQL NULL; otherwise SQLStringUtil turns the ids into one string.
    tvs.add(new TypeValue(Types.VARCHAR, resultIdSet == null ? null : SQLStringUtil.CollectionToSQLInValues(resultIdSet)));
    tvs.add(new TypeValue(Types.VARCHAR, msg));

    DBAccess.insert(insert, tvs);
  }

  public static final void insert(String msg)
  {
    // Message-only entry: the entity id and the result id set both go in as NULL.
    DBAuthLog.insert(null, null, msg);
  }

  private DBAuthLog()
  {
  }

}
