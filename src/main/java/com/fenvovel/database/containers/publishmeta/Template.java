/*
 * Holds a named set of matrix indicators for a product, region, analytic source key and layer.
 * toMd5 reduces the indicator set to a hash that does not depend on the order in which indicators
 * were added.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;
import com.fenvovel.content.group.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Template {
	int id;
	String name;

	private GlobalNaming.ProductKey product;
	private GlobalNaming.SpaceKey region;
	private GlobalNaming.AnalyticSrcKey source;
	private GlobalNaming.LayerKey layer;
	/**
	 * Package access and created empty; getIndicators returns this list itself, not a copy.
	 */
	List<MatrixIndicator> indicators = new ArrayList<MatrixIndicator>();

	/**
	 * Needs source, layer and at least one indicator; product, region, id and name may stay unset.
	 */
	public boolean isValid() {
		return source != null && layer != null && indicators != null && indicators.size() > 0;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public GlobalNaming.AnalyticSrcKey getSource() {
		return source;
	}

	public void setSource(GlobalNaming.AnalyticSrcKey source) {
		this.source = source;
	}

	public GlobalNaming.LayerKey getLayer() {
		return layer;
	}

	public void setLayer(GlobalNaming.LayerKey layer) {
		this.layer = layer;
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

	public List<MatrixIndicator> getIndicators() {
		return indicators;
	}

	public void addIndicator(MatrixIndicator indicator) {
		this.indicators.add(indicator);
	}

	@Override
	public String toString() {
		// Prints id, name and product on their own lines, then one line per indicator; region,
		// source and layer are left out.
		StringBuilder builder = new StringBuilder();

		builder.append("id: ").append(id).append("\n");
		builder.append("name: ").append(name).append("\n");
		builder.append("product: ").append(product).append("\n");

		for (MatrixIndicator i : indicators) {
			builder.append(i).append("\n");
		}

		return builder.toString();
	}

	public String toMd5() {
		// Sorting first makes the hash independent of insertion order, e.g. indicators added as B,
		// A hash the same as A, B; the stored list itself is reordered, so getIndicators and
		// toString see it sorted afterwards.
		Collections.sort(indicators);
		StringBuilder builder = new StringBuilder();

		for (MatrixIndicator i : indicators) {
			builder.append(i);
		}

		// The string forms were joined with no separator; the hash text is lowercased before it is
		// returned.
		return MD5.md5HashToCharacters(builder.toString()).toLowerCase();
	}
}
