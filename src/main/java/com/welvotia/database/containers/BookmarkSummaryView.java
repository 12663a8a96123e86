/*
 * Summarises one entity for a bookmarks display and derives a link to it from its facets. The
 * constructor computes the link right away, so facets must be non-null when it runs. Replacing the
 * facets later does not recompute the link unless setEntityLink() is called again.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Location;

import java.util.List;

/** Describes an entity for the purpose of display on the
 *  "my bookmarks" view.
 */
public class BookmarkSummaryView {

	Long entityId;
	List<Facet> facets;
	private boolean isUG;
	private boolean entityIsCrawlable;
	private String entityLink;

	
	public BookmarkSummaryView(Long id,boolean entityIsCrawlable, List<Facet> facets) {
		this.entityId=id;
		this.facets=facets;
		this.entityIsCrawlable=entityIsCrawlable;
		setEntityLink();
	}


	

	/**
	 * builds a link of the form
	 * 	http://www.site.example/title--in--location/e-12345
	 * from the TITLE and LOCATION facets; leaves the link unset if either is missing
	 */
	public void setEntityLink() {
		String url=null;
		LocationFacet lf=null;
		StringValueFacet svf=null;
		String locTypeStr=null;
		String locName=null;
		String locState=null;
		String title=null;
		String isCrawlableStr=null;
		// Later matching facets overwrite the values taken from earlier ones.
		for (Facet f : facets) {
			if (f instanceof LocationFacet) {
				lf = (LocationFacet) f;
				Location loc = lf.value;
				if(loc!=null){
					locName = loc.getName();
					if(loc.getType()!=null){
						// A county, region, state or country reads as "in", and any other non-null
						// type reads as "near"; a null type leaves the connector as it was.
						if (loc.getType().equals(Location.LocationType.COUNTY) ||
								loc.getType().equals(Location.LocationType.REGION) ||
								loc.getType().equals(Location.LocationType.STATE) ||
								loc.getType().equals(Location.LocationType.COUNTRY)){
							locTypeStr="in";
						}else locTypeStr="near";
					}
					locState=loc.getState();
				}
			}
			if (f instanceof StringValueFacet) {
				if (f.getTagName().equals("TITLE")){
					svf = (StringValueFacet) f;
					List<String> lis = svf.getValue();
					if (lis != null && lis.size()>0) {
						title=lis.get(0);
					}
				}
			}
		}
		
		// The path prefix "e" marks a crawlable entity and "ex" one that is not.
		if(entityIsCrawlable)
			isCrawlableStr="e";
		else 
			isCrawlableStr="ex";
		
		// The state only decides whether a link is built; it does not appear in the link.
		if(locTypeStr!=null && locName!=null &&
				title!=null && locState!=null){
			// Example: the title "Jazz Night", a county named "Santa Clara" and the id 12345 give
			// the path jazz-night--in--Santa-Clara/e-12345; only the title is lowercased.
			url="http://www.site.example/"+title.toLowerCase().replaceAll(" ", "-")
					+"--"+locTypeStr+"--"+locName.replaceAll(" ", "-")
							+"/"+isCrawlableStr+"-"+entityId;
		}

		// Without a complete set of parts, the previous entityLink value is kept.
		if(url!=null)setEntityLink(url);
	}




	public Long getEntityId() {
		return entityId;
	}




	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}






	public List<Facet> getFacets() {
		return facets;
	}






	public void setFacets(List<Facet> facets) {
		this.facets = facets;
	}






	public boolean isUG() {
		return isUG;
	}






	public void setUG(boolean isUG) {
		this.isUG = isUG;
	}






	public boolean isEntityIsCrawlable() {
		return entityIsCrawlable;
	}






	public void setEntityIsCrawlable(boolean entityIsCrawlable) {
		this.entityIsCrawlable = entityIsCrawlable;
	}






	public String getEntityLink() {
		return entityLink;
	}






	public void setEntityLink(String entityLink) {
		this.entityLink = entityLink;
	}

}
