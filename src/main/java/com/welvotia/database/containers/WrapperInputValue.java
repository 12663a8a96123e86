/*
 * Holds one input value for a wrapper field together with an ordered list of node id to node value
 * pairs. The constructor always starts that list empty; addNodeMapping appends to it, keeping
 * insertion order and duplicates.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Pair;

import java.util.ArrayList;
import java.util.List;

public class WrapperInputValue {
	
	private Integer wrapperFieldId;
	private Integer wrapperFieldInputId;
	private String friendlyName;
	private String inputValue;
	private String changeStatusCode;
	
	// each pair maps a nodeId to its node value
	private List<Pair<Integer, String>> nodeMappings;
	
	
	public WrapperInputValue(Integer wrapperFieldId,
			Integer wrapperFieldInputId, String friendlyName,
			String inputValue, String changeStatusCode) {
		super();
		this.wrapperFieldInputId = wrapperFieldInputId;
		this.friendlyName = friendlyName;
		this.inputValue = inputValue;
		this.changeStatusCode = changeStatusCode;
		this.wrapperFieldId = wrapperFieldId;
		this.nodeMappings = new ArrayList<Pair<Integer,String>>();
	}
	
	/**
	 * Throws NullPointerException if setNodeMappings has replaced the list with null; an
	 * unmodifiable list passed in there would also reject the add.
	 */
	public void addNodeMapping(Integer nodeId, String nodeValue){
		Pair<Integer, String> node = new Pair<Integer, String>(nodeId, nodeValue);
		this.nodeMappings.add(node);
	}
	
	public Integer getWrapperFieldInputId() {
		return wrapperFieldInputId;
	}

	public void setWrapperFieldInputId(Integer wrapperFieldInputId) {
		this.wrapperFieldInputId = wrapperFieldInputId;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getInputValue() {
		return inputValue;
	}

	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public String getChangeStatusCode() {
		return changeStatusCode;
	}

	public void setChangeStatusCode(String changeStatusCode) {
		this.changeStatusCode = changeStatusCode;
	}

	public Integer getWrapperFieldId() {
		return wrapperFieldId;
	}

	public void setWrapperFieldId(Integer wrapperFieldId) {
		this.wrapperFieldId = wrapperFieldId;
	}

	/**
	 * Returns the live list rather than a copy, so additions or removals by the caller change this
	 * object's mappings directly.
	 */
	public List<Pair<Integer, String>> getNodeMappings() {
		return nodeMappings;
	}

	/**
	 * Replaces the list wholesale; later addNodeMapping calls append to the list given here.
	 */
	public void setNodeMappings(List<Pair<Integer, String>> nodeMappings) {
		this.nodeMappings = nodeMappings;
	}

}
