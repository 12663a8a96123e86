package com.welvotia.database.containers;

import java.io.Serializable;

/**
 * A link to a page on a social media site. SocialMediaLinkFacet marshals the fields.
 */
public class SocialMediaLink implements Serializable {

	private static final long serialVersionUID = -3371842176405390264L;

	public enum Type { FACEBOOK, TWITTER }

	private Type	type;
	private String	url;

	public SocialMediaLink(Type type, String url) {
		this.type = type;
		this.url = url;
	}

	public Type getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
