/*
 * Wraps a PriceRange as a price facet and renders it as four result_facets cells, an XStream
 * element or an XML string. insertResultFacetData reads the low and high amounts from both
 * getLoPrice/getHiPrice and getLoOriginalPrice/getHiOriginalPrice, and insert and update metadata
 * both reach that method. Equality and hashing defer entirely to the wrapped PriceRange.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.welvotia.util.containers.PriceRange;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collection;

@XStreamConverter(PriceFacet.PriceConverter.class)
@XStreamAlias("PriceFacet")
public class PriceFacet extends Facet {
	private static final FacetType FT = FacetType.PRICE;

	private static final long serialVersionUID = -3649196496059605259L;
	
	public PriceRange value;
	
	public PriceFacet(String tagSchema, String tagName, PriceRange pr) {
		super(tagSchema, tagName);
		value = pr;
	}

	@Override
	public FacetType getFT() {
		return FT;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		try {
			PriceFacet pf = (PriceFacet)obj;
			
			// Only the wrapped ranges are compared, via PriceRange.equals; the tag name and schema
			// take no part, and any exception from a wrong type, a null argument or a null value
			// becomes false.
			if (!value.equals(pf.value))
				return false;
		}
		catch (Exception ex) {
			return false;
		}

		return true;
	}
	
	@Override
	
	public String toString() {
		return("tagName: " + getTagName() + " :: price range:" + ((value != null) ? value.toString() : ""));
	}

	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultFacetData(resultId);
	}

	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultMetadata(resultId, isLiveQuery);
	}

	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		String rootColName = getTagName();
		
		// Original amounts go under the plain suffixes and the getLoPrice/getHiPrice amounts under
		// the _norm suffixes; for tag price the keys are price_lo_price, price_hi_price,
		// price_lo_price_norm and price_hi_price_norm, in that order. A null range, or a null
		// price inside it, makes these calls throw.
		DBCell loCell = new DBCell("result_facets", rootColName + "_lo_price", value.getLoOriginalPrice().getAmount());
		DBCell hiCell = new DBCell("result_facets", rootColName + "_hi_price", value.getHiOriginalPrice().getAmount());
		
		DBCell loNormCell = new DBCell("result_facets", rootColName + "_lo_price_norm", value.getLoPrice().getAmount());
		DBCell hiNormCell = new DBCell("result_facets", rootColName + "_hi_price_norm", value.getHiPrice().getAmount());

		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		
		retval.add(loCell);
		retval.add(hiCell);
		retval.add(loNormCell);
		retval.add(hiNormCell);
		
		return retval;
	}

	@Override
	public int hashCode() {
		// Consistent with equals because both look only at the wrapped range; a null value throws
		// NullPointerException here.
		return value.hashCode();
	}
	
	public static class PriceConverter implements Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			PriceFacet pf = (PriceFacet)object;
			
			// The name attribute carries the tag name, and a null range leaves an empty PriceRange
			// element.
			writer.addAttribute("name", pf.getTagName());
			writer.startNode("PriceRange");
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
			return type == PriceFacet.class;
		}
	}
	
	@Override
	public String toXML() {
		PriceRange pr = value;
		// Concatenates the four prices, each as an amount with a fixed USD currency element,
		// followed by an empty priceStr element; the name attribute is the fixed text PRICE
		// whatever the tag name.
		String txt = "<PriceFacet name=\"PRICE\">" +
						"<PriceRange>" +
							"<loPrice><amount>" + pr.getLoPrice().getDoubleAmount() + "</amount><currency>USD</currency></loPrice>" +
							"<hiPrice><amount>" + pr.getHiPrice().getAmount() + "</amount><currency>USD</currency></hiPrice>" +
							"<loOriginalPrice><amount>" + pr.getLoOriginalPrice().getAmount() + "</amount><currency>USD</currency></loOriginalPrice>" +
							"<hiOriginalPrice><amount>" + pr.getHiOriginalPrice().getAmount() + "</amount><currency>USD</currency></hiOriginalPrice>" +
							"<priceStr/>" +
						"</PriceRange>" +
					"</PriceFacet>";
		return txt;
	}
}
