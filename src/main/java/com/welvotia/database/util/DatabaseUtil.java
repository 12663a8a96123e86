package com.welvotia.database.util;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

/**
 * Utility class to help with Database queries that are common to other database operations.
 */


public class DatabaseUtil
{
  
  /**
   * This exception should be thrown if the result from a database operation should be characterized
   * as invalid.
   */
  public static class InvalidResultException extends Exception
  {
    /**
     * Exception is Serializable, so a fixed id keeps serialized forms compatible.
     */
    private static final long serialVersionUID = -2942157062343363835L;
    
    public InvalidResultException()
    {
      super();
    }
    
    public InvalidResultException(String msg)
    {
      super(msg);
    }
    
  }
  
  
  /**
   * Interface which defines the initialization of objects in this database.
   */
  public static interface IDBInitializer<T>
  {
    /**
     * This is method creates whatever object of type T, initialized with
     * any data that it needs.  This method should not blindly call {@link RowSet#next()}.
     * 
     * @return the object that was created by this method
     */
    public T init(RowSet row) throws SQLException;

  }
  
  
  
  /**
   * Utility method to get a 0 or 1 result for a SQL statement.
   * 
   * @param select The select statement to execute
   * @param initializer The interface to initialize this object.
   * @return the single or null result
   * @throws SQLException if the selection had an error
   * @throws InvalidResultException  if more than one result was returned from the database.
   */
  public static final <T> T selectSingleton(String select, IDBInitializer<T> initializer) throws SQLException, InvalidResultException
  {
    // Every row is read before the count is checked. No rows gives null, and two or more rows
    // throw rather than returning the first one.
    List<T> tags = selectMany(select, initializer);
    if(tags.size() > 1)
    {
      throw new InvalidResultException("Found " + tags.size() + " results.  At most 1 expected.");
    }
    
    return (tags.size() == 0) ? null : tags.get(0);
  }
  
  
  /**
   * Retrieves multiple objects from the database using the passed in
   * Initializer.
   *
   * @param select The select statement to execute
   * @param initializer The initializer for the resultset
   * @return A list of the returned objects
   * @throws SQLException the SQLException
   */
  public static final <T> ArrayList<T> selectMany(String select, IDBInitializer<T> initializer) throws SQLException
  {
    
    // The loop advances the row set itself and hands the initializer a row set already on the
    // current row. An initializer that called next() would skip rows.
    RowSet rs = DBAccess.select(select);
    ArrayList<T> ts = new ArrayList<T> ();
    while(rs.next())
    {
      T i = initializer.init(rs);
      ts.add(i);
    }
    
    return ts;
  }
  
  
  /**
   * Executes an insertion statement against the database with no ? values.
   * 
   * @param insert the prepared statement to be inserted
   * @return the value of the field 1
   * @throws SQLException if there was an error with the insert.
   */
  public static final Integer insert(String insert) throws SQLException
  {
    // Delegates with no bound values.
    return insert(insert, null);
  }

  /**
   * Executes an insertion statement against the database, replacing any ?s in the statement with the
   * value objects in the vals array
   * 
   * @param insert The insertion string
   * @param vals Values for ?'s in the insertion string
   * @return the field 1 as an integer.  This is often the database generated id that was inserted into
   *  the database.
   * @throws SQLException if there was an error with the insert.
   */
  public static final Integer insert(String insert, List<TypeValue> vals) throws SQLException
  {
    // Delegates with a null connection, which selects the default connection handling.
    return insert(insert, vals, null);
  }
  
  /**
   * Executes an insertion statement against the database, replacing any ?s in the statement with the
   * value objects in the vals array.
   * 
   * @param insert The insertion string
   * @param vals Values for ?'s in the insertion string
   * @param conn If not null, runs the update under the connection provided. Otherwise
   *  the default connection handling is used.
   * @return the field 1 as an integer.  This is often the database generated id that was inserted into
   *  the database.
   * @throws SQLException if there was an error with the insert.
   */
  public static final Integer insert(String insert, List<TypeValue> vals, Connection conn) throws SQLException
  {
    RowSet rs = null;
    // A null connection lets DBAccess manage the connection; otherwise the statement runs on the
    // caller's connection, for example inside the caller's transaction.
    if (conn == null)
    {
        rs = DBAccess.updateWithReturn(insert, vals);
    }
    else
    {
        rs = DBAccess.updateWithReturn(insert, vals, conn);
    }
    // Only column 1 of the first returned row is read. When no row comes back the result is null,
    // not 0, but a SQL NULL in that column reads as 0 under JDBC getInt.
    return rs.next() ? rs.getInt(1) : null;

  }
  
  
  /**
   * Provide a proper SQL clause for comparisons between an object of type T, and the value null.
   * <p>
   * if value is not null  "= ?", else "IS NULL"
   * 
   * @param value to compare, there is no type requirement
   * @return the constructed clause
   */
  public static final <T> String getEqualityClause(T value)
  {
    // In SQL, "= NULL" never matches, so a null needs IS NULL. The caller must bind a ? parameter
    // only when the value is non-null, or the parameter positions shift.
    return value != null ? "= ?" : "IS NULL";
  }
}
