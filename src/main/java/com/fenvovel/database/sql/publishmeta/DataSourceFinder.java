/*
 * Resolves search and release data sources for a product and region given as strings. Each method
 * turns the strings into GlobalNaming keys with valueOf and builds a data source name from them.
 * It then either asks ContextManager for a connection or config, or queries DBProductMeta in the
 * release data source for a product meta row. The overloads taking a country try the country first
 * and fall back to the region when that lookup returns null.
 */
package com.fenvovel.database.sql.publishmeta;

import com.fenvovel.content.dns.ContextManager;
import com.fenvovel.content.dns.ContextManager.DataSourceConfig;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.EnvKey;
import com.fenvovel.content.dns.GlobalNaming.LayerKey;
import com.fenvovel.content.dns.GlobalNaming.ProductKey;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.database.containers.publishmeta.ProductMeta;

import java.sql.Connection;

/**
 * This class provides API to get base layer data sources of specific product
 * and region
 *
 */
public class DataSourceFinder {

  //get the connection for POI DB by product and region
  public static Connection getPoiDBConn(String product, String region) {
    // valueOf throws IllegalArgumentException for a product or region that is not a constant name,
    // and NullPointerException for null. The POI methods use the POI layer with the SEARCH role,
    // while the Geo methods use ADDR.
    String dsName =
        GlobalNaming.getDataSourceName(ProductKey.valueOf(product), SpaceKey.valueOf(region),
            GlobalNaming.LayerKey.POI, GlobalNaming.DSRoleKey.SEARCH);
    return ContextManager.getConnection(dsName);
  }

  //get the connection for Geo DB by product and region
  public static Connection getGeoDBConn(String product, String region) {
    String dsName =
        GlobalNaming.getDataSourceName(ProductKey.valueOf(product), SpaceKey.valueOf(region),
            GlobalNaming.LayerKey.ADDR, GlobalNaming.DSRoleKey.SEARCH);
    return ContextManager.getConnection(dsName);
  }

  //get the DataSourceConfig of POI DB by product and region
  public static DataSourceConfig getPoiDBConfig(String product, String region, EnvKey env) {
    // Builds the same name as getPoiDBConn but for an explicit environment, and returns the stored
    // configuration instead of opening a connection.
    String dsName =
        GlobalNaming.getDataSourceName(ProductKey.valueOf(product), SpaceKey.valueOf(region),
            GlobalNaming.LayerKey.POI, GlobalNaming.DSRoleKey.SEARCH, env);
    return ContextManager.getConfig(dsName);
  }

  //get the DataSourceConfig of GEO DB by product and region
  public static DataSourceConfig getGeoDBConfig(String product, String region, EnvKey env) {
    String dsName =
        GlobalNaming.getDataSourceName(ProductKey.valueOf(product), SpaceKey.valueOf(region),
            GlobalNaming.LayerKey.ADDR, GlobalNaming.DSRoleKey.SEARCH, env);
    return ContextManager.getConfig(dsName);
  }

  //get the product meta for POI DB by product and region
  public static ProductMeta getPoiDBSchema(String project, String region, String dataVersion) {
    // The release data source is chosen by product and region, and the region string itself is the
    // area matched in product meta.
    String releaseDsName =
        GlobalNaming.getDSReleaseName(ProductKey.valueOf(project), SpaceKey.valueOf(region));
    return DBProductMeta.selectProductMetaByVersion(ProductKey.valueOf(project), region,
        LayerKey.POI, dataVersion, releaseDsName);
  }

  public static ProductMeta getPoiDBSchema(String project, String country, String region,
      String dataVersion) {
    String releaseDsName =
        GlobalNaming.getDSReleaseName(ProductKey.valueOf(project), SpaceKey.valueOf(region));
    ProductMeta meta =
        DBProductMeta.selectProductMetaByVersion(ProductKey.valueOf(project), country,
            LayerKey.POI, dataVersion, releaseDsName);
    // A null from the country lookup falls back to the region-level call, which may also return
    // null. For example, country X in region R tries X, then R, both in R's release data source.
    if (meta != null) {
      return meta;
    } else {
      return getPoiDBSchema(project, region, dataVersion);
    }
  }

  //get the product meta for Geo DB by product and region
  public static ProductMeta getGeoDBSchema(String project, String region, String dataVersion) {
    String releaseDsName =
        GlobalNaming.getDSReleaseName(ProductKey.valueOf(project), SpaceKey.valueOf(region));
    return DBProductMeta.selectProductMetaByVersion(ProductKey.valueOf(project), region,
        LayerKey.ADDR, dataVersion, releaseDsName);

  }

  public static ProductMeta getGeoDBSchema(String project, String country, String region, String dataVersion) {
    String releaseDsName =
        GlobalNaming.getDSReleaseName(ProductKey.valueOf(project), SpaceKey.valueOf(region));
    ProductMeta meta = DBProductMeta.selectProductMetaByVersion(ProductKey.valueOf(project), country,
        LayerKey.ADDR, dataVersion, releaseDsName);
    if (meta != null) {
      return meta;
    } else {
      return getGeoDBSchema(project, region, dataVersion);
    }
  }

  public static ProductMeta getLatestDBSchema(String project, String region, String layer) {
    ProductKey productKey = ProductKey.valueOf(project);
    LayerKey layerK = LayerKey.valueOf(layer);
    // Once region parses as a SpaceKey, its name() equals the region string passed on.
    SpaceKey regionK = GlobalNaming.SpaceKey.valueOf(region);

    return DBProductMeta.selectLatestSchema(productKey, regionK.name(), layerK,
        GlobalNaming.getDSReleaseName(productKey, regionK));

  }

  public static ProductMeta getLatestDBSchema(String project,String country, String region, String layer) {
    ProductKey productKey = ProductKey.valueOf(project);
    LayerKey layerK = LayerKey.valueOf(layer);
    // Region must name a SpaceKey and country a Country constant, or valueOf throws
    // IllegalArgumentException. The Country result is only a check and is discarded.
    SpaceKey regionK = GlobalNaming.SpaceKey.valueOf(region);
    //validates the country code
    GlobalNaming.Country.valueOf(country);


    ProductMeta meta = DBProductMeta.selectLatestSchema(productKey, country, layerK,
        GlobalNaming.getDSReleaseName(productKey, regionK));

    // When no latest schema is stored under the country, the region's latest schema is used
    // instead.
    if (meta == null) {

      meta = DBProductMeta.selectLatestSchema(productKey, region, layerK,
          GlobalNaming.getDSReleaseName(productKey, regionK));
    }

    return meta;

  }
}
