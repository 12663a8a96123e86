/*
 * Static helpers that create and fill PostgreSQL tables for place category aliases, category
 * hierarchies, chains, brand aliases and category-to-chain links in a schema and data source the
 * caller names, and that read vendor chain aliases. Each create method first calls
 * renameTableIfExists to move an existing base table aside under a timestamped name, then runs
 * CREATE TABLE, then grantReadPermission. The batchInsert methods hand each inner TypeValue list
 * to DBAccess.batchUpdate as one row of placeholder values, so a table's create method has to run
 * before its insert method.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.time.DateFormatUtils;

public class DBKnowledge
{
  public static final String TBL_NAME_CATEGORY_HIERARCHY = "place_category_hierarchy";
  public static final String TBL_NAME_CATEGORY_ALIAS = "place_category_alias";
  public static final String TBL_NAME_BRAND_ALIAS = "place_brand_alias";
  public static final String TBL_NAME_CATEGORY_CHAIN = "place_category_chain";
  public static final String TBL_NAME_CHAIN = "chain";
  public static final String TBL_NAME_CN_BRAND_ALIAS = "nav2_autonavi_brand_alias";
  /**
   * Role that grantReadPermission looks up in pg_roles; grants are issued only when a role with
   * this name exists on the server.
   */
  private static final String ROLE_READ_ONLY = "r_denali_readonly";

  //create table if not exists
  public static void createCategoryAliasTableIfNotExists(String schemaName, String dsName)
  {
    // Any existing base table of this name has just been renamed, so IF NOT EXISTS finds nothing
    // and the CREATE below makes a new, empty table.
    renameTableIfExists(DBKnowledge.TBL_NAME_CATEGORY_ALIAS, schemaName, dsName);
    String sql = "CREATE TABLE IF NOT EXISTS " + schemaName + "." + DBKnowledge.TBL_NAME_CATEGORY_ALIAS + "\r\n" +
        "(\r\n" +
        "  id integer NOT NULL,\r\n" +
        "  lang character varying(5) NOT NULL,\r\n" +
        "  alias character varying(255) NOT NULL, trans_name character varying(255) DEFAULT NULL, trans_lang character varying(3) DEFAULT NULL, \r\n" +
        "  preferred boolean NOT NULL DEFAULT false,\r\n" +
        "  typo boolean DEFAULT false,\r\n" +
        "  create_time date default now()\r\n" +
        ")\r\n" +
        "WITH (\r\n" +
        "  OIDS=FALSE\r\n" +
        ");";
    DBAccess.update(sql, null, null, dsName);
    grantReadPermission(schemaName, dsName);
  }

  public static void batchInsertCategoryAlias(List<List<TypeValue>> values, String schema, String dsName)
  {
    // Each inner list must hold seven values in column order: id, lang, alias, trans_name,
    // trans_lang, preferred, typo. create_time is filled by now() and is not bound.
    String sql = "INSERT into " + schema + "." + DBKnowledge.TBL_NAME_CATEGORY_ALIAS +
        " (id, lang, alias, trans_name, trans_lang, preferred, typo, create_time) VAlues (?,?,?,?,?,?,?,now())";
    DBAccess.batchUpdate(sql, values, null, dsName, false);
  }

  public static void createCategoryHierarchyTableIfNotExists(String schemaName, String dsName)
  {
    // The old table keeps its rows under the renamed name, and the new one starts empty.
    renameTableIfExists(TBL_NAME_CATEGORY_HIERARCHY, schemaName, dsName);
    String schemaTable = schemaName  + "." + TBL_NAME_CATEGORY_HIERARCHY;
    String createTable = "CREATE TABLE IF NOT EXISTS " + schemaTable + "(" +
          "\"category_id\" int4,\r\n" +
          "\"hierarchy_id\" int4," +
          "\"country_code\" varchar(10) COLLATE \"default\"," +
          "\"language_code\" varchar(10) COLLATE \"default\"," +
          "\"language_tag\" varchar(20) COLLATE \"default\"," +
          "\"version_id\" varchar(255) COLLATE \"default\",\r\n" +
          "\"parent_category_id\" int4,\r\n" +
          "\"has_children\" varchar(255) COLLATE \"default\",\r\n" +
          "\"display_seq\" int4,\r\n" +
          "\"category_label\" varchar(255) COLLATE \"default\",\r\n" +
          "\"path\" varchar(255) COLLATE \"default\",\r\n" +
          "\"visiable\" varchar(255) COLLATE \"default\",\r\n" +
          "\"aliases\" varchar(5000) COLLATE \"default\",\r\n" +
          "\"discoverable\" int4 default 0,\r\n" +
          "\"searchable\" int4 default 1,\r\n" +
          "\"create_time\" timestamp(6),\r\n" +
          "\"update_time\" timestamp(6)\r\n" +
          ")\r\n" +
          "WITH (OIDS=FALSE)\r\n" +
          "\r\n" +
          ";";
    DBAccess.update(createTable, null, null, dsName);
    grantReadPermission(schemaName, dsName);
  }
  /**
   * The suffix is appended straight onto the hierarchy table name, so "_x" gives
   * place_category_hierarchy_x. The columns match the main hierarchy table, and the renamed copy
   * uses the same suffixed name.
   */
  public static void createCategoryHierarchySupplementTableIfNotExists(String schemaName, String dsName, String supplementName)
  {
    renameTableIfExists(TBL_NAME_CATEGORY_HIERARCHY + supplementName, schemaName, dsName);
    String schemaTable = schemaName  + "." + TBL_NAME_CATEGORY_HIERARCHY  + supplementName;
    String createTable = "CREATE TABLE IF NOT EXISTS " + schemaTable + "(" +
        "\"category_id\" int4,\r\n" +
        "\"hierarchy_id\" int4," +
        "\"country_code\" varchar(10) COLLATE \"default\"," +
        "\"language_code\" varchar(10) COLLATE \"default\"," +
        "\"language_tag\" varchar(20) COLLATE \"default\"," +
        "\"version_id\" varchar(255) COLLATE \"default\",\r\n" +
        "\"parent_category_id\" int4,\r\n" +
        "\"has_children\" varchar(255) COLLATE \"default\",\r\n" +
        "\"display_seq\" int4,\r\n" +
        "\"category_label\" varchar(255) COLLATE \"default\",\r\n" +
        "\"path\" varchar(255) COLLATE \"default\",\r\n" +
        "\"visiable\" varchar(255) COLLATE \"default\",\r\n" +
        "\"aliases\" varchar(5000) COLLATE \"default\",\r\n" +
        "\"discoverable\" int4 default 0,\r\n" +
        "\"searchable\" int4 default 1,\r\n" +
        "\"create_time\" timestamp(6),\r\n" +
        "\"update_time\" timestamp(6)\r\n" +
        ")\r\n" +
        "WITH (OIDS=FALSE)\r\n" +
        "\r\n" +
        ";";
    DBAccess.update(createTable, null, null, dsName);
    grantReadPermission(schemaName, dsName);
  }
  public static void batchInsertCategoryHierarchy(List<List<TypeValue>> values, String schema, String dsName)
  {
    // Fifteen bound values per row, from category_id through searchable in the listed order.
    // create_time and update_time both come from now(), so every row of one batch gets the
    // server's current time.
    String sql = "insert into " + schema + "." + TBL_NAME_CATEGORY_HIERARCHY + "(category_id, hierarchy_id, country_code, language_code, language_tag, version_id, parent_category_id, has_children," +
        "            display_seq, category_label, path, visiable, aliases, discoverable, searchable, create_time, update_time)\r\n" +
        "    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, now(), now());";
    DBAccess.batchUpdate(sql, values, null, dsName, false);
  }

  public static void batchInsertCategoryHierarchySupplement(List<List<TypeValue>> values, String schema, String dsName, String supplementName)
  {
    // Same column list and fifteen placeholders as batchInsertCategoryHierarchy, aimed at the
    // suffixed table that createCategoryHierarchySupplementTableIfNotExists builds.
    String sql = "insert into " + schema + "." + TBL_NAME_CATEGORY_HIERARCHY + supplementName + "(category_id, hierarchy_id, country_code, language_code, language_tag, version_id, parent_category_id, has_children," +
        "            display_seq, category_label, path, visiable, aliases, discoverable, searchable, create_time, update_time)\r\n" +
        "    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, now(), now());";
    DBAccess.batchUpdate(sql, values, null, dsName, false);
  }

  public static void createChainTableIfNotExists(String schemaName, String dsName)
      {
        renameTableIfExists(TBL_NAME_CHAIN, schemaName, dsName);
        // id is a serial key generated by the database, which is why batchInsertChain leaves it
        // out of its column list.
        String sql = "CREATE TABLE IF NOT EXISTS " + schemaName + "." + TBL_NAME_CHAIN +
                " (\"id\" serial primary key," +
             "\"chain_id\" varchar(100) ," +
             "\"brand_code\" varchar(100) COLLATE \"default\", " +
                "\"name\" varchar(255) COLLATE \"default\", " +
                "\"lang\" varchar(255) COLLATE \"default\"," +
                "\"create_time\" timestamp(6) DEFAULT now()," +
                "\"update_time\" timestamp(6) DEFAULT now())" +
                "WITH (OIDS=FALSE);";
        DBAccess.update(sql, null, null, dsName);
        grantReadPermission(schemaName, dsName);
      }

    public static void batchInsertChain(List<List<TypeValue>> values, String schema, String dsName)
    {
      // Four bound values per row: chain_id, brand_code, name, lang. Both timestamps are set by
      // now().
      String sql = "INSERT into " + schema + "." + TBL_NAME_CHAIN +
              " (chain_id, brand_code, name, lang, create_time, update_time) values (?,?,?,?,now(),now())";
      DBAccess.batchUpdate(sql, values, null, dsName, false);
    }

  public static void createBrandAliasTableIfNotExists(String schemaName, String dsName)
  {
    renameTableIfExists(DBKnowledge.TBL_NAME_BRAND_ALIAS, schemaName, dsName);
    // brand_code, lang, chain_name and preferred are NOT NULL, so a row with a null in any of them
    // makes the batch insert fail. id is serial and generated.
    String sql = "CREATE TABLE IF NOT EXISTS " + schemaName + "." + DBKnowledge.TBL_NAME_BRAND_ALIAS + "(\r\n" +
        "\"id\" serial primary key,\r\n" +
        "\"brand_code\" varchar(100) COLLATE \"default\" not null,\r\n" +
        "\"vendor\" varchar(20) COLLATE \"default\",\r\n" +
        "\"chain_id\" varchar(100) COLLATE \"default\",\r\n" +
        "\"lang\" varchar(10) COLLATE \"default\" not null,\r\n" +
        "\"chain_name\" varchar(255) COLLATE \"default\" not null, trans_name character varying(255) DEFAULT NULL, trans_lang character varying(3) DEFAULT NULL," +
        "\"preferred\" boolean not null,\r\n" +
        "\"create_time\" timestamp(6) DEFAULT now()\r\n" +
        ")\r\n;" +
        "";
    DBAccess.update(sql, null, null, dsName);
    grantReadPermission(schemaName, dsName);
  }

  public static void batchInsertBrandAlias(List<List<TypeValue>> values, String schema, String dsName){
    // Eight bound values per row, in the order brand_code, vendor, chain_id, lang, chain_name,
    // trans_name, trans_lang, preferred.
    String sql = "INSERT into " + schema + "." + TBL_NAME_BRAND_ALIAS +
        " (brand_code, vendor, chain_id, lang, chain_name, trans_name, trans_lang, preferred, create_time) VAlues (?,?,?,?,?,?,?,?,now())";
    DBAccess.batchUpdate(sql, values, null, dsName, false);
  }

  /**
   * Looks in information_schema for a base table with this exact schema and name, so views and
   * other relation types never match. If one is found it is renamed; if not, nothing happens.
   */
  public static void renameTableIfExists(String tableName, String schemaName, String dsName) {
    String sql = "SELECT  table_name  FROM    information_schema.tables \r\n" +
        " where   table_type = 'BASE TABLE' and \r\n" +
        "         table_schema = '" + schemaName +"' and \r\n" +
        "         table_name ='" + tableName + "'";
    CachedRowSet rs = DBAccess.select(sql, null, dsName);
    try {
      if (rs.next()) {
        // The suffix is two-digit year, month and day, then an underscore, then 24-hour hour and
        // minute, so "chain" becomes "chain_" plus that stamp. Because the stamp only goes down to
        // the minute, a second rename of the same table within one minute targets a name that
        // already exists.
        String timeStr = DateFormatUtils.format(new Date(), "yyMMdd_HHmm");
        String newName = tableName + "_" + timeStr;
        String renameSql = "alter table " + schemaName + "." + tableName + " rename to " + newName;
        DBAccess.update(renameSql, null, dsName);
      }
    } catch (SQLException e) {
      // The only checked exception here comes from reading the row set. It is rethrown as the
      // runtime DBRTException with the lookup query attached.
      throw new DBRTException("renameTableIfExists sql error: " + sql, e);
    }
  }

  /**
   * Returns every alias row whose vendor equals chainAliasVendor. The vendor is bound as a VARCHAR
   * parameter, and schemaTable is built into the text.
   */
  public static CachedRowSet selectCNChainAlias(String chainAliasVendor,  String schemaName, String dsName){
    String schemaTable = schemaName  + "." + TBL_NAME_CN_BRAND_ALIAS;
    String sql = "select fenvovel_chain_id, vendor, vendor_chain_id, chain_name, lang, trans_name,trans_lang, preferred from " + schemaTable + " where vendor=?";
    ArrayList<TypeValue> typeValues = new ArrayList<>();
    typeValues.add(new TypeValue(Types.VARCHAR, chainAliasVendor));
    return DBAccess.select(sql, typeValues, dsName);
  }

  /**
   * Returns alias rows from every vendor except chainAliasVendor whose fenvovel_chain_id is in
   * chainIds. An empty set becomes an empty array, and any() over an empty array matches no rows.
   */
  public static CachedRowSet selectCNChainAlias(String chainAliasVendor, Set<Integer> chainIds, String schemaName, String dsName) throws SQLException{
    String schemaTable = schemaName  + "." + TBL_NAME_CN_BRAND_ALIAS;
    String sql = "select fenvovel_chain_id, vendor, vendor_chain_id, chain_name, lang, trans_name,trans_lang, preferred from " + schemaTable + " where vendor!=? and fenvovel_chain_id = any(?)";
    ArrayList<TypeValue> typeValues = new ArrayList<>();
    typeValues.add(new TypeValue(Types.VARCHAR, chainAliasVendor));
    Integer[] array = chainIds.toArray(new Integer[chainIds.size()]);
    // createArrayOf is a Connection method, so a connection is opened here to build the int4
    // array. The same connection then runs the select.
    Connection conn = DBAccess.getConnection(dsName);
    typeValues.add(new TypeValue(Types.ARRAY, conn.createArrayOf("int4", array)));
    // The connection is closed in finally whether or not the select succeeds. The result is a
    // CachedRowSet, which callers read after the close.
    try { return DBAccess.select(sql, typeValues, conn); } finally { DBAccess.close(conn); }
  }

  public static void createCategoryChainTableIfNotExists(String schemaName, String dsName)
  {
    renameTableIfExists(DBKnowledge.TBL_NAME_CATEGORY_CHAIN, schemaName, dsName);
    // Unlike the other create methods, this one has no IF NOT EXISTS, so it depends on the rename
    // above having cleared the name. unique(category_id, chain_id) makes a repeated pair in
    // batchInsertCategoryChain fail.
    String sql = "CREATE TABLE " + schemaName + "." + DBKnowledge.TBL_NAME_CATEGORY_CHAIN + " (\r\n" +
        "\"category_id\" int4 NOT NULL,\r\n" +
        "\"chain_id\" varchar(255) COLLATE \"default\" not null,\r\n" +
        "unique(category_id, chain_id)\r\n" +
        ")\r\n" +
        "WITH (OIDS=FALSE)\r\n" +
        ";";
    DBAccess.update(sql, null, null, dsName);
    grantReadPermission(schemaName, dsName);
  }
  public static void batchInsertCategoryChain(List<List<TypeValue>> values, String schemaName, String dsName){
    // Two bound values per row: an integer category_id and a string chain_id.
    String sql = "INSERT into " + schemaName + "." + DBKnowledge.TBL_NAME_CATEGORY_CHAIN +
        " (category_id, chain_id) VAlues (?,?)";
    DBAccess.batchUpdate(sql, values, null, dsName, false);
  }

  /**
   * Checks that the read-only role exists and does nothing if it does not. Otherwise it grants
   * USAGE on the schema and SELECT on all tables in it. In PostgreSQL, ALL TABLES IN SCHEMA covers
   * only the tables that exist when the grant runs, so it is called again after each create.
   */
  private static void grantReadPermission (String schemaName, String dsName) {
    String sql = "SELECT  1 from pg_roles where rolname='" + ROLE_READ_ONLY +"'";
    CachedRowSet rs = DBAccess.select(sql, null, dsName);
    try {
      if (rs.next()) {
        String grantSql1 = "GRANT USAGE ON SCHEMA " + schemaName + " TO " + ROLE_READ_ONLY;
        String grantSql2 = "grant select ON ALL TABLES IN SCHEMA " + schemaName + " TO " + ROLE_READ_ONLY;
        DBAccess.update(grantSql1, null, dsName);
        DBAccess.update(grantSql2, null, dsName);
      }
    } catch (SQLException e) {
      // A failure while reading the role lookup is wrapped in DBRTException, and the message names
      // the data source.
      throw new DBRTException("grant Read Permission error. dsName: " + dsName, e);
    }
  }

}
