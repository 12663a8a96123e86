/*
 * Holds a Location as a facet value and produces three forms of it: database cells for
 * result_facets, XStream XML through the nested converter, and a hand-built XML string from toXML.
 * Equality and hashing look only at the location, not at the tag name or schema. Both metadata
 * methods end in insertResultFacetData, so they yield the same ten cells. toString,
 * insertResultFacetData and toXML dereference value and need it to be non-null.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.welvotia.util.containers.Location;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collection;

@XStreamConverter(LocationFacet.LocationConverter.class)
@XStreamAlias("LocationFacet")
public class LocationFacet extends Facet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Public and used by hashCode, so changing it while the facet is in a hash set or is a map key
	 * loses the entry.
	 */
	public Location value;

	private final static FacetType FT = FacetType.LOCATION;

	public Location getValue() {
		return value;
	}

	@Override
	public FacetType getFT() {
		return FT;
	}

	@Override
	public String toString() {
		return "tagName: " + getTagName() + " :: location:"
				+ value.toString();
	}

	/**
	 * A non-LocationFacet argument fails the cast and returns false. A null argument makes
	 * lf.value throw, which is caught and returns false. Facets with different tag names but equal
	 * locations compare equal.
	 */
	public boolean equals(Object obj) {
		if (this==obj) return true;
		try {
			LocationFacet lf = (LocationFacet)obj;
			if (value == null) {
				if (lf.value == null) return true;
				else return false;
			}
			return value.equals(lf.value);
		}
		catch (Exception e) {return false;}
		
	}
	
	public LocationFacet(String  tagSchema, String tagName, Location l) {
		super(tagSchema, tagName);
		value = l;
	}

	@Override
	public Collection<DBCell> insertResultMetadata(
			Integer resultId, boolean isLiveQuery) {
		// Metadata and facet data come out as the same cells.
		return insertResultFacetData(resultId);
	}

	@Override
	public Collection<DBCell> updateResultMetadata(
			Integer resultId, boolean isLiveQuery) {
		// An update produces exactly the cells an insert would.
		return insertResultMetadata(resultId, isLiveQuery);
	}

	@Override
	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		// Each cell targets result_facets under the tag name plus a suffix, e.g. the tag name LOC1
		// with the suffix _city gives LOC1_city.
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		
		retval.add(new DBCell("result_facets", getTagName()  + "_addr1",value.getAddressLine1()));
		retval.add(new DBCell("result_facets",getTagName()  + "_city",value.getCity()));
		retval.add(new DBCell("result_facets", getTagName()  + "_state",value.getState()));
		retval.add(new DBCell("result_facets", getTagName()  + "_zip",value.getZipcode()));
        retval.add(new DBCell("result_facets", getTagName()  + "_county_id", value.getCountyId()));
		// Latitude, longitude, location id and resolver are turned into strings, and a null stays
		// null.
		retval.add(new DBCell("result_facets", getTagName()  + "_lat",value.getLatitude() == null ? null
				: value.getLatitude().toString()));
		retval.add(new DBCell("result_facets", getTagName()  + "_lon",value.getLongitude() == null ? null
				: value.getLongitude().toString()));
		retval.add(new DBCell("result_facets", getTagName()  + "_locationId",value.getLocationId() == null ? null
				: value.getLocationId().toString()));
		retval.add(new DBCell("result_facets", getTagName()  + "_resolver",value.getResolver() == null ? null
				: value.getResolver().toString()));	
		// Precision is stored as the integer from getLocationTypeInt, not as a string.
		retval.add(new DBCell("result_facets",getTagName()  + "_precision",Integer.valueOf(Location.LocationType.getLocationTypeInt(value.getPrecision()))));
		
		

		return retval;
	}

	@Override
	public int hashCode() {
		// Uses 0 for a null location, which matches equals treating two null values as equal.
		return (value == null) ? 0 : value.hashCode();
	}
	
	
	public static class LocationConverter implements Converter{
		
		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
					MarshallingContext context) {
			LocationFacet lf = (LocationFacet)object;
			
			// Unlike toXML, this writes the facet's real tag name as the name attribute.
			writer.addAttribute("name",lf.getTagName());
			
			writer.startNode("Location");
			// Leaves the Location body to whatever converter XStream has registered for it.
			context.convertAnother(lf.value);	
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext ctx) {
			// Unmarshalling is not supported
			return null;
		}

		@Override
		public boolean canConvert(Class type) {
			// Matches the exact class only.
			return type == LocationFacet.class;
		}
	}
	
	// Renders the XML string directly from the object
	public String toXML() {
		// The name attribute is always LOC1, whatever the tag name, and the confidence fields are
		// always MEDIUM. The city, state, zipcode and addressLine1 go through HTMLEncode. A null
		// latitude or longitude prints as the text null, and a null precision throws.
		Location loc = value;
		 // locationId, latitude and longitude go in without encoding, and the tag name and schema
		 // are not used.
		 String txt = "<LocationFacet name=\"LOC1\"><Location><locationId>"
				   + loc.getLocationId()
				   + "</locationId><precision>"
				   + loc.getPrecision().name()
				   + "</precision><latitude>"
		  		   + loc.getLatitude()
		  		   + "</latitude><longitude>"
		  		   + loc.getLongitude()
		  		   + "</longitude><city>"
		 		   + StringManip.HTMLEncode(loc.getCity())
		 		   + "</city><state>"
		  		   + StringManip.HTMLEncode(loc.getState())
		  		   + "</state><zipcode>"
		  		   + StringManip.HTMLEncode(loc.getZipcode())
		  		   + "</zipcode><addressLine1>"
		  		   + StringManip.HTMLEncode(loc.getAddressLine1())
		  		   +"</addressLine1>"
		  		   +"<locationConfidence>MEDIUM</locationConfidence><locConf>MEDIUM</locConf><locConfPost>MEDIUM</locConfPost><isApproximateCity>false</isApproximateCity></Location></LocationFacet>";
       return txt;
	}
}
