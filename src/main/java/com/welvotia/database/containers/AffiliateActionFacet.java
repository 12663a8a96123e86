/*
 * Wraps one AffiliateAction as a facet and gives it two XML forms: an XStream converter, used when
 * the facet is marshalled through XStream, and a hand-built string from toXML. Every instance has
 * the fixed facet type AFFILIATE_ACTION. The three database-cell methods return no cells for this
 * type, and equality is by identity.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.AffiliateAction;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Collection;

/**
 * Tells XStream to send this class through the nested converter instead of its reflection-based
 * default.
 */
@XStreamConverter(value=AffiliateActionFacet.AffiliateActionConverter.class)
@XStreamAlias("AffiliateActionFacet")
public class AffiliateActionFacet extends Facet {

	private static final FacetType FT = FacetType.AFFILIATE_ACTION;

	private AffiliateAction value; 

	private static final long serialVersionUID = 7923036342990504394L;

	
	/**
	 * Leaves value null until setValue is called.
	 */
	@SuppressWarnings("unused")
	protected AffiliateActionFacet(String schema, String name) {
		super(schema, name);
	}


	public AffiliateActionFacet(String schema, String name,
			AffiliateAction aa) {
		super(schema, name);
		this.value = aa;
	}


	public AffiliateAction getValue() {
		return this.value;
	}
	
	
	public void setValue(AffiliateAction value) {
		this.value = value;
	}


	@Override
	public String toString() {
		return "tagName: " + this.getTagName() + " :: location:"
				+ value.toString();
	}


	@Override
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return null;
	}


	@Override
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		return null;
	}


	@Override
	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		return null;
	}


	/**
	 * Equality is identity only, so a constant hash still keeps equal objects on equal hashes.
	 */
	@Override
	public int hashCode() {
		return 0;
	}


	@Override
	public FacetType getFT() {
		return FT;
	}


	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}
	
	
	
	public static class AffiliateActionConverter implements
		Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			AffiliateActionFacet aaf = (AffiliateActionFacet) object;
			// The name attribute carries the tag name, whereas toXML always writes the literal
			// "AffiliateAction".
			writer.addAttribute("name", aaf.getTagName());
			writer.startNode("AffiliateAction");
			
				// Hands the nested object to whatever converter XStream has for its class; with a
				// null value the AffiliateAction element is written empty.
				if (aaf.value != null) {context.convertAnother(aaf.value);}

			writer.endNode();

		}

		@Override
		public Object unmarshal(HierarchicalStreamReader rdr,
				UnmarshallingContext ctx) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean canConvert(Class type) {

			// Matches the exact class only, so this converter does not claim subclasses of this
			// facet.
			return type == AffiliateActionFacet.class;

		}
		
	}

	@Override
	public String toXML() {
		// Needs value and its affiliate to be non-null. The name, the label and the URL pass through
		// HTMLEncode; the id is inserted as returned.
		AffiliateAction aa = this.getValue();
		// Elements are joined in a fixed order: the affiliate id, name and label inside affiliate,
		// then the URL as a sibling of affiliate.
		String txt = "<AffiliateActionFacet name=\"AffiliateAction\"><AffiliateAction>" +
				"<affiliate>" +
					"<affiliateId>" +aa.getAffiliate().getAffiliateId()+"</affiliateId>" +
					"<affiliateName>" +StringManip.HTMLEncode(aa.getAffiliate().getAffiliateName())+"</affiliateName>" +
					"<callToActionLabel>" +StringManip.HTMLEncode(aa.getAffiliate().getCallToActionLabel())+"</callToActionLabel>" +
				"</affiliate>" +
					"<callToActionURL>" +StringManip.HTMLEncode(aa.getCallToActionURL())+"</callToActionURL>" +
				"</AffiliateAction>" +
				"</AffiliateActionFacet>";
		return txt;
	}
	


}
