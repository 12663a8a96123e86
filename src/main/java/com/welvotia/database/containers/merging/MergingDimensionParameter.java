/*
 * Holds one merging dimension's id, name, description, acceptance threshold and weight. There are
 * no setters, so the values are fixed at construction, and loadAllFromDB returns the list built by
 * DBMergingDimensionParameter.
 */
package com.welvotia.database.containers.merging;

import com.welvotia.database.sql.merging.DBMergingDimensionParameter;

import java.util.List;

public class MergingDimensionParameter {
	
	private Integer _id;
	private String _name;
	private String _description;
	/**
	 * This field and _weight are boxed Doubles and may be null; unboxing either without a check
	 * throws NullPointerException.
	 */
	private Double _acceptanceThreshold;
	private Double _weight;

	public MergingDimensionParameter(
			Integer id,
			String name,
			String description,
			Double acceptanceThreshold,
			Double weight
			) {

		_id = id;
		_name = name;
		_description = description;
		_acceptanceThreshold = acceptanceThreshold;
		_weight = weight;
	}

	public Integer getId() { return _id; }
	public String getName() { return _name; }
	public String getDescription() { return _description; }
	public Double getAcceptanceThreshold() { return _acceptanceThreshold; }
	public Double getWeight() { return _weight; }

	public static List<MergingDimensionParameter> loadAllFromDB() {
		return DBMergingDimensionParameter.loadAllFromDB();
	}
}
