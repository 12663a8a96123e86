/*
 * Holds one tag attached to a result property entry: the entry and tag ids together with the tag's
 * names and its syntax text and id, each set and read through plain accessors with no checks.
 */
package com.welvotia.database.containers;

/**
 * This class is used to hold the tagged children of the result
 *
 */
public class ResultPropsTag {
	
	/**
	 * Only the property entry id is set here; the other ids stay 0 and the strings stay null until
	 * their setters run.
	 */
	public ResultPropsTag(int resultPropsId) {
		this.resultPropsId = resultPropsId;
	}
	public int getResultPropsTagId() {
		return resultPropsTagId;
	}
	public void setResultPropsTagId(int resultPropsTagId) {
		this.resultPropsTagId = resultPropsTagId;
	}
	public int getResultPropsId() {
		return resultPropsId;
	}
	public void setResultPropsId(int resultPropsId) {
		this.resultPropsId = resultPropsId;
	}
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public int getSyntaxId() {
		return syntaxId;
	}
	public void setSyntaxId(int syntaxId) {
		this.syntaxId = syntaxId;
	}
	public String getSyntax() {
		return syntax;
	}
	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	private int resultPropsTagId;
	private int resultPropsId;
	private int tagId;
	private String friendlyName;
	private int syntaxId;
	private String syntax;
	private String tagName;
	
}
