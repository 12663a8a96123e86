/*
 * Mutable record of one product's metadata: an id, GlobalNaming keys for product, region, country
 * and layer, and current and previous quarter and schema strings. No setter checks its input, so
 * every field stays null or 0 until it is set, and callers must fill the fields they later read.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;

public class ProductMeta {

	private int id;
	private GlobalNaming.ProductKey product;
	private GlobalNaming.SpaceKey region;
	private GlobalNaming.Country country;
	private GlobalNaming.LayerKey layer;
	/**
	 * The class ties no quarter to a schema; each of the four strings is set and read on its own.
	 */
	private String curQuarter;

	private String preQuarter;
	private String curSchema;
	private String preSchema;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public GlobalNaming.ProductKey getProduct() {
		return product;
	}

	public void setProduct(GlobalNaming.ProductKey product) {
		this.product = product;
	}

	public GlobalNaming.Country getCountry() {
		return country;
	}

	public void setCountry(GlobalNaming.Country country) {
		this.country = country;
	}

	public GlobalNaming.SpaceKey getRegion() {
		return region;
	}

	public void setRegion(GlobalNaming.SpaceKey region) {
		this.region = region;
	}

	public GlobalNaming.LayerKey getLayer() {
		return layer;
	}

	public void setLayer(GlobalNaming.LayerKey layer) {
		this.layer = layer;
	}

	public String getCurSchema() {
		return curSchema;
	}

	public void setCurSchema(String curSchema) {
		this.curSchema = curSchema;
	}

	public String getCurQuarter() {
		return curQuarter;
	}

	public void setCurQuarter(String curQuarter) {
		this.curQuarter = curQuarter;
	}

	public String getPreQuarter() {
		return preQuarter;
	}

	public void setPreQuarter(String preQuarter) {
		this.preQuarter = preQuarter;
	}

	public String getPreSchema() {
		return preSchema;
	}

	public void setPreSchema(String preSchema) {
		this.preSchema = preSchema;
	}
}
