package com.welvotia.database.containers;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** A catalog entry is a facet and every source that is known
 * to provide information for that facet.
 */
public class CatalogEntry implements Serializable{
	
	private static final long serialVersionUID = -9213023492131075772L;

	/** one particular attribute value that has known sources */
	public Facet facet;
	
	/** all the sources at which the particular facet in the Facet field can be found */
	public Set<Source> source; 
	
	/**
	 * None of the constructors set count, so it starts null.
	 */
	public Integer count;
	
	/** used to construct a facet that comes from multiple sources */
	public CatalogEntry(Facet facet, Set<Source> source) {
		this.facet = facet;
		this.source = source;
	}
	
	/**
	 * Each convenience constructor starts a new HashSet holding exactly one Source.
	 */
	public CatalogEntry(Facet facet, String sourceUrl, String callToActionUrl) {
		this.facet = facet;
		this.source = new HashSet<Source>();
		this.source.add(new Source(sourceUrl, callToActionUrl));
	}

	public CatalogEntry(Facet facet, int sourceId) {
		this.facet = facet;
		this.source = new HashSet<Source>();
		this.source.add(new Source(Integer.valueOf(sourceId)));
	}
	
	
	public Set<Source> getSource() {
		return source;
	}
	
	public Facet getFacet() {
		return facet;
	}
}
