/*
 * For each of national, state and city importance, finds entities still marked live in hot_entity
 * for that importance but absent from the new schema's place_main. It then rebuilds each one's old
 * record (name, categories, address parts, vendor ids) from the old schema and looks for a vendor
 * record with one of its vendor POI ids. Each entity goes to an Excel sheet named after the field
 * as a before row, an after row when matched, and a blank separator. Entities whose matched vendor
 * entity already appears in hot_entity are left out. Per-entity queries reuse prepared statements
 * opened on two connections, and all are closed in a finally block.
 */
package com.fenvovel.database.troubleshooting;

import com.welvotia.util.database.DBAccess;
import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.dns.GlobalNaming.SpaceKey;
import com.fenvovel.content.product.model.EntityField;
import com.fenvovel.excel.ExcelFileWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.StringUtils;

/**
 * check changed entities for NOCO city importance, state importance, national
 * importance. If any entity is missed, add them to the file list. If one entity
 * can be find in NOCO, also add it into file list.
 */
public class ChangedEntitiesOfImportanceCheck {

	/**
	 * Runs the three checks in this order, each writing its own file. An exception in one stops
	 * the later ones.
	 */
	public static void checkChangedEntities(SpaceKey region,
			String schemaName, String newSchemaName, String vendorSchemaName,
			String tag) throws FileNotFoundException, SQLException, IOException {
		checkImportance(region, schemaName, newSchemaName, vendorSchemaName,
				tag, EntityField.nationalImportance);
		checkImportance(region, schemaName, newSchemaName, vendorSchemaName,
				tag, EntityField.stateImportance);
		checkImportance(region, schemaName, newSchemaName, vendorSchemaName,
				tag, EntityField.cityImportance);
	}

	private static void checkImportance(SpaceKey region, String schemaName,
			String newSchemaName, String vendorSchemaName, String tag,
			EntityField importanceField) throws SQLException,
			FileNotFoundException, IOException {
		// A non-numeric dictionary id throws NumberFormatException here, before any connection is
		// opened.
		int metadataDictionaryId = Integer.parseInt(importanceField.getMetaDictId());

		String dsName = "ds.POI_NA";
		// For region NA this gives "ds.POI_NA_WORK", and the next line gives the schema
		// "na_longlive".
		String workingDBDsName = "ds.POI_" + region.name() + "_WORK";

		String longliveSchema = region.name().toLowerCase() + "_longlive";

		// The id is concatenated into the SQL text. The not-exists clause keeps only entities with
		// no place_main row in the new schema.
		String sql = "select entity_id from " + longliveSchema + ".hot_entity he where is_live=true and metadata_dictionary_id="
				+ metadataDictionaryId + " and not exists(select 1 from "
				+ newSchemaName + ".place_main where id = he.entity_id)";

		Connection conn = null;
		Connection workingConn = null;
		PreparedStatement namePs = null;
		PreparedStatement addressPs = null;
		PreparedStatement attrPs = null;
		PreparedStatement rbPs = null;
		PreparedStatement noelPs = null;
		PreparedStatement catPs = null;

		PreparedStatement newEntityExistsPs = null;

		List<Integer> noNOCOEntities = new ArrayList<Integer>();

		try {
			conn = DBAccess.getConnection(dsName);
			workingConn = DBAccess.getConnection(workingDBDsName);

			// Rows are read from this cached set while the same connection runs the per-entity
			// statements below.
			CachedRowSet rs = DBAccess.select(sql, conn, true);

			// Only the first matching name row is used. With none, the name stays null.
			namePs = conn.prepareStatement("select name from "
					+ schemaName
					+ ".place_name where place_id = ? and metadata_dictionary_id=28");


			// An aggregate always yields one row. Its value is null when the place has no
			// categories, and otherwise it is read in the array's text form.
			catPs = conn.prepareStatement("select array_agg(category_id) from "
					+ schemaName + ".place_category where place_id = ?");
			addressPs = conn
					.prepareStatement("select metadata_dictionary_id, value from "
							+ schemaName + ".place_address where place_id = ?");

			attrPs = conn
					.prepareStatement("select value from "
							+ schemaName
							+ ".place_attributes where place_id = ? and metadata_dictionary_id=1");

			rbPs = workingConn
					.prepareStatement("select er.entity_id, rb.title, rb.categories, rb.city, rb.state, rb.actual_street_address_dn, rb.actual_street_address, rb.street_address_dn, rb.street_address"
							+ " from "
							+ vendorSchemaName
							+ ".result_basic rb, "
							+ longliveSchema
							+ ".entity_result er where rb.vendor_poi_id=? and rb.result_id=er.result_id");

			newEntityExistsPs = workingConn
					.prepareStatement("select 1 from "
							+ longliveSchema + ".hot_entity where entity_id = ?");

			// One reporter per importance field, so each field gets its own sheet and file.
			DiffReporter diffReporter = new DiffExcelReporter(importanceField, newSchemaName);
			diffReporter.init();

			while (rs.next()) {

				Poi before = new Poi();
				Poi after = null;

				int entityId = rs.getInt(1);
				System.out.println("entityId: " + entityId);

				before.setEntityId(entityId);

				// Old-schema place ids are taken to equal entity ids.
				int placeId = entityId;

				// name
				namePs.setInt(1, placeId);
				ResultSet nameRs = namePs.executeQuery();
				if (nameRs.next()) {
					String name = nameRs.getString(1);
					before.setName(name);
				}
				nameRs.close();

				catPs.setInt(1, placeId);
				ResultSet catRs = catPs.executeQuery();
				if (catRs.next()) {
					String cats = catRs.getString(1);
					before.setCats(cats);
				}
				catRs.close();

				addressPs.setInt(1, placeId);
				ResultSet addrRs = addressPs.executeQuery();

				// Each address row is routed by its dictionary id. Unrecognised ids are ignored,
				// and a later row with the same id overwrites an earlier one.
				while (addrRs.next()) {
					String metaDicId = addrRs.getString(1);
					String value = addrRs.getString(2);

					if (metaDicId.equals(EntityField.city.getMetaDictId())) { // city
						before.setCity(value);
					} else if (metaDicId.equals(EntityField.state
							.getMetaDictId())) { // state
						before.setState(value);
					} else if (metaDicId.equals(EntityField.dis_door
							.getMetaDictId())) {
						before.setDisDoor(value);
					} else if (metaDicId.equals(EntityField.dis_street
							.getMetaDictId())) {
						before.setDisStreet(value);
					} else if (metaDicId.equals(EntityField.nav_door
							.getMetaDictId())) {
						before.setNavDoor(value);
					} else if (metaDicId.equals(EntityField.nav_street
							.getMetaDictId())) {
						before.setNavStreet(value);
					}
				}
				addrRs.close();

				attrPs.setInt(1, placeId);

				ResultSet attrRs = attrPs.executeQuery();
				String vendorSourceId = null;

				// All values are kept because findSameVendorPoi tries them in order until one
				// matches.
				List<String> vpids = new ArrayList<String>();
				while (attrRs.next()) {
					String value = attrRs.getString(1);
					vpids.add(value);
				}

				// Uses the first attribute row. With none, the vendor source id stays null
				// and the entity is reported without a match.
				vendorSourceId = vpids.isEmpty() ? null : vpids.get(0);
				attrRs.close();

				ResultSet sameIdPoiRs = findSameVendorPoi(vpids, tag, workingConn);

				rbPs.setString(1, vendorSourceId);
				before.setVendorPoiId(vendorSourceId);

				// The vendor id read back is the part after the dash. For example, "ab-123"
				// becomes "123" in the before row.
				if (sameIdPoiRs != null) {
					vendorSourceId = sameIdPoiRs.getString("vendor_poi_id");
					before.setVendorPoiId(vendorSourceId);

					// The returned row's extra vendor_poi_id column is not read by convert.
					after = convert(sameIdPoiRs, vendorSourceId);

					sameIdPoiRs.close();
				}

				// Unmatched entities (after is null) are always reported. Matched ones are dropped
				// when their new entity is already in hot_entity.
				if (isNewEntityExists(after, newEntityExistsPs)) {
					continue;
				}
				diffReporter.appendDiff(before, after);
			}
			diffReporter.handleNoNOCOEntities(noNOCOEntities);
			diffReporter.finish();
		} finally {
			DBAccess.close(namePs);
			DBAccess.close(addressPs);
			DBAccess.close(attrPs);
			DBAccess.close(rbPs);
			DBAccess.close(noelPs);
			DBAccess.close(catPs);
			DBAccess.close(newEntityExistsPs);
			DBAccess.close(conn);
			DBAccess.close(workingConn);
		}
	}

	/**
	 * Returns true only when there is a matched entity and hot_entity has at least one row for its
	 * id, whatever the dictionary id.
	 */
	private static boolean isNewEntityExists(Poi after, PreparedStatement ps)
			throws SQLException {
		if (after == null) {
			return false;
		}

		ps.setInt(1, after.getEntityId());

		ResultSet rs = ps.executeQuery();
		boolean exists = rs.next();
		DBAccess.close(rs);

		return exists;
	}

	/**
	 * Reads the current row by position, so the order must match the select list in
	 * findSameVendorPoi. actual_street_address_dn goes to disDoor, actual_street_address to
	 * disStreet, street_address_dn to navDoor and street_address to navStreet.
	 */
	private static Poi convert(ResultSet rs, String vendorSourceId)
			throws SQLException {
		Poi after = new Poi();

		int colIndex = 1;
		after.setEntityId(rs.getInt(colIndex++));
		after.setVendorPoiId(vendorSourceId);
		after.setName(rs.getString(colIndex++));

		Array arr = rs.getArray(colIndex++);
		if (arr != null) {
			// The array elements are joined with commas. For example, elements 5 and 9 become
			// "5,9", while the before side keeps the aggregate's text form.
			Object[] array = (Object[]) arr.getArray();

			after.setCats(StringUtils.join(array, ","));
		}

		after.setCity(rs.getString(colIndex++));
		after.setState(rs.getString(colIndex++));
		after.setDisDoor(rs.getString(colIndex++));
		after.setDisStreet(rs.getString(colIndex++));
		after.setNavDoor(rs.getString(colIndex++));
		after.setNavStreet(rs.getString(colIndex++));

		return after;
	}

	/**
	 * One report row. Its fields follow the order of the reporter's column titles.
	 */
	static class Poi {
		private int entityId;
		private String vendorPoiId;
		private String name;
		private String cats;
		private String city;
		private String state;
		private String disDoor;
		private String disStreet;
		private String navDoor;
		private String navStreet;

		public int getEntityId() {
			return entityId;
		}

		public void setEntityId(int entityId) {
			this.entityId = entityId;
		}

		public String getVendorPoiId() {
			return vendorPoiId;
		}

		public void setVendorPoiId(String vendorPoiId) {
			this.vendorPoiId = vendorPoiId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCats() {
			return cats;
		}

		public void setCats(String cats) {
			this.cats = cats;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getDisDoor() {
			return disDoor;
		}

		public void setDisDoor(String disDoor) {
			this.disDoor = disDoor;
		}

		public String getDisStreet() {
			return disStreet;
		}

		public void setDisStreet(String disStreet) {
			this.disStreet = disStreet;
		}

		public String getNavDoor() {
			return navDoor;
		}

		public void setNavDoor(String navDoor) {
			this.navDoor = navDoor;
		}

		public String getNavStreet() {
			return navStreet;
		}

		public void setNavStreet(String navStreet) {
			this.navStreet = navStreet;
		}

	}

	/**
	 * Calls run in this order: init once, appendDiff per entity, handleNoNOCOEntities, then finish
	 * to write the output.
	 */
	interface DiffReporter {
		void init();

		void handleNoNOCOEntities(List<Integer> entityIds);

		void appendDiff(Poi before, Poi after);

		void finish() throws FileNotFoundException, IOException;
	}

	private static class DiffExcelReporter implements DiffReporter {
		String sheetName;
		int metaDicId;
		ExcelFileWriter writer = null;

		List<String> titles = Arrays.asList("Entity ID", "Vendor POI ID",
				"Name", "Categories", "City", "State", "Dis Door", "Dis Street",
				"Nav Door", "Nav Street");

		/**
		 * Ten titles, so ten columns per row.
		 */
		int columnSize = titles.size();

		List<String> emptyRow = new ArrayList<String>();

		String newSchemaName;

		DiffExcelReporter(EntityField entityField, String newSchemaName) {
			this.sheetName = entityField.name();
			this.metaDicId = Integer.parseInt(entityField.getMetaDictId());
			this.newSchemaName = newSchemaName;
		}

		@Override
		public void init() {
			writer = new ExcelFileWriter();
			writer.addWorkSheet(sheetName, columnSize);

			writer.addRow(titles);

			// The separator row gets one empty cell per column.
			for (int i = 0; i < columnSize; i++) {
				emptyRow.add("");
			}

		}

		@Override
		public void appendDiff(Poi before, Poi after) {
			// Each entity forms a group: the before row, the after row when there is a match, then
			// a blank row. The blank row is what FixHotEntity uses to find group boundaries.
			writer.addRow(convertToRow(before));
			if (after != null) {
				writer.addRow(convertToRow(after));
			}
			writer.addRow(emptyRow);
		}

		/**
		 * Builds a full-width row with the given text in the first column and blanks in the rest.
		 */
		private List<String> convertRow(String cell) {
			List<String> row = new ArrayList<>(columnSize);
			row.add(cell);
			for (int i = 1; i < columnSize; i++) {
				row.add("");
			}
			return row;
		}

		/**
		 * Values follow the title order. Null fields are added as null.
		 */
		private List<String> convertToRow(Poi poi) {
			List<String> row = new ArrayList<>();
			row.add(String.valueOf(poi.getEntityId()));
			row.add(poi.getVendorPoiId());
			row.add(poi.getName());
			row.add(poi.getCats());
			row.add(poi.getCity());
			row.add(poi.getState());
			row.add(poi.getDisDoor());
			row.add(poi.getDisStreet());
			row.add(poi.getNavDoor());
			row.add(poi.getNavStreet());

			return row;
		}

		@Override
		public void finish() throws FileNotFoundException, IOException {
			// Written to the working directory, for example "nationalImportance.xlsx". A later run
			// for the same field replaces the file.
			writer.save(new FileOutputStream(new File(sheetName + ".xlsx")));
		}

		@Override
		public void handleNoNOCOEntities(List<Integer> noNOCOEntities) {
			System.out.println("noNOCOEntities: " + noNOCOEntities);
		}
	}

	/**
	 * Expects ids of the form code-id. The part before the first dash picks the vendor schema, and
	 * the second part is matched against vendor_poi_id. Returns a result set positioned on the
	 * first matching row, which the caller must close, or null if none matched.
	 */
	private static ResultSet findSameVendorPoi(List<String> vendorPoiIds,
			String tag, Connection conn) throws SQLException {
		for (String vendorPoiId : vendorPoiIds) {
			String vendorCode = vendorPoiId.split("-")[0];
			String pvid = vendorPoiId.split("-")[1];

			// For example, id "ab-123" with tag "17Q1" gives schema "ab_na_17q1" and searched id
			// "123".
			String schema = (vendorCode + "_na_" + tag.toLowerCase())
					.toLowerCase();
			String longliveSchema = "na_longlive";

			String sql = "select er.entity_id, rb.title, rb.categories, rb.city, rb.state, rb.actual_street_address_dn, rb.actual_street_address, rb.street_address_dn, rb.street_address, rb.vendor_poi_id"
					+ " from "
					+ schema
					+ ".result_basic rb, "
					+ longliveSchema
					+ ".entity_result er where rb.vendor_poi_id='"
					+ pvid.replace("'", "''")
					+ "' and rb.result_id=er.result_id";

			// Single quotes in the id were doubled above so the literal stays intact.
			ResultSet rs = DBAccess.select(sql, conn, true);

			if (rs.next()) {
				return rs;
			}
			
			rs.close();
		}

		return null;
	}

	/**
	 * Looks up a vendor record by name prefix and city, first in the noco schema for the tag and
	 * then in the noel schema. Returns the result set positioned on the first row, or null when
	 * the poi or its name is null or neither schema matches.
	 */
	public static ResultSet tryFindByNameAddress(Poi poi, String tag,
			Connection conn) throws SQLException {
		if (poi == null || poi.getName() == null) {
			System.out.println("null comes, entityId: " + (poi == null ? null : poi.getEntityId()));
			return null;
		}

		String schema = "noco_na_" + tag;
		String longliveSchema = "na_longlive";

		String nocoSql = buildSql(schema, longliveSchema, poi);

		ResultSet rs = DBAccess.select(nocoSql, conn, true);

		if (rs.next()) {
			return rs;
		}

		rs.close();

		String noelSql = buildSql("noel_na_" + tag, longliveSchema, poi);

		rs = DBAccess.select(noelSql, conn, true);

		if (rs.next()) {
			return rs;
		}

		rs.close();
		return null;
	}

	/**
	 * Builds a query for a case-insensitive substring match on the title within the same city.
	 * Only the first row is returned.
	 */
	private static String buildTitleSqlIgnoreCase(String schema,
			String longliveSchema, Poi poi) {
		String name = poi.getName();
		name = name.replace("'", "''").toLowerCase();
		return "select er.entity_id, rb.title, rb.categories, rb.city, rb.state, rb.actual_street_address_dn, rb.actual_street_address, rb.street_address_dn, rb.street_address"
				+ " from "
				+ schema
				+ ".result_basic rb, "
				+ longliveSchema
				+ ".entity_result er where lower(rb.title) like '%"
				+ name
				+ "%' and rb.city='"
				+ StringUtils.replace(poi.getCity(), "'", "''")
				+ "' and rb.result_id=er.result_id limit 1";
	}

	/**
	 * Matches titles that start with the name's first one or two words, in the same city. For
	 * example, "Joe's Pizza Place" becomes the pattern 'Joe''s Pizza%'.
	 */
	private static String buildSql(String schema, String longliveSchema,
			Poi poi) {
		String name = poi.getName();
		name = name.replace("'", "''");

		// This split collapses runs of spaces, so "A  B" still gives two words.
		String[] parts = StringUtils.split(name, " ");
		if (parts.length == 1) {
			name = parts[0];
		} else {
			name = parts[0] + " " + parts[1];
		}

		return "select er.entity_id, rb.title, rb.categories, rb.city, rb.state, rb.actual_street_address_dn, rb.actual_street_address, rb.street_address_dn, rb.street_address"
				+ " from "
				+ schema
				+ ".result_basic rb, "
				+ longliveSchema
				+ ".entity_result er where rb.title like '"
				+ name
				+ "%' and rb.city='"
				+ StringUtils.replace(poi.getCity(), "'", "''")
				+ "' and rb.result_id=er.result_id limit 1";
	}

	/**
	 * Runs all three checks for region NA with fixed schema names and tag.
	 */
	public static void main(String[] args) throws FileNotFoundException,
			SQLException, IOException {
		SpaceKey region = GlobalNaming.SpaceKey.NA;

		String schemaName = "denali_search_na_16q4_20170406_epl";
		String newSchemaName = "denali_search_na_17q1_20170602_epl";
		String vendorSchemaName = "noco_na_17q1";
		String tag = "17q1";
		ChangedEntitiesOfImportanceCheck.checkChangedEntities(region,
				schemaName, newSchemaName, vendorSchemaName, tag);
	}

}
