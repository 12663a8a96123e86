/*
 * Wraps a single Double as a price-rating facet and renders it as one result_facets cell, an
 * XStream element or an XML string. The cell key comes from the tag name with dots replaced by
 * underscores, and insert and update metadata both return that one cell. Equality and hashing use
 * only the Double, so facets with different tag names but the same number are equal.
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

@XStreamConverter(PriceRatingFacet.PriceRatingConverter.class)
@XStreamAlias("PriceRatingFacet")
public class PriceRatingFacet extends Facet {

	private static final FacetType FT = FacetType.PRICE_RATING;
	
	private static final long serialVersionUID = -4887835054144700087L;
	/**
	 * hashCode and equals depend on this field and the setter can change it after construction, so
	 * it should not change while the facet is held in a hash-based collection.
	 */
	private Double value;
	
	public PriceRatingFacet(String schema, String name, Double value)
	{
		super(schema, name);
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		try {
			// Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values are
			// equal; a wrong type, a null argument or a null value throws and becomes false.
			PriceRatingFacet pf = (PriceRatingFacet)obj;
			
			if (!value.equals(pf.value))
				return false;
		}
		catch (Exception ex) {
			return false;
		}

		return true;
	}

	@Override
	public FacetType getFT() {
		return FT;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		// replaceAll takes a regular expression, so the dot is escaped; tag a.b.c gives the key
		// a_b_c, whereas an unescaped dot would match and replace every character.
		String rootColName = getTagName().replaceAll("\\.", "_");
		
		DBCell daCell = new DBCell("result_facets", rootColName, value);
		
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		retval.add(daCell);
		
		return retval;
	}

	@Override
	public Collection<DBCell> insertResultMetadata(Integer resultId,
			boolean isLiveQuery) {
		return insertResultFacetData(resultId);
	}

	@Override
	
	public String toString() {
		return("tagName: " + getTagName() + " :: price rating facet:" + ((value != null) ? value.toString() : ""));
	}

	@Override
	public Collection<DBCell> updateResultMetadata(Integer resultId,
			boolean isLiveQuery) {
		return insertResultMetadata(resultId, isLiveQuery);
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
	
	public static class PriceRatingConverter implements Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			PriceRatingFacet pf = (PriceRatingFacet)object;
			
			writer.addAttribute("name", pf.getTagName());
			// A null value leaves an empty PriceRating element; otherwise XStream writes the
			// Double inside it with the converter it selects for that type.
			writer.startNode("PriceRating");
			if (pf.value != null) {
				context.convertAnother(pf.value);
			}
			
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader rdr,
				UnmarshallingContext ctx) {
			return null;
		}

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type == PriceRatingFacet.class;
		}
	}
	
	@Override
	public String toXML() {
		Double pr = getValue();
		// A null value is concatenated as the text null, and the name attribute is the fixed text
		// PRICE_RATING rather than the tag name.
		String txt = "<PriceRatingFacet name=\"PRICE_RATING\">" +
					"<PriceRating>" +
						pr +
					"</PriceRating>" +
					"</PriceRatingFacet>";
		return txt;
		
	}
}
