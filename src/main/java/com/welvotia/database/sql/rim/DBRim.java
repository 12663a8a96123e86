/*
 * Maps rows of the rim table to and from Rim objects. The static methods write and read rows by
 * result_id. The reads pass a fresh DBRim to DatabaseUtil, which uses its init method as the row
 * mapper for single or multi-row selects. Inserts hand back the database-generated rim_id.
 */
package com.welvotia.database.sql.rim;

import com.welvotia.database.containers.rim.Rim;
import com.welvotia.database.util.DatabaseUtil;
import com.welvotia.database.util.DatabaseUtil.IDBInitializer;
import com.welvotia.database.util.DatabaseUtil.InvalidResultException;
import com.welvotia.database.util.SQLStringUtil;
import com.welvotia.util.StringUtil;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class DBRim implements IDBInitializer<Rim>{
	
	
	/**
	 * Removes every rim row carrying this result_id. The count that DBAccess.update reports is
	 * discarded.
	 */
	public static void delete(int resultId) {
		String qry = "delete from rim where result_id = " + resultId;
		DBAccess.update(qry);
	}
	
	/**
	 * Unpacks the Rim into the parameter form below. Its rim_id is not sent, because the database
	 * generates it and the insert returns it.
	 */
	public static Integer insert(Rim rim) throws SQLException {
		return  insert(rim.getResultId(),
						rim.getVendorCode(),
						rim.getVendorPoiId(),
						rim.isTimeSensitive(),
						rim.getTitle(),
						rim.getBrandCode(),
						rim.getWebsite(),
						rim.getPhone(),
						rim.getEmail(),
						rim.getFax(),
						rim.getHours(),
						rim.getSiteReviewId(),
						rim.getGeocodingStatus()
				);
	}
	
	/**
	 * Each TypeValue is bound to the placeholder at the same position, so the 13 list entries must
	 * stay in the column order of the SQL. Only the title is trimmed before it is stored.
	 */
	public static Integer insert(int resultId,
								 String vendorCode,
								 String vendorPoiId,
								 boolean timeSensitive,
								 String title,
								 String brandCode,
								 String website,
								 String phone,
								 String email,
								 String fax,
								 String hours,
								 int siteReviewId,
								 int geocodingStatus) throws SQLException {

		// The returning rim_id clause makes the insert yield the new key, which
		// DatabaseUtil.insert passes back to the caller.
		String qry = "insert into rim (result_id, vendor_code, vendor_poi_id, time_sensitive, title, brand_code, website, phone, email, fax, hours, site_review_id, geocoding_status) " +
					 "values (?,?,?,?,?,?,?,?,?,?,?,?,?) returning rim_id"
					 ;

		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.INTEGER, resultId));
		tv.add(new TypeValue(Types.VARCHAR, vendorCode));
		tv.add(new TypeValue(Types.VARCHAR, vendorPoiId));
		tv.add(new TypeValue(Types.BOOLEAN, timeSensitive));
		tv.add(new TypeValue(Types.VARCHAR, StringUtil.trim(title)));
		tv.add(new TypeValue(Types.VARCHAR, brandCode));
		tv.add(new TypeValue(Types.VARCHAR, website));
		tv.add(new TypeValue(Types.VARCHAR, phone));
		tv.add(new TypeValue(Types.VARCHAR, email));
		tv.add(new TypeValue(Types.VARCHAR, fax));
		tv.add(new TypeValue(Types.VARCHAR, hours));
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		tv.add(new TypeValue(Types.INTEGER, geocodingStatus));
		return DatabaseUtil.insert(qry, tv);
	}

	/**
	 * Rows are matched by result_id, so every rim row with that id receives the same values.
	 * Returns the row count from DBAccess.update, so 0 means no row matched.
	 */
	public static int update(int resultId,
								 String vendorCode,
								 String vendorPoiId,
								 boolean timeSensitive,
								 String title,
								 String brandCode,
								 String website,
								 String phone,
								 String email,
								 String fax,
								 String hours,
								 int siteReviewId,
								 int geocodingStatus) throws SQLException {

		String qry = "update rim set vendor_code=?, vendor_poi_id=?, time_sensitive=?, title=?, brand_code=?, website=?, phone=?, email=?, fax=?, hours=?, site_review_id=?, geocoding_status=? " +
					 "where result_id = ?";

		// The values bind in SET-clause order, and resultId goes last because its placeholder sits
		// in the WHERE clause after the twelve SET columns.
		ArrayList<TypeValue> tv = new ArrayList<TypeValue>();
		tv.add(new TypeValue(Types.VARCHAR, vendorCode));
		tv.add(new TypeValue(Types.VARCHAR, vendorPoiId));
		tv.add(new TypeValue(Types.BOOLEAN, timeSensitive));
		// Trimmed the same way as in insert, so updated titles match newly inserted ones.
		tv.add(new TypeValue(Types.VARCHAR, StringUtil.trim(title)));
		tv.add(new TypeValue(Types.VARCHAR, brandCode));
		tv.add(new TypeValue(Types.VARCHAR, website));
		tv.add(new TypeValue(Types.VARCHAR, phone));
		tv.add(new TypeValue(Types.VARCHAR, email));
		tv.add(new TypeValue(Types.VARCHAR, fax));
		tv.add(new TypeValue(Types.VARCHAR, hours));
		tv.add(new TypeValue(Types.INTEGER, siteReviewId));
		tv.add(new TypeValue(Types.INTEGER, geocodingStatus));
		tv.add(new TypeValue(Types.INTEGER, resultId));
		return DBAccess.update(qry, tv);
	}
	
	/**
	 * Expects at most one rim row per result_id. The DatabaseUtil singleton select signals other
	 * outcomes through the exceptions declared here.
	 */
	public static Rim getRimByResultId(int resultId) throws SQLException, InvalidResultException{
		String qry = "select * from rim where result_id = " + resultId;
		return DatabaseUtil.selectSingleton(qry, new DBRim());
	}
	
	public static List<Rim> getRimByResultIds(List<Integer> resultIds) throws SQLException{
		// The helper's output is appended directly after in, so it must produce the whole
		// parenthesised value list.
		String qry = "select * from rim where result_id in " + SQLStringUtil.CollectionToSQLInValues(resultIds);
		return DatabaseUtil.selectMany(qry, new DBRim());
	}

	/**
	 * Called by DatabaseUtil for a row; a null row set yields null. Integer columns that are NULL
	 * read as 0 through getInt.
	 */
	@Override
	public Rim init(RowSet rs) throws SQLException {
		Rim rim = null;
		if(rs != null){
			rim = new Rim(rs.getInt("rim_id"), 
						  rs.getInt("result_id"),
					      rs.getString("vendor_code"),
					      rs.getString("vendor_poi_id"),
						  rs.getBoolean("time_sensitive"),
					      rs.getString("title"),
					      rs.getString("brand_code"),
					      rs.getString("website"),
					      rs.getString("phone"),
					      rs.getString("email"),
					      rs.getString("fax"),
					      rs.getString("hours"),
					      rs.getInt("site_review_id"),
					      rs.getInt("geocoding_status")
					    );
		}
		return rim;
	}
}
