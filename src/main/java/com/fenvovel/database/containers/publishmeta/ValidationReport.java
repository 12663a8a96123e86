/*
 * Holds one validation run for a region, layer, analytic source and tag, with its cost in minutes,
 * a list of named numeric logs and a list of DataIntegrity records. A static map shared by every
 * instance ties check names to worksheet numbers.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.sql.publishmeta.AnalyticSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValidationReport {
	/**
	 * Read through getId only; no member of this class assigns it.
	 */
	private int id;
	private GlobalNaming.SpaceKey region;
	private AnalyticSource source;
	private GlobalNaming.LayerKey layer;
	private String tag;
	private long costInMin;
	/**
	 * Static and filled once by the initializer below; getValidationWokrsheetMap returns this same
	 * map, so a change made through it is seen by every report.
	 */
	static Map<String, Integer> validationWorksheetMap = new HashMap<String, Integer>();

	/**
	 * Each log pairs an outer string key with an inner name and Double value; entries keep the
	 * order they were added in.
	 */
	private ArrayList<AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<String, Double>>> logs = new ArrayList<AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<String, Double>>>();
	private ArrayList<DataIntegrity> dataIntegritylogs = new ArrayList<DataIntegrity>();
	private boolean uniqueIdCheck;
	private boolean persistentIdCheck;

	static {
		// Five check names share three numbers: both UniqueId names map to 1, both PersistentId
		// names map to 2, and SplitLink_Address maps to 3.
		validationWorksheetMap.put("UniqueId_Address", 1);
		validationWorksheetMap.put("UniqueId_Admin_Center", 1);
		validationWorksheetMap.put("PersistentId_Address", 2);
		validationWorksheetMap.put("PersistentId_Admin_Center", 2);
		validationWorksheetMap.put("SplitLink_Address", 3);

	}

	/**
	 * Only the region is checked; a report with no source and no logs still counts as valid.
	 */
	public boolean isValid() {
		return region != null;
	}

	public int getId() {
		return id;
	}

	public GlobalNaming.SpaceKey getRegion() {
		return region;
	}

	public GlobalNaming.LayerKey getLayer() {
		return layer;
	}

	public void setLayer(GlobalNaming.LayerKey layer) {
		this.layer = layer;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setRegion(GlobalNaming.SpaceKey region) {
		this.region = region;
	}

	public AnalyticSource getSource() {
		return source;
	}

	public void setSource(GlobalNaming.AnalyticSrcKey srcKey, String srcName) {
		this.source = new AnalyticSource(srcKey, srcName);
	}

	public long getCostInMin() {
		return costInMin;
	}

	public void setCostInMin(long costInMin) {
		this.costInMin = costInMin;
	}

	public void addLogs(AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<String, Double>> log) {
		this.logs.add(log);
	}

	public ArrayList<AbstractMap.SimpleEntry<String, AbstractMap.SimpleEntry<String, Double>>> getLogs() {
		return logs;
	}

	public void addDataIntegrityLogs(DataIntegrity log) {
		this.dataIntegritylogs.add(log);
	}

	public ArrayList<DataIntegrity> getDataIntegrityLogs() {
		return dataIntegritylogs;
	}

	public static Map<String, Integer> getValidationWokrsheetMap() {
		return validationWorksheetMap;
	}

}
