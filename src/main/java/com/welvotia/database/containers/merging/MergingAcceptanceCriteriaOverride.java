/*
 * Carries one override of the merge acceptance criteria: eleven per-dimension thresholds, a flag
 * saying whether a merge should happen, and the row id. Every value is boxed, so any of them may
 * be null, and code that unboxes one must check it first. All thresholds and the flag can be
 * changed after construction, but only the constructor sets the id. loadAllFromDB hands the whole
 * read to DBMergingAcceptanceCriteriaOverride and returns its list directly.
 */
package com.welvotia.database.containers.merging;

import com.welvotia.database.sql.merging.DBMergingAcceptanceCriteriaOverride;

import java.util.List;

public class MergingAcceptanceCriteriaOverride {
	
	/**
	 * Threshold for the title dimension; each of the ten fields that follow holds the threshold
	 * for one further dimension, in the same order the constructor takes them.
	 */
	private Double _titleDimensionThreshold;
	private Double _addressDimensionThreshold;
	private Double _categoryDimensionThreshold;
	private Double _datetimeDimensionThreshold;
	private Double _timesensitiveDimensionThreshold;
	private Double _latlonDimensionThreshold;
	private Double _luceneDimensionThreshold;
	private Double _phonenumberDimensionThreshold;
	private Double _brandcodeDimensionThreshold;
	private Double _vendorpoiidDimensionThreshold;
	private Double _containmentDimensionThreshold;
	/**
	 * A boxed Boolean, so it can be null as well as true or false; testing a null value in a
	 * condition throws NullPointerException on unboxing.
	 */
	private Boolean _shouldMerge;
	/**
	 * Set only by the constructor; there is no setter, so an override keeps its id for its whole
	 * life.
	 */
	private Integer _id;

	/**
	 * All eleven thresholds share the type Double, so the compiler cannot catch two arguments
	 * given in swapped order. The order must match the field list, with shouldMerge and id last;
	 * for example, the seventh argument becomes the lucene threshold.
	 */
	public MergingAcceptanceCriteriaOverride(
			Double titleDimensionThreshold,
			Double addressDimensionThreshold,
			Double categoryDimensionThreshold,
			Double datetimeDimensionThreshold,
			Double timesensitiveDimensionThreshold,
			Double latlonDimensionThreshold,
			Double luceneDimensionThreshold,
			Double phonenumberDimensionThreshold,
			Double brandcodeDimensionThreshold,
			Double vendorpoiidDimensionThreshold,
			Double containmentDimensionThreshold,
			Boolean shouldMerge,
			Integer id
			) {

		_titleDimensionThreshold = titleDimensionThreshold;
		_addressDimensionThreshold = addressDimensionThreshold;
		_categoryDimensionThreshold = categoryDimensionThreshold;
		_datetimeDimensionThreshold = datetimeDimensionThreshold;
		_timesensitiveDimensionThreshold = timesensitiveDimensionThreshold;
		_latlonDimensionThreshold = latlonDimensionThreshold;
		_luceneDimensionThreshold = luceneDimensionThreshold;
		_phonenumberDimensionThreshold = phonenumberDimensionThreshold;
		_brandcodeDimensionThreshold = brandcodeDimensionThreshold;
		_vendorpoiidDimensionThreshold = vendorpoiidDimensionThreshold;
		_containmentDimensionThreshold = containmentDimensionThreshold;
		_shouldMerge = shouldMerge;
		_id = id;
	}

	/**
	 * Getters return the stored boxed values as they are, including null for any threshold that
	 * was given as null.
	 */
	public Double getTitleDimensionThreshold() { return _titleDimensionThreshold; }
	public Double getAddressDimensionThreshold() { return _addressDimensionThreshold; }
	public Double getCategoryDimensionThreshold() { return _categoryDimensionThreshold; }
	public Double getDatetimeDimensionThreshold() { return _datetimeDimensionThreshold; }
	public Double getTimesensitiveDimensionThreshold() { return _timesensitiveDimensionThreshold; }
	public Double getLatlonDimensionThreshold() { return _latlonDimensionThreshold; }
	public Double getLuceneDimensionThreshold() { return _luceneDimensionThreshold; }
	public Double getPhonenumberDimensionThreshold() { return _phonenumberDimensionThreshold; }
	public Double getBrandcodeDimensionThreshold() { return _brandcodeDimensionThreshold; }
	public Double getVendorpoiidDimensionThreshold() { return _vendorpoiidDimensionThreshold; }
	public Double getContainmentDimensionThreshold() { return _containmentDimensionThreshold; }
	public Boolean getShouldMerge() { return _shouldMerge; }
	public Integer getId() { return _id; }

	/**
	 * Each setter replaces one threshold in place, and the change is seen by every holder of this
	 * same object.
	 */
	public void setTitleDimensionThreshold(Double titleDimensionThreshold) { _titleDimensionThreshold = titleDimensionThreshold; }
	public void setAddressDimensionThreshold(Double addressDimensionThreshold) { _addressDimensionThreshold = addressDimensionThreshold; }
	public void setCategoryDimensionThreshold(Double categoryDimensionThreshold) { _categoryDimensionThreshold = categoryDimensionThreshold; }
	public void setDatetimeDimensionThreshold(Double datetimeDimensionThreshold) { _datetimeDimensionThreshold = datetimeDimensionThreshold; }
	public void setTimesensitiveDimensionThreshold(Double timesensitiveDimensionThreshold) { _timesensitiveDimensionThreshold = timesensitiveDimensionThreshold; }
	public void setLatlonDimensionThreshold(Double latlonDimensionThreshold) { _latlonDimensionThreshold = latlonDimensionThreshold; }
	public void setLuceneDimensionThreshold(Double luceneDimensionThreshold) { _luceneDimensionThreshold = luceneDimensionThreshold; }
	public void setPhonenumberDimensionThreshold(Double phonenumberDimensionThreshold) { _phonenumberDimensionThreshold = phonenumberDimensionThreshold; }
	public void setBrandcodeDimensionThreshold(Double brandcodeDimensionThreshold) { _brandcodeDimensionThreshold = brandcodeDimensionThreshold; }
	public void setVendorpoiidDimensionThreshold(Double vendorpoiidDimensionThreshold) { _vendorpoiidDimensionThreshold = vendorpoiidDimensionThreshold; }
	public void setContainmentDimensionThreshold(Double containmentDimensionThreshold) { _containmentDimensionThreshold = containmentDimensionThreshold; }
	public void setShouldMerge(Boolean shouldMerge) { _shouldMerge = shouldMerge; }

	public static List<MergingAcceptanceCriteriaOverride> loadAllFromDB() {
		return DBMergingAcceptanceCriteriaOverride.loadAllFromDB();
	}
}
