/*
 * Stores and reads product rows and their per-quarter schema rows in the release tables of a given
 * data source. A product row is keyed by product, area and layer. Each quarter row links to it by
 * product_id and records the current and previous schema and quarter, and the product row's
 * current_schema_id points at one quarter row. A typical sequence creates the product row, records
 * a quarter with UpdateOrInsertProductSchemaByQuarter, then calls updateLatestSchema so that
 * selectLatestSchema returns that quarter. Lookups give null or -1 when nothing matches, and they
 * log SQL errors instead of throwing them.
 */
package com.fenvovel.database.sql.publishmeta;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.ProductMeta;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBProductMeta {
    private static Logger log = LogManager.getLogger(DBProductMeta.class);
    
    //==============================================================================================
    //  db accessor
    //==============================================================================================
    public static int createProductMeta(GlobalNaming.ProductKey product, String area,
            GlobalNaming.LayerKey layer, String dsName) {

        // Stays -1 when no id comes back or reading it fails.
        int id = -1;
        // RETURNING id makes the insert hand back the generated key as a one-row result.
        String qry = "INSERT INTO release.product_meta(product, region, layer) VALUES (?,?,?) RETURNING id";
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, product.name()));
        tv.add(new TypeValue(Types.VARCHAR, area));
        tv.add(new TypeValue(Types.VARCHAR, layer.name()));

        CachedRowSet rs = DBAccess.updateWithReturn(qry, tv, dsName);
        try {
            if (rs != null && rs.next()) {
                id = rs.getInt("id");
            }
        } catch (Exception e) {
            log.error(e);
        }
        return id;
    }

    public static int UpdateOrInsertProductSchemaByQuarter(ProductKey product, String area, LayerKey layer,
            String curQuarter,  String curSchema, String preQuarter, String preSchema, String dsName) {
        
        // The area must name a Country or a SpaceKey; anything else is rejected before any query
        // runs.
        if (!GlobalNaming.Country.isValid(area) && !GlobalNaming.SpaceKey.isValid(area)) {
            throw new IllegalArgumentException("not configured area key:"+area);
        }
        
        // Whether a row exists for this product and current quarter decides between updating that
        // row and inserting a new one.
        ProductMeta productMeta = selectProductMetaByVersion(product, area, layer, curQuarter, dsName);
        //  insert
        if (productMeta == null) {
            // The insert needs the product row's id, so the product row must already exist, for
            // example from createProductMeta.
            productMeta = selectProductMeta(product, area, layer, dsName);

            String sql = "insert into release.product_schema_quarter (product_id, cur_schema, pre_schema, cur_quarter, pre_quarter) VALUES (?,?,?,?,?) ";
            // Values follow the placeholder order: product_id, cur_schema, pre_schema,
            // cur_quarter, pre_quarter.
            ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
            tv.add(new TypeValue(Types.INTEGER, productMeta.getId()));
            tv.add(new TypeValue(Types.VARCHAR, curSchema));
            tv.add(new TypeValue(Types.VARCHAR, preSchema));
            tv.add(new TypeValue(Types.VARCHAR, curQuarter));
            tv.add(new TypeValue(Types.VARCHAR, preQuarter));

            return DBAccess.update(sql, tv, null, dsName);
        }
        
        //  update
        String sql = "update release.product_schema_quarter set cur_schema = ?, pre_schema = ?, pre_quarter = ? "
                    + "where product_id = " + productMeta.getId() + " and cur_quarter = ?";
        // The cur_quarter placeholder sits in the where clause after the three set placeholders,
        // so the quarter is added last to match.
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, curSchema));
        tv.add(new TypeValue(Types.VARCHAR, preSchema));
        tv.add(new TypeValue(Types.VARCHAR, preQuarter));
        tv.add(new TypeValue(Types.VARCHAR, curQuarter));
        
        return DBAccess.update(sql, tv, null, dsName);
    }

    public static ProductMeta selectProductMetaByVersion(ProductKey product, String area, LayerKey layer,
            String quarter, String dsName) {
        // The where clause filters on product_meta columns, so only quarter rows with a matching
        // product row come back, and only the first of them is used.
        String query = "select b.id, b.layer, b.product, b.region, "
                    + "a.cur_quarter, a.pre_quarter, a.cur_schema, a.pre_schema "
                    + "from release.product_schema_quarter a left join release.product_meta b on a.product_id = b.id "
                    + "where a.cur_quarter = " + literal(quarter) + " "
                    + "and b.product = '" + product.name() + "' "
                    + "and b.region = " + literal(area) + " "
                    + "and b.layer = '" + layer.name() + "'";
        ProductMeta ret = null;
        CachedRowSet crs = DBAccess.select(query, dsName);
        try {
            if (crs.next()) {
                ret = convert(crs);
            }
        } catch (SQLException e) {
            // On error the method logs and returns null, the same as when no row matches.
            DBProductMeta.log.error("encountered error while trying to select product meta info using=" + query, e);
        }
        return ret;
    }
            
    public static int updateLatestSchema(ProductKey product, String area, LayerKey layer,
                String curQuarter, String dsName) {
        // The quarter row must exist; without it nothing is updated and -1 is returned.
        ProductMeta meta = selectProductMetaByVersion(product, area, layer, curQuarter, dsName);
        if (meta == null) return -1;
        int productId = meta.getId();
        // The subquery picks that quarter row's id, so current_schema_id points at the row that
        // selectLatestSchema later joins on.
        String query = new StringBuilder().append("update release.product_meta set current_schema_id = (")
                    .append("select id from release.product_schema_quarter where product_id = ")
                    .append(productId).append(" and cur_quarter = ?)")
                    .append("where id = ").append(productId).toString();
        ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
        tv.add(new TypeValue(Types.VARCHAR, curQuarter));
        return DBAccess.update(query, tv, null, dsName);
    }
            
    public static ProductMeta selectLatestSchema(ProductKey product, String area, LayerKey layer,
                String dsName) {
        // Only the quarter row that current_schema_id points at can match, so while that id is
        // unset for the product the result is null.
        String query = "select b.id, b.layer, b.product, b.region, a.cur_quarter, a.pre_quarter, a.cur_schema, a.pre_schema " +
                    "from release.product_schema_quarter a left join release.product_meta b on a.product_id = b.id " +
                    "where b.product = '" + product.name() + "' and b.region = " + literal(area) + " " +
                    "and b.layer = '" + layer.name() + "' " + 
                    "and b.current_schema_id = a.id";
        ProductMeta ret = null;
        CachedRowSet crs = DBAccess.select(query, dsName);
        try {
            if (crs.next()) {
                ret = convert(crs);
            }
        } catch (SQLException e) {
            DBProductMeta.log.error("encountered error while trying to select product meta info using=" + query, e);
        }
        return ret;
    }      
        
            
    public static ProductMeta selectProductMeta(ProductKey product, String area, LayerKey layer, String dsName) {
                
        // Matches on the same three keys but reads only the product row, so the quarter and schema
        // fields stay unset in the result.
        String query = new StringBuilder()
                                .append("Select * from release.product_meta where product = '")
                                .append(product.name()).append("' and ")
                                .append("region = ").append(literal(area)).append(" and ")
                                .append("layer = '").append(layer.name()).append("'").toString();
                                
        ProductMeta ret = null;
        CachedRowSet crs = DBAccess.select(query, dsName);
        try {
            if (crs.next()) {
                ProductMeta meta = new ProductMeta();
                meta.setId(crs.getInt("id"));
                // Product and layer come from the arguments rather than from the row; only id is
                // read from the database.
                meta.setProduct(product);
                // Country is tried first, so an area valid as both sets only the country; an area
                // valid as neither leaves both unset.
                if (GlobalNaming.Country.isValid(area))
                    meta.setCountry(GlobalNaming.Country.valueOf(area));
                else if (GlobalNaming.SpaceKey.isValid(area))
                    meta.setRegion(GlobalNaming.SpaceKey.valueOf(area));
                meta.setLayer(layer);

                ret = meta;
            }
        } catch (SQLException e) {
            DBProductMeta.log.error("encountered error while trying to select product meta info using=" + query, e);
        }
        return ret;
    }
    
    public static List<ProductMeta> selectAllProductMeta(ProductKey product, SpaceKey region, String dsName) {

        // The right outer join starts from the quarter rows, so each quarter row gives one result,
        // and a quarter row with no product row gets nulls in the product columns.
        String query = "select a.id, a.product, a.region, a.layer, b.cur_quarter, b.pre_quarter, b.cur_schema, b.pre_schema "
                + "from release.product_meta a "
        + "right outer join release.product_schema_quarter b on a.id = b.product_id";

        List<ProductMeta> rets = new ArrayList<ProductMeta>();
        CachedRowSet crs = DBAccess.select(query, dsName);
        try {
            // An SQLException stops the loop, and the rows already converted are still returned.
            while (crs.next()) {
                ProductMeta meta = convert(crs);
                rets.add(meta);
            }
        } catch (SQLException e) {
            DBProductMeta.log.error("encountered error while trying to select product meta info using=" + query, e);
        }
        return rets;
    }
         
    /**
     * Quotes text as a PostgreSQL escape string: it doubles backslashes and single quotes, then
     * wraps the result in E'...'. For example, a'b\c becomes E'a''b\\c', and a null value becomes
     * the text null.
     */
    private static String literal(String value) {
        String text = String.valueOf(value);
        return "E'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Maps one joined row to a ProductMeta, reading id, product, region, layer and the four schema
     * and quarter columns, so every caller's query must select all of them.
     */
    private static ProductMeta convert(CachedRowSet crs) throws SQLException {
        ProductMeta meta = new ProductMeta();
        meta.setId(crs.getInt("id"));
        meta.setProduct(GlobalNaming.ProductKey.valueOf(crs.getString("product")));
        
        // The region text is mapped as in selectProductMeta: Country first, then SpaceKey, else
        // neither is set.
        String area = crs.getString("region");
        if (GlobalNaming.Country.isValid(area))
            meta.setCountry(GlobalNaming.Country.valueOf(area));
        else if (GlobalNaming.SpaceKey.isValid(area))
            meta.setRegion(GlobalNaming.SpaceKey.valueOf(area));
        meta.setLayer(GlobalNaming.LayerKey.valueOf(crs.getString("layer")));
        
        meta.setCurSchema(crs.getString("cur_schema"));
        meta.setPreSchema(crs.getString("pre_schema"));
        meta.setCurQuarter(crs.getString("cur_quarter"));
        meta.setPreQuarter(crs.getString("pre_quarter"));
        
        return meta;
    }
}
