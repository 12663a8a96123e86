/*
 * Bean of a chain id with a label list and an alias list, filled through setters; each getter
 * returns the very list object last set, without copying, and null until one is set.
 */
package com.fenvovel.content.product.model;

import java.util.List;

/**
 * A row of a schema's chain_full_view.
 */
public class ChainView {

	private int chainId;
	private List<String> labelList;
	private List<String> aliasList;

	public int getChainId() {
		return chainId;
	}

	public void setChainId(int chainId) {
		this.chainId = chainId;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}

	public List<String> getAliasList() {
		return aliasList;
	}

	public void setAliasList(List<String> aliasList) {
		this.aliasList = aliasList;
	}
}
