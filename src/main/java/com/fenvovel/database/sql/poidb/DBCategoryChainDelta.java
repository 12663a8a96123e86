/*
 * Stores and reads category and chain change data in a given schema through DBAccess, on the data
 * source named by dsName. initKnowledgeDeltaTable creates the two delta tables when absent and
 * then empties both, so calling it after the insert methods would delete their rows. The insert
 * methods turn change records into batched parameterized INSERTs and return what
 * DBAccess.batchUpdate returns. The select methods read the chain and category full views and map
 * each row to a view object, parsing the label and alias columns as JSON arrays of strings. Errors
 * in the select methods are logged, and the rows converted so far are returned.
 */
package com.fenvovel.database.sql.poidb;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.welvotia.util.exception.DBRTException;
import com.fenvovel.content.product.model.CategoryChainDelta;
import com.fenvovel.content.product.model.CategoryView;
import com.fenvovel.content.product.model.ChainView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class DBCategoryChainDelta
{
    private static Logger log = LogManager.getLogger( DBCategoryChainDelta.class );

    /**
     * Each table is created only when it is missing, so existing column definitions are never
     * altered. Both tables are then fully cleared on every call. schema is concatenated into the
     * SQL text, so it must be a valid schema identifier.
     */
    public static void initKnowledgeDeltaTable( String schema, String dsName )
    {
        String createDeltaTable = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( schema )
                .append( ".category_chain_delta(" ).append( "id serial NOT NULL," ).append( "change_id integer," )
                .append( "type character varying(20)," ).append( "flag character varying(20)," )
                .append( "update_time timestamp(6) without time zone DEFAULT now()" ).append( ")" )
                .append( "WITH (OIDS=FALSE);" ).toString();

        DBAccess.update( createDeltaTable, null, dsName );

        // Unlike the summary table, type and flag here are character(20), which pads shorter codes
        // with spaces up to 20 characters.
        String createDeltaDetailTable = new StringBuilder().append( "CREATE TABLE IF NOT EXISTS " ).append( schema )
                .append( ".category_chain_delta_detail" ).append( "(" ).append( "id serial NOT NULL," )
                .append( "change_id integer," ).append( "type character(20)," )
                .append( "dimension character varying(20)," ).append( "flag character(20)," )
                .append( "old_value character varying," ).append( "new_value character varying," )
                .append( "update_time timestamp(6) without time zone DEFAULT now()" ).append( ")" )
                .append( "WITH (" ).append( "OIDS=FALSE" ).append( ");" ).toString();

        DBAccess.update( createDeltaDetailTable, null, dsName );
        
       // Clearing comes after creation, so the deletes never run against a table that does not
       // exist.
       String clearDelta = "delete from " + schema + ".category_chain_delta";
       DBAccess.update(clearDelta, null, dsName);
       
       String clearDeltaDetail = "delete from " + schema + ".category_chain_delta_detail";
       DBAccess.update(clearDeltaDetail, null, dsName);
    }

    /**
     * Returns an empty array without touching the database when changes is null or empty.
     * Otherwise it builds one parameter row per change, in the same order as the list.
     */
    public static int[] insertKnowledgeDeltaDetail( String schema, String dsName, List<CategoryChainDelta> changes )
    {
        if ( CollectionUtils.isEmpty( changes ) ) {
            return new int[0];
        }
        String qry = new StringBuilder().append( "INSERT INTO " ).append( schema )
                .append( ".category_chain_delta_detail" ).append(
                        "(change_id, type, dimension, flag, old_value, new_value) VALUES (?,?,?,?,?,?)" )
                .toString();
        List<List<TypeValue>> tvBatch = new ArrayList<>();
        for ( CategoryChainDelta c : changes ) {
            List<TypeValue> tv = new ArrayList<>();
            // Values must follow the column order change_id, type, dimension, flag, old_value,
            // new_value. getType, getDimension and getFlag must be non-null because getCode is
            // called on each.
            tv.add( new TypeValue( 4, c.getId() ) );
            tv.add( new TypeValue( 12, c.getType().getCode() ) );
            tv.add( new TypeValue( 12, c.getDimension().getCode() ) );
            tv.add( new TypeValue( 12, c.getFlag().getCode() ) );
            tv.add( new TypeValue( 12, c.getOldValue() ) );
            tv.add( new TypeValue( 12, c.getNewValue() ) );
            tvBatch.add( tv );
        }
        return DBAccess.batchUpdate( qry, tvBatch, null, dsName, true );
    }

    /**
     * Returns an empty array for a null or empty map. Otherwise each key becomes one row that
     * shares the single type code, with its flag code taken from the map value. The map's
     * iteration order sets the batch order.
     */
    public static int[] insertKnowledgeDelta( String schema, String dsName,
            Map<Integer, CategoryChainDelta.CategoryChainDeltaFlag> changeMap,
            CategoryChainDelta.CategoryChainDeltaType type )
    {
        if ( MapUtils.isEmpty( changeMap ) ) {
            return new int[0];
        }
        String qry = new StringBuilder().append( "INSERT INTO " ).append( schema ).append( ".category_chain_delta" )
                .append( "(change_id, type, flag) VALUES (?,?,?)" ).toString();
        List<List<TypeValue>> tvBatch = new ArrayList<>();
        for ( Map.Entry<Integer, CategoryChainDelta.CategoryChainDeltaFlag> c : changeMap.entrySet() ) {
            List<TypeValue> tv = new ArrayList<>();
            tv.add( new TypeValue( 4, c.getKey() ) );
            tv.add( new TypeValue( 12, type.getCode() ) );
            // A null flag value in the map throws NullPointerException here, before anything is
            // sent.
            tv.add( new TypeValue( 12, c.getValue().getCode() ) );
            tvBatch.add( tv );
        }
        return DBAccess.batchUpdate( qry, tvBatch, null, dsName, true );
    }

    /**
     * Adds the schema name as a literal column named schema to every row of chain_full_view. A
     * DBRTException is logged without its stack trace, and any other exception with it. In both
     * cases the method returns the chains converted before the failure, so an error midway yields
     * a partial list instead of an exception.
     */
    public static List<ChainView> selectChainView( String schema, String dsName )
    {

        List<ChainView> chainViews = new ArrayList<ChainView>();
        StringBuilder sql = new StringBuilder();
        sql.append( "select *, " );
        sql.append( "'" ).append( schema ).append( "' as schema from " ).append( schema ).append( ".chain_full_view" );
        try {
            CachedRowSet crs = DBAccess.select( sql.toString(), dsName );
            while ( crs.next() ) {
                chainViews.add( convertChain( crs ) );
            }
        } catch ( DBRTException de ) {
            log.error( "DBRTException in DBAccess.select. ds=" + dsName + ", sql=" + sql );
        } catch ( Exception e ) {
            log.error( "ds=" + dsName + ", sql=" + sql, e );
        }
        return chainViews;

    }

    /**
     * Reads only chain_id, label and alias. A SQLException from a missing column propagates to
     * selectChainView, which stops reading there. A null label or alias leaves that list unset.
     * Malformed JSON is logged and skipped, leaving the list unset while the chain is still
     * returned. For example, ["a","b"] gives [a, b].
     */
    private static ChainView convertChain( CachedRowSet crs ) throws SQLException
    {
        ChainView chainView = new ChainView();
        chainView.setChainId( crs.getInt( "chain_id" ) );

        String label = crs.getString( "label" );
        String alias = crs.getString( "alias" );

        if ( label != null ) {
            try {
                JSONArray js = new JSONArray( label );
                List<String> labelList = new ArrayList<String>();

                for ( int i = 0; i < js.length(); i++ ) {
                    labelList.add( js.getString( i ) );
                }
                chainView.setLabelList( labelList );
            } catch ( JSONException e ) {
                log.warn( "label format error:" + label + ", chain id:" + crs.getInt( "chain_id" ) );
            }

        }
        if ( alias != null ) {
            try {
                JSONArray js = new JSONArray( alias );
                List<String> aliasList = new ArrayList<>();

                for ( int i = 0; i < js.length(); i++ ) {
                    aliasList.add( js.getString( i ) );
                }
                chainView.setAliasList( aliasList );
            } catch ( JSONException e ) {
                log.warn( "alias format error:" + alias );
            }
        }

        return chainView;
    }

    /**
     * Same query shape as selectChainView but over category_full_view. Only DBRTException and
     * SQLException are caught, so other runtime exceptions reach the caller. A null returned by
     * convertCategory is added to the list as it is.
     */
    public static List<CategoryView> selectCategoryView( String schema, String dsName )
    {

        List<CategoryView> categoryViews = new ArrayList<CategoryView>();
        StringBuilder sql = new StringBuilder();
        sql.append( "select *, " );
        sql.append( "'" ).append( schema ).append( "' as schema from " ).append( schema ).append( ".category_full_view" );
        try {
            CachedRowSet crs = DBAccess.select( sql.toString(), dsName );
            while ( crs.next() ) {
                categoryViews.add( convertCategory( crs ) );
            }
        } catch ( DBRTException de ) {
            log.error( "DBRTException in DBAccess.select. ds=" + dsName + ", sql=" + sql );
        } catch ( SQLException e ) {
            log.error( "ds=" + dsName + ", sql=" + sql, e );
        }
        return categoryViews;
    }

    /**
     * Every column is read in its own try block, so a missing column only logs a warning and
     * leaves that value null. The exception is category_id: failing to read it makes the method
     * return null. getInt yields 0 for SQL NULL, so an Integer field is null only when its column
     * could not be read at all.
     */
    private static CategoryView convertCategory( CachedRowSet crs )
    {
        CategoryView categoryView = new CategoryView();
        int categoryId = -1;

        try {
            categoryId = crs.getInt( "category_id" );
        } catch ( SQLException e1 ) {
            log.warn( "convertCategory: fetch category id from db column category_id failed." );
            return null;
        }
        categoryView.setCategoryId( categoryId );

        String label = null;
        try {
            label = crs.getString( "label" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <label> failed" );
        }

        String alias = null;
        try {
            alias = crs.getString( "alias" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <alias> failed" );
        }

        Integer hierarchyId = null;
        try {
            hierarchyId = crs.getInt( "hierarchy_id" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <hierarchy_id> failed" );
        }

        Integer parentCategoryId = null;
        try {
            parentCategoryId = crs.getInt( "parent_category_id" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <parent_category_id> failed" );
        }

        Integer hasChildren = null;
        try {
            hasChildren = crs.getInt( "has_children" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <has_children> failed" );
        }

        Integer visiable = null;
        try {
            visiable = crs.getInt( "visiable" );
        } catch ( SQLException e2 ) {
            log.warn( "resolve column name <visiable> failed" );
        }

        Integer discoverable = null;
        try {
            discoverable = crs.getInt( "discoverable" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <discoverable> failed" );
        }

        Integer searchable = null;
        try {
            searchable = crs.getInt( "searchable" );
        } catch ( SQLException e1 ) {
            log.warn( "resolve column name <searchable> failed" );
        }
        if ( label != null ) {
            // Newlines are turned into spaces before parsing, so the logged label is the value
            // after replacement.
            if ( label.indexOf( "\n" ) != -1 ) {
                label = label.replace( "\n", " " );
                log.warn( "character '\n' is found in label:" + label );
            }
            try {
                JSONArray js = new JSONArray( label );
                List<String> labelList = new ArrayList<String>();
                for ( int i = 0; i < js.length(); i++ ) {
                    labelList.add( js.getString( i ) );
                }
                categoryView.setLabelList( labelList );
            } catch ( JSONException e ) {
                log.warn( "label format error:" + label );
                e.printStackTrace();
            }

        }
        if ( alias != null ) {
            if ( alias.indexOf( "\n" ) != -1 ) {
                // replaceAll treats "\n" as a regex, which matches a newline just as replace
                // would.
                alias = alias.replaceAll( "\n", " " );
                log.warn( "character '\\n' is found in alias:" + alias );
            }

            try {
                JSONArray js = new JSONArray( alias );
                List<String> aliasList = new ArrayList<String>();
                for ( int i = 0; i < js.length(); i++ ) {
                    aliasList.add( js.getString( i ) );
                }
                categoryView.setAliasList( aliasList );
            } catch ( JSONException e ) {
                log.warn( "alias format error:" + alias );
                e.printStackTrace();
            }

        }
        // The numeric fields are assigned whether or not the label and alias parsing succeeded.
        categoryView.setHierarchyId( hierarchyId );
        categoryView.setHasChildren( hasChildren );
        categoryView.setParentCategoryId( parentCategoryId );
        categoryView.setDiscoverable( discoverable );
        categoryView.setVisiable( visiable );
        categoryView.setSearchable( searchable );

        return categoryView;
    }
}
