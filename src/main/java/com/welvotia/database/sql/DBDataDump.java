/*
 * Reads denormalized dump tables back out as hotel records for one state, with their image links
 * and amenities, and as concatenated text from city search results. The hotel query flattens each
 * hotel into several rows, one per amenity and one per image. The Java loop then folds consecutive
 * rows with the same hotel id back into a single PricelineHotel. The city search methods page
 * through results with LIMIT and OFFSET on masterdb and join the contents of a page into one
 * string.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.xstream.PricelineHotel;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBDataDump {
  private static Logger log = LogManager.getLogger(DBDataDump.class);
  
  /**
   * 
   * Select a collection of {@link PricelineHotel} by {@link PricelineHotel#stateCode} and {@link PricelineHotel#pclnHotelId}
   * 
   * @param stateCode     - state code of the hotels
   * @param numToReturn   - number of {@link PricelineHotel} instances to return
   * @param fromId        - only hotels with a pcln_hotel_id greater than this are returned
   * 
   */
  public static Collection<PricelineHotel> selectPricelineHotel(String stateCode, int numToReturn, int fromId) {
    ArrayList<PricelineHotel> retval = new ArrayList<PricelineHotel>();
    // Each hotel spans one row per amenity plus one per image, so the row cap is a multiple of the
    // hotel count; with numToReturn 5 the query is limited to 500 rows.
    int limit = (numToReturn) * 100;
    final StringBuffer qry = new StringBuffer();
    qry.append("(SELECT h.*, hmi.rating AS hmi_rating, hd.description, hbc.price, a.amenity_desc AS image_or_amenity, 'a' AS coltype ");
    qry.append("FROM dump_priceline_amenities a JOIN dump_priceline_hotel h ON h.pcln_hotel_id = a.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_hmi hmi ON hmi.pcln_hotel_id = h.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_hbc hbc ON hbc.pcln_hotel_id = h.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_desc hd ON hd.pcln_hotel_id = h.pcln_hotel_id ");
    // fromId lets a caller page through a state: passing the last pcln_hotel_id it received starts
    // the next call after that hotel.
    qry.append("WHERE h.state_code = ? AND h.pcln_hotel_id > ?) ");
    qry.append("UNION ");
    qry.append("(SELECT h.*, hmi.rating AS hmi_rating, hd.description, hbc.price, i.image_link AS image_or_amenity, 'i' AS coltype ");
    qry.append("FROM dump_priceline_images i JOIN dump_priceline_hotel h ON h.pcln_hotel_id = i.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_hmi hmi ON hmi.pcln_hotel_id = h.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_hbc hbc ON hbc.pcln_hotel_id = h.pcln_hotel_id ");
    qry.append("JOIN dump_priceline_desc hd ON hd.pcln_hotel_id = h.pcln_hotel_id ");
    qry.append("WHERE h.state_code = ?  AND h.pcln_hotel_id > ?) ");
    // Ordering by hotel id keeps all rows of one hotel together, which the merge loop below
    // depends on; within a hotel, amenity rows ('a') sort before image rows ('i').
    qry.append("ORDER BY pcln_hotel_id, coltype ");
    qry.append("LIMIT ");
    qry.append(limit);
    // The two sides of the UNION each have their own placeholders, so stateCode and fromId are
    // bound twice, in that order.
    final ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
    tv.add(new TypeValue(Types.VARCHAR, stateCode));
    tv.add(new TypeValue(Types.INTEGER, fromId));
    tv.add(new TypeValue(Types.VARCHAR, stateCode));
    tv.add(new TypeValue(Types.INTEGER, fromId));
    CachedRowSet crs = DBAccess.select(qry, tv);

    try {
      // Holds the hotel id of the previous row; a change of id marks the start of a new hotel.
      int prevId = -1;
      while (crs.next()) {
        int thisId = crs.getInt("pcln_hotel_id");
        // Same hotel as the previous row, so only this row's image or amenity is appended to the
        // hotel added last.
        if (thisId == prevId) {
          PricelineHotel r = retval.get(retval.size() - 1);
          String theType = crs.getString("coltype");
          if (theType.equals("i")) {
            r.images.add(crs.getString("image_or_amenity"));
          } else if (theType.equals("a")) {
            r.amenities.add(crs.getString("image_or_amenity"));
          }
        } else {
          // The count is checked only when a new hotel id appears, so the last hotel keeps all its
          // rows that fit under the cap; with numToReturn 2 and rows for hotels 10, 10, 12, 15,
          // the method returns on reaching 15 with hotels 10 and 12.
          if (retval.size() == numToReturn) {
            return retval;
          }
          // Hotel-level fields are taken from the first row of each hotel; its later rows repeat
          // them and are used only for their image or amenity.
          PricelineHotel r = new PricelineHotel();
          r.description = crs.getString("description");
          r.address1 = crs.getString("address_1");
          r.address2 = crs.getString("address_2");
          r.address3 = crs.getString("address_3");
          r.chainCode = crs.getString("chain_code");
          r.city = crs.getString("city");
          r.countryCode = crs.getString("country_code");
          r.hotelName = crs.getString("name");
          r.lat = crs.getString("lat");
          r.lon = crs.getString("lon");
          r.pclnHotelId = crs.getInt("pcln_hotel_id");
          r.phone = crs.getString("phone");
          r.postalCode = crs.getString("postal_code");
          r.propertyCode = crs.getString("property_code");
          r.starRating = crs.getFloat("star_rating");
          r.stateCode = crs.getString("state_code");
          r.price = crs.getDouble("price");
          r.hmiRating = crs.getDouble("hmi_rating");
          String theType = crs.getString("coltype");
          String imageOrAmenity = crs.getString("image_or_amenity");
          // A null image_or_amenity on a hotel's first row adds to neither list.
          if (imageOrAmenity != null) {
            if (theType.equals("i")) {
              r.images.add(crs.getString("image_or_amenity"));
            } else if (theType.equals("a")) {
              r.amenities.add(crs.getString("image_or_amenity"));
            }
          }
          retval.add(r);
        }
        prevId = thisId;
      }
    } catch (SQLException e) {
      // A read error is logged at warn level and the hotels built so far are returned.
      log.warn("", e);
    }
    return retval;
  }
  
  /**
   * Select the concatenated contents by state and city_search_category_id.
   * 
   * @param state       - state to return
   * @param category    - category to return
   * @param limit       - number of results to return
   * @param offset      - the starting point of the results
   * @param advertised  - advertised flag
   * 
   */
  public static String selectCitySearchResults(String state, int category, int limit, int offset, boolean advertised) {
    String txt = "";
    // Contents of the matching rows are appended in city_search_result_id order with no separator;
    // limit 10 with offset 20 gives rows 21 to 30.
    final String qry = "SELECT contents FROM city_search_result csr JOIN city_search_result_category csrc " +
        "ON csr.city_search_result_id = csrc.city_search_result_id  WHERE state=? AND city_search_category_id=? " +
        "AND advertised = ? ORDER BY csr.city_search_result_id LIMIT ? OFFSET ?";
    Connection conn = DBAccess.getConnection("masterdb");
    try {
      PreparedStatement st = conn.prepareStatement(qry);
      st.setString(1, state);
      st.setInt(2, category);
      st.setBoolean(3, advertised);
      st.setInt(4, limit);
      st.setInt(5, offset);

      ResultSet rs = st.executeQuery();
      while (rs.next())
        txt += rs.getString("contents");
    } catch (SQLException e) {
      // On an SQL error the text read so far is returned, and the finally block closes the
      // connection on both paths.
      log.error(e.getMessage(), e);
    } finally {
      DBAccess.close(conn);
    }
    txt +="";
    return txt;
  }

  /**
   * Select the concatenated contents by city_search_category_id.
   * 
   * @param category    - category to return
   * @param limit       - number of results to return
   * @param offset      - the starting point of the results
   * @param advertised  - advertised flag
   * 
   */
  public static String selectCitySearchResults(int category, int limit, int offset, boolean advertised) {
    String txt = "";
    // Same as the state-filtered variant but across all states; the four parameters bind in the
    // order category, advertised, limit, offset.
    final String qry = "SELECT contents FROM city_search_result csr JOIN city_search_result_category csrc " +
    		"ON csr.city_search_result_id = csrc.city_search_result_id  WHERE city_search_category_id=? " +
    		"AND advertised = ? ORDER BY csr.city_search_result_id LIMIT ? OFFSET ?";
    Connection conn = DBAccess.getConnection("masterdb");
    try {
      PreparedStatement st = conn.prepareStatement(qry);
      st.setInt(1, category);
      st.setBoolean(2, advertised);
      st.setInt(3, limit);
      st.setInt(4, offset);

      ResultSet rs = st.executeQuery();
      while (rs.next())
        txt += rs.getString("contents");
    } catch (SQLException e) {
      log.error(e.getMessage(), e);
    } finally {
      DBAccess.close(conn);
    }
    txt +="";
    return txt;
  }
  
}
