/*
 * Built up through setters and addIndicator, and isValid tells whether its required parts are
 * present.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.database.sql.publishmeta.AnalyticSource;

import java.util.LinkedList;
import java.util.List;

/**
 * A report of matrix indicators for a product, region, layer and analytic source.
 */
public class Report {
	/**
	 * Read through getId only; no member of this class assigns it, so it stays 0.
	 */
	private int id;
	private GlobalNaming.ProductKey product;
	private GlobalNaming.SpaceKey region;
	private GlobalNaming.LayerKey layer;
	/**
	 * setSource builds a new AnalyticSource from a key and a name, whereas setBaseSource stores an
	 * instance that the caller built.
	 */
	private AnalyticSource source;
	private String tag;
	private AnalyticSource baseSource;
	private String baseTag;
	private long costInMin;

	/**
	 * Created empty with the object, so addIndicator never meets a null list; getIndicators hands
	 * out this same list, and changes made through it change the report.
	 */
	private List<MatrixIndicator> indicators = new LinkedList<MatrixIndicator>();

	/**
	 * Requires product, region, layer and source and at least one indicator; tag, base fields and
	 * cost are not checked, so a new report stays invalid until an indicator is added.
	 */
	public boolean isValid() {
		return product != null && region != null && layer != null && source != null && indicators != null
				&& indicators.size() > 0;
	}

	public int getId() {
		return id;
	}

	public GlobalNaming.ProductKey getProduct() {
		return product;
	}

	public void setProduct(GlobalNaming.ProductKey product) {
		this.product = product;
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

	public AnalyticSource getSource() {
		return source;
	}

	public void setSource(GlobalNaming.AnalyticSrcKey srcKey, String srcName) {
		this.source = new AnalyticSource(srcKey, srcName);
	}

	public void addIndicator(MatrixIndicator indicator) {
		indicators.add(indicator);
	}

	public List<MatrixIndicator> getIndicators() {
		return indicators;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getCostInMin() {
		return costInMin;
	}

	public void setCostInMin(long costInMin) {
		this.costInMin = costInMin;
	}

	public AnalyticSource getBaseSource() {
		return baseSource;
	}

	public void setBaseSource(AnalyticSource baseSource) {
		this.baseSource = baseSource;
	}

	public String getBaseTag() {
		return baseTag;
	}

	public void setBaseTag(String baseTag) {
		this.baseTag = baseTag;
	}

}
