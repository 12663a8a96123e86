package com.fenvovel.content.product.model;

/**
 * The fields of a product POI and its parts, with the class of their values. Fields stored under
 * a metadata_dictionary_id in the product schema (place_address, place_attributes, rich
 * attributes, hot_entity) carry that id.
 */
public enum EntityField {
	poiId(null, Integer.class),
	ppid(null, String.class),
	vendorPoiId("1", String.class),
	vendorCode(null, String.class),
	spaceId(null, String.class),
	changeFlag(null, ChangeFlag.class),
	country(null, String.class),
	airportCode(null, String.class),
	brandIcon("13", ValueSourceTriple[].class),
	dis_door("20", String.class),
	dis_street("21", LangTriple[].class),
	nav_door("22", String.class),
	nav_street("23", LangTriple[].class),
	city("24", LangTriple[].class),
	state("25", LangTriple[].class),
	nationalImportance("40", String.class),
	stateImportance("41", String.class),
	cityImportance("42", String.class),
	fax(null, ValueSourceTriple[].class),
	encodePhone(null, ValueSourceTriple[].class),
	email(null, ValueSourceTriple[].class),
	webUrl(null, ValueSourceTriple[].class),
	parentPoiId_gather(null, Relation[].class),
	childPoiId_gather(null, Relation[].class),
	associate_type(null, String.class),
	catIds(null, int[].class),
	vendorCatId(null, String.class),
	brand_gather(null, Brand[].class),
	brand_orig(null, LangTriple.class),
	brand_tran(null, LangTriple.class),
	metaDictId(null, String.class),
	chain_gather(null, Chain[].class),
	chain_id(null, String.class),
	chain_name(null, LangTriple.class),
	address_gather(null, Address.class),
	lat(null, Double.class),
	lon(null, Double.class);

	private final String dictId;
	private final Class<?> classOfValue;

	private EntityField(String metaDictId, Class<?> classOfValue) {
		this.dictId = metaDictId;
		this.classOfValue = classOfValue;
	}

	public String getMetaDictId() {
		return dictId;
	}

	public Class<?> getClassOfValue() {
		return classOfValue;
	}

	/**
	 * The field stored under the meta dictionary id, or null.
	 */
	public static EntityField get(String metaDictId) {
		for (EntityField field : values()) {
			if (field.dictId != null && field.dictId.equals(metaDictId))
				return field;
		}
		return null;
	}
}
