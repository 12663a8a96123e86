/*
 * Wraps a Venue as a Facet of type VENUE and turns it into database cells and XML.
 * insertResultFacetData maps the venue's six scalar fields to columns of result_facets, and both
 * insertResultMetadata and updateResultMetadata return that cell list. XML comes from two paths:
 * the nested VenueConverter, registered through the class annotation, writes venueId, name and
 * entityId, while toXML builds a string that also carries the three entity location fields.
 * Equality and hashing rest entirely on the wrapped Venue.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collection;

@XStreamConverter(VenueFacet.VenueConverter.class)
@XStreamAlias("VenueFacet")
public class VenueFacet extends Facet {
	private static final long serialVersionUID = 5724492956441488834L;
	private static final FacetType FT = FacetType.VENUE; 

	public Venue value;

	protected VenueFacet(String schema, String name) {
		super(schema, name);
	}

	public VenueFacet(String tagSchema, String tagName, Venue venue) {
		super(tagSchema, tagName);
		this.value = venue;
	}

	public Venue getValue() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "tagName: " + getTagName() + " :: venue:"
				+ (this.value != null ? value.toString() : "");
	}

	@Override
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultFacetData(resultId);
	}

	@Override
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		// The isLiveQuery flag is passed on, but the insert path ignores it, so an update yields
		// the same six cells as an insert.
		return insertResultMetadata(resultId, isLiveQuery);
	}

	/**
	 * value must be non-null, since every getter call dereferences it. Cells are added in a fixed
	 * order: id, name, entity id, loc name, loc state, loc type.
	 */
	@Override
	public Collection<DBCell> insertResultFacetData(Integer resultId){
		DBCell idCell = new DBCell("result_facets", "venue_id", this.value.getVenueId());
		DBCell nameCell = new DBCell("result_facets", "venue_name", this.value.getName());
		DBCell entityIdCell = new DBCell("result_facets", "venue_entity_id", this.value.getEntityId());
		DBCell entityLocNameCell = new DBCell("result_facets", "venue_entity_loc_name", this.value.getEntityLocName());
		DBCell entityLocStateCell = new DBCell("result_facets", "venue_entity_loc_state", this.value.getEntityLocState());
		DBCell entityLocTypeCell = new DBCell("result_facets", "venue_entity_loc_type", this.value.getEntityLocType());
		
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		retval.add(idCell);
		retval.add(nameCell);
		retval.add(entityIdCell);
		retval.add(entityLocNameCell);
		retval.add(entityLocStateCell);
		retval.add(entityLocTypeCell);
		
		return retval;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public FacetType getFT() {
		return FT;
	}
	
	/**
	 * Any exception counts as not equal: a non-VenueFacet obj fails the cast, and a null obj or a
	 * null this.value throws on the dereference, both giving false. Venue keeps Object.equals, so
	 * two facets match only when they hold the same Venue instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		try {
			VenueFacet pf = (VenueFacet) obj;
			if (!this.value.equals(pf.value))
				return false;

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static class VenueConverter implements Converter {

		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			VenueFacet lf = (VenueFacet) object;

			Venue venue = lf.value;

			writer.addAttribute("name", "VENUE");

			writer.startNode("venue");
			// write the venue info
			writer.startNode("venueId");
			// String.valueOf turns a null Integer or Long into the text null rather than leaving
			// the node empty.
			writer.setValue(String.valueOf(venue.venueId));
			writer.endNode();
			writer.startNode("name");
			writer.setValue(String.valueOf(venue.name));
			writer.endNode();
			writer.startNode("entityId");
			writer.setValue(String.valueOf(venue.entityId));
			writer.endNode();
			writer.endNode(); // of venue

		}

		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
		 */
		@SuppressWarnings("unchecked")
		public boolean canConvert(Class type) {
			// Matches the exact class only, so a subclass of VenueFacet is not handled by this
			// converter.
			return type == VenueFacet.class;
		}
	}

	@Override
	public String toXML() {
		Venue vf = getValue();
		// Null ids are concatenated as the text null; the string fields go through
		// StringManip.HTMLEncode before being placed between tags.
		String txt = "<VenueFacet name=\"VENUE\"><venue><venueId>" + vf.getVenueId() + "</venueId>"
			+ "<name>" + StringManip.HTMLEncode(vf.getName()) + "</name>" + "<entityId>"
			+ vf.getEntityId() + "</entityId>" + "<entityLocName>"
			+ StringManip.HTMLEncode(vf.getEntityLocName())
			+ "</entityLocName>"
			+ "<entityLocType>" + StringManip.HTMLEncode(vf.getEntityLocType()) + "</entityLocType>"
			+ "<entityLocState>" + StringManip.HTMLEncode(vf.getEntityLocState())
			+ "</entityLocState></venue></VenueFacet>";

		return txt;
	}
}
