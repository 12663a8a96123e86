/*
 * Mutable record of one publish run: the product and index type, the database with its current and
 * base schemas, the app, layer, vendor and layer schema version, the publish time, a path and a
 * required-space count. The fields have package access, so classes in this package can read or
 * change them without going through the accessors.
 */
package com.fenvovel.database.containers.publishmeta;

import java.sql.Date;

public class PublishMeta {
	int id;
	int product_id;
	/**
	 * Null until setIndex_type is called; only rollup or delta can be stored.
	 */
	IndexType index_type;
	String db;
	String current_db_schema;
	String base_db_schema;
	String app_id;
	String layer_id;
	String data_vendor;
	String layer_schema_version;
	/**
	 * This is java.sql.Date, so setPublish_time accepts that subclass and not a plain
	 * java.util.Date.
	 */
	Date publish_time;
	String index_tempo_path;
	/**
	 * An int with no stated unit; it stays 0 until setSpaceRequired is called.
	 */
	int spaceRequired;

	public boolean valid() {
		return true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public IndexType getIndex_type() {
		return index_type;
	}

	public void setIndex_type(IndexType index_type) {
		this.index_type = index_type;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getCurrent_db_schema() {
		return current_db_schema;
	}

	public void setCurrent_db_schema(String current_db_schema) {
		this.current_db_schema = current_db_schema;
	}

	public String getBase_db_schema() {
		return base_db_schema;
	}

	public void setBase_db_schema(String base_db_schema) {
		this.base_db_schema = base_db_schema;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getLayer_id() {
		return layer_id;
	}

	public void setLayer_id(String layer_id) {
		this.layer_id = layer_id;
	}

	public String getData_vendor() {
		return data_vendor;
	}

	public void setData_vendor(String data_vendor) {
		this.data_vendor = data_vendor;
	}

	public String getLayer_schema_version() {
		return layer_schema_version;
	}

	public void setLayer_schema_version(String layer_schema_version) {
		this.layer_schema_version = layer_schema_version;
	}

	public Date getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(Date publish_time) {
		this.publish_time = publish_time;
	}

	public String getIndex_tempo_path() {
		return index_tempo_path;
	}

	public void setIndex_tempo_path(String index_tempo_path) {
		this.index_tempo_path = index_tempo_path;
	}

	public int getSpaceRequired() {
		return spaceRequired;
	}

	public void setSpaceRequired(int spaceRequired) {
		this.spaceRequired = spaceRequired;
	}

}
