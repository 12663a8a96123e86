package com.welvotia.database.containers;

/**
 * One url entry of a sitemap: its address, change frequency and priority.
 */
public class SiteMapURL {

	private String	loc;
	private String	changefreq;
	private float	priority;

	public SiteMapURL(String loc, String changefreq, float priority) {
		this.loc = loc;
		this.changefreq = changefreq;
		this.priority = priority;
	}

	public String getLoc() {
		return loc;
	}
}
