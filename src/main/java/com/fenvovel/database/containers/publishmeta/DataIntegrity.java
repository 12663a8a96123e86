/*
 * Holds one integrity check: an id and an indicator, the values taken from each of two databases,
 * and an error flag. The setters keep the caller's lists by reference, so later edits to those
 * lists show through the getters and toString.
 */
package com.fenvovel.database.containers.publishmeta;

import java.util.ArrayList;

public class DataIntegrity {
	long uniDb_id;
	String indicator;
	ArrayList<Object> uniDB_values;
	ArrayList<Object> pipelineDB_values;
	/**
	 * Starts false and changes only through setStatus; getStatus returns it as stored.
	 */
	boolean error = false;

	public long getUniDb_id() {
		return uniDb_id;
	}

	public void setUniDb_id(long uniDb_id) {
		this.uniDb_id = uniDb_id;
	}

	public String getIndicator() {
		return indicator;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public ArrayList<Object> getUniDB_values() {
		return uniDB_values;
	}

	public void setUniDB_values(ArrayList<Object> array) {
		this.uniDB_values = array;
	}

	public ArrayList<Object> getPipelineDB_values() {
		return pipelineDB_values;
	}

	public void setPipelineDB_values(ArrayList<Object> pipelineDB_values) {
		this.pipelineDB_values = pipelineDB_values;
	}

	public void setStatus(boolean stat) {
		this.error = stat;
	}
	public boolean getStatus() {
		return this.error;
	}
	
	@Override
	public String toString() {
		// The lists print through ArrayList's own toString, and unset fields print as null or 0.
		return "DataIntegrity [uniDb_id=" + uniDb_id + ", indicator=" + indicator + ", uniDB_values=" + uniDB_values
				+ ", pipelineDB_values=" + pipelineDB_values + ", error=" + error + "]";
	}
	
}
