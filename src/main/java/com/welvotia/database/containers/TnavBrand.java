/*
 * Holds one brand row and, at class load, builds three shared lookup maps from brands loaded
 * through DBTnavBrand. Every brand goes into a map from its compiled regex to its brand code and a
 * map from brand code to normalized name. Only active brands go into a second code-to-name map.
 * Each map keeps the order in which the brands were returned, so code iterating the regex map sees
 * the rules in that order. Instances are plain holders, filled field by field or from the current
 * row of a CachedRowSet.
 */
package com.welvotia.database.containers;

import com.welvotia.database.sql.DBTnavBrand;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

/**
 * Corresponds to a brand row loaded through DBTnavBrand
 *
 */
public class TnavBrand {
	
	private static Logger log = Logger.getLogger(TnavBrand.class.getName());
	
	private Integer _brandId;
	private String _brandCode;
	private String _oldBrandCode;
	private String _normalizedName;
	private String _sourceAliases;
	private String _searchAliases;
	private Integer _logoId;
	private String _region;
	private Boolean _isActive;
	private Boolean _isDead;
	private Integer _brandTagId;
	private String _regex;
	private Integer _ruleOrder;
	
	/**
	 * Public, static and mutable, filled once in the static block. Pattern keys compare by
	 * identity, so two brands with identical regex text remain separate entries.
	 */
	public static LinkedHashMap<Pattern,String> BRAND_REGEX_BRAND_CODE_MAP = new LinkedHashMap<Pattern,String>();
	/**
	 * A later brand with the same code replaces the earlier name but keeps the first insertion
	 * position.
	 */
	public static LinkedHashMap<String,String> BRAND_CODE_BRAND_NAME_MAP = new LinkedHashMap<String,String>();
	/**
	 * Same shape as the map above, limited to the brands DBTnavBrand returns as active.
	 */
	public static LinkedHashMap<String,String> RENAMING_BRAND_CODE_BRAND_NAME_MAP = new LinkedHashMap<String,String>();
	
	static {
		// Runs once, when the class is first initialized, so the maps reflect the data at that
		// moment and nothing here refreshes them. An exception thrown here makes class
		// initialization fail.
		Collection<TnavBrand> allBrands = DBTnavBrand.getAllTnavBrands();
		
		for (TnavBrand brand : allBrands) {
			BRAND_REGEX_BRAND_CODE_MAP.put(Pattern.compile(brand.getRegex()),brand.getBrandCode());
			BRAND_CODE_BRAND_NAME_MAP.put(brand.getBrandCode(),brand.getNormalizedName());
		}
		
		Collection<TnavBrand> allActiveBrands = DBTnavBrand.getAllActiveTnavBrands();
		
		for (TnavBrand brand : allActiveBrands) {
			RENAMING_BRAND_CODE_BRAND_NAME_MAP.put(brand.getBrandCode(),brand.getNormalizedName());
		}
	}
	
	/**
	 * Stores each argument as given, with no checks.
	 */
	public TnavBrand(Integer brandId, String brandCode, String oldBrandCode, String normalizedName, String sourceAliases, String searchAliases, Integer logoId, String region, Boolean isActive, Boolean isDead, Integer brandTagId, String regex, Integer ruleOrder) {
		_brandId = brandId;
		_brandCode = brandCode;
		_oldBrandCode = oldBrandCode; 
		_normalizedName = normalizedName; 
		_sourceAliases = sourceAliases; 
		_searchAliases = searchAliases; 
		_logoId = logoId; 
		_region = region; 
		_isActive = isActive; 
		_isDead = isDead; 
		_brandTagId = brandTagId; 
		_regex = regex; 
		_ruleOrder = ruleOrder;
	}
	
	/**
	 * Reads the row the cursor is currently on. getInt and getBoolean return 0 and false for SQL
	 * NULL, so a NULL logo_id or rule_order becomes 0, not null. An SQLException is logged rather
	 * than thrown, so fields from the failing column onward stay null.
	 */
	public TnavBrand(CachedRowSet crs) {
		try {
			_brandId = crs.getInt("brand_id");
			_brandCode = crs.getString("brand_code");
			_oldBrandCode = crs.getString("old_brand_code");
			_normalizedName = crs.getString("normalized_name");
			_sourceAliases = crs.getString("source_aliases");
			_searchAliases = crs.getString("search_aliases");
			_logoId = crs.getInt("logo_id");
			_region = crs.getString("region");
			_isActive = crs.getBoolean("is_active");
			_isDead = crs.getBoolean("is_dead");
			_brandTagId = crs.getInt("brand_tag_id");
			_regex = crs.getString("regex");
			_ruleOrder = crs.getInt("rule_order");
		} catch (SQLException e) {
			log.error("encountered error while populating TnavBrand from CachedRowSet object: " + e.getMessage(), e);
		}
	}
	
	public Integer getBrandId() {
		return _brandId;
	}
	
	public String getBrandCode() {
		return _brandCode;
	}
		
	public String getOldBrandCode() {
		return _oldBrandCode;
	}
	
	public String getNormalizedName() {
		return _normalizedName;
	}
	
	public String getSourceAliases() {
		return _sourceAliases;
	}
	
	public String getSearchAliases() {
		return _searchAliases;
	}

	public Integer getLogoId() {
		return _logoId;
	}
	
	public String getRegion() {
		return _region;
	}
	
	public Boolean getIsActive() {
		return _isActive;
	}

	public Boolean getIsDead() {
		return _isDead;
	}
	
	public Integer getBrandTagId() {
		return _brandTagId;
	}
	
	public String getRegex() {
		return _regex;
	}
	
	public Integer getRuleOrder() {
		return _ruleOrder;
	}

	public void setBrandId(Integer brandId) {
		_brandId = brandId;
	}
	
	public void setBrandCode(String brandCode) {
		_brandCode = brandCode;
	}
		
	public void setOldBrandCode(String oldBrandCode) {
		_oldBrandCode = oldBrandCode;
	}
	
	public void setNormalizedName(String normalizedName) {
		_normalizedName = normalizedName;
	}
	
	public void setSourceAliases(String sourceAliases) {
		_sourceAliases = sourceAliases;
	}
	
	public void setSearchAliases(String searchAliases) {
		_searchAliases = searchAliases;
	}

	public void setLogoId(Integer logoId) {
		_logoId = logoId;
	}
	
	public void setRegion(String region) {
		_region = region;
	}
	
	public void setIsActive(Boolean isActive) {
		_isActive = isActive;
	}

	public void setIsDead(Boolean isDead) {
		_isDead = isDead;
	}
	
	public void setBrandTagId(Integer brandTagId) {
		_brandTagId = brandTagId;
	}
	
	public void setRegex(String regex) {
		_regex = regex;
	}
	
	public void setRuleOrder(Integer ruleOrder) {
		_ruleOrder = ruleOrder;
	}

}
