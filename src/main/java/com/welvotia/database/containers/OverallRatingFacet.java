/*
 * Wraps an OverallRating, a rating count and an average, as a rating facet and exposes it three
 * ways: two result_facets cells, an XStream element written by the nested converter, and a
 * hand-built XML string from toXML. Insert and update both go through insertResultFacetData.
 * Equality and hashing depend only on the wrapped OverallRating object.
 */
package com.welvotia.database.containers;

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

@XStreamConverter(OverallRatingFacet.OverallRatingConverter.class)
@XStreamAlias("OverallRatingFacet")
public class OverallRatingFacet extends Facet {

	private static final long serialVersionUID = 8280093985438267691L;
	
	private static final FacetType FT = FacetType.RATING;

	public OverallRating value;
	
	public OverallRatingFacet(String tagSchema, String tagName, OverallRating OverallRating) {
		super(tagSchema, tagName);
		this.value = OverallRating;
	}
	
	public OverallRating getValue() {
		return value;
	}
	
	public String toString() {
		return("tagName: " + getTagName() + " :: OverallRating:" + ((value != null) ? value.toString() : ""));
	}

	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultFacetData(resultId);
	}

	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultMetadata(resultId, isLiveQuery);
	}

	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		// Cells come in the order avg_rating then total_no_of_ratings, both read from the wrapped
		// rating at call time; a null value makes these getter calls throw NullPointerException.
		DBCell idCell = new DBCell("result_facets", "avg_rating", value.getAverageRating());
		DBCell nameCell = new DBCell("result_facets", "total_no_of_ratings", value.getTotalNumberOfRatings());

		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		
		retval.add(idCell);
		retval.add(nameCell);
		
		return retval;
	}

	@Override
	public int hashCode() {
		// OverallRating overrides neither hashCode nor equals, so this hash and the equality check
		// below both follow the identity of the wrapped object, which keeps the two consistent.
		return value.hashCode();
	}

	@Override
	public FacetType getFT() {
		return FT;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// A wrong type, a null argument or a null value throws here and is caught, which turns
		// into false.
		try {
			OverallRatingFacet pf = (OverallRatingFacet)obj;
			
			if (!value.equals(pf.value))
				return false;
		}
		catch (Exception ex) {
			return false;
		}

		return true;
	}
	
	public static class OverallRatingConverter implements Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
			OverallRatingFacet lf = (OverallRatingFacet)object;
			// The name attribute is the fixed text OVERALL_RATING rather than the tag name, and
			// the wrapped rating is written inside an OverallRating child by whichever converter
			// XStream selects for it.
			writer.addAttribute("name", "OVERALL_RATING");
			writer.startNode("OverallRating");
			context.convertAnother(lf.value);
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader rdr, UnmarshallingContext ctx) {
			return null;
		}

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type == OverallRatingFacet.class;
		}
	}
	
	@Override
	public String toXML() {
		OverallRating orf = value;
		// Builds the same element shape by string concatenation; a null count or average appears
		// as the text null.
		String txt = "<OverallRatingFacet name=\"OVERALL_RATING\">" +
				"<OverallRating>" +
					"<totalNumberOfRatings>" + orf.getTotalNumberOfRatings() + "</totalNumberOfRatings>" +
					"<averageRating>" + orf.getAverageRating() +"</averageRating>" +
				"</OverallRating>" +
				"</OverallRatingFacet>";
		return txt; 
	}
}
