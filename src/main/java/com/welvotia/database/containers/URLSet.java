/*
 * Pairs a namespace string with a set of SiteMapURL entries.
 */
package com.welvotia.database.containers;

import java.util.Set;

public class URLSet {

	private String xlmns;
	private Set<SiteMapURL> urlset;

	public String getXlmns() {
		return xlmns;
	}

	public void setXlmns(String xlmns) {
		this.xlmns = xlmns;
	}

	public URLSet(String xlmns, Set<SiteMapURL> urlset) {
		this.xlmns = xlmns;
		this.setUrlset(urlset);
	}

	public void setUrlset(Set<SiteMapURL> urlset) {
		this.urlset = urlset;
	}

	public Set<SiteMapURL> getUrlset() {
		return urlset;
	}

	/**
	 * Adds into the stored set itself, which is the set the caller passed in. That set must be
	 * non-null and must accept additions.
	 */
	public void addSiteMapUrls(Set<SiteMapURL> urls) {
		this.urlset.addAll(urls);
	}
}
