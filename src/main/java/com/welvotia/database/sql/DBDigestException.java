/*
 * Records a digest failure as one digest_exception row. The row holds the plan, step, invocation,
 * wrapper, site review, result and entity ids involved, a description, and optionally the
 * exception as text. The shorter save passes a null exception to the full one, which performs the
 * insert.
 */
package com.welvotia.database.sql;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.ExceptionUtils;

import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Basic convenience class for inserting digest
 * exceptions into the database.
 * 
 *
 */
public final class DBDigestException {
  private static final Logger LOGGER = LogManager.getLogger(DBDigestException.class);

  /**
   * Convenience method.
   */
  public static void save(Integer planId, Integer planStepId, Integer invocationId, 
      Integer wrapperId, Integer siteReviewId, Integer vwrapperId, Integer resultId, 
      Long entityId, String description) {
    
    save(planId, planStepId, invocationId, wrapperId, siteReviewId, vwrapperId, resultId, entityId,
        description, null);
  }

  public static void save(Integer planId, Integer planStepId, Integer invocationId, 
      Integer wrapperId, Integer siteReviewId, Integer vwrapperId, Integer resultId, 
      Long entityId, String description, Exception e) {

    String insertStmt = "INSERT INTO digest_exception (" +
        "plan_id, "
        + "plan_step_id, "
        + "plan_step_inv_id, "
        + "wrapper_id, "
        + "site_review_id, "
        + "v_wrapper_id, "
        + "description, "
        + "exception, "
        + "result_id, "
        + "entity_id"
        + ") VALUES"
        + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Values are added in the statement's column order, which differs from the parameter order:
    // description and exception come before resultId and entityId.
    ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.INTEGER, planId));
    tv.add(new TypeValue(Types.INTEGER, planStepId));
    tv.add(new TypeValue(Types.INTEGER, invocationId));
    tv.add(new TypeValue(Types.INTEGER, wrapperId));
    tv.add(new TypeValue(Types.INTEGER, siteReviewId));
    tv.add(new TypeValue(Types.INTEGER, vwrapperId));
    tv.add(new TypeValue(Types.VARCHAR, description));
    // The exception is stored as the string ExceptionUtils builds from it, or as NULL when none is
    // given.
    tv.add(new TypeValue(Types.VARCHAR, (e != null) ? ExceptionUtils.serializeExceptionToString(e) : null));
    tv.add(new TypeValue(Types.INTEGER, resultId));
    tv.add(new TypeValue(Types.BIGINT, entityId));
    try {
      DBAccess.insert(insertStmt, tv);
    } catch (Exception ie) {
      // Any Exception from the insert is logged and not rethrown, so recording a digest failure
      // does not interrupt the caller.
      LOGGER.error("Error while inserting new exception.", ie);
    }
  }
}
