/*
 * Wraps a SocialMediaLink as a Facet and turns it into database cells and XML. Update and insert
 * both end in insertResultFacetData, which emits two result_facets cells: the link type's enum
 * name and its URL. Equality compares type and URL. The nested converter that XStream uses for
 * this class writes the link under a SocialMediaLink child node.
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

@XStreamConverter(SocialMediaLinkFacet.SocialMediaLinkConverter.class)
	@XStreamAlias("SocialMediaLinkFacet")
	public class SocialMediaLinkFacet extends Facet{
		
		private static final long serialVersionUID = 1524143896561281884L;
		
		public SocialMediaLinkFacet(String schema, String name, SocialMediaLink value) {
			super(schema, name);
			this.value = value;
		}

		private static final FacetType FT = FacetType.SOCIAL_MEDIA_LINK;
		
		private SocialMediaLink value;		
		
		public String toString(){
			return "tagName: " + getTagName() + " :: SocialMediaLink:" + (value != null ? value.toString(): "");
		}
	
		public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery){
			return this.insertResultFacetData(resultId);
		}
		public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery){
			return this.insertResultMetadata(resultId, isLiveQuery);
		}
		/**
		 * Needs a non-null value and type, since the type is written by its enum name; the list
		 * always holds the type cell first and the URL cell second.
		 */
		public Collection<DBCell> insertResultFacetData(Integer resultId){
		
			DBCell idCell = new DBCell("result_facets", "social_media_link_type", value.getType().name());
			DBCell nameCell = new DBCell("result_facets", "social_media_link_url", value.getUrl());

			ArrayList<DBCell> retval = new ArrayList<DBCell>();
			
			retval.add(idCell);
			retval.add(nameCell);
			return retval;
		}
		
		public String toXML(){
			return null;
		}
		
		public int hashCode() {
			//TODO: implement me
			return 0;
		}
		
		public FacetType getFT(){
			return FT;
		}
	
	
		/**
		 * Two facets match when URL and type are equal, whatever their schema or tag name; a null
		 * or foreign argument, or a null URL or value, throws inside the try and gives false.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
			return true;
		
			try {
				SocialMediaLink pf = ((SocialMediaLinkFacet)obj).value;
				
				if (! (value.getUrl().equals(pf.getUrl()) && value.getType().equals(pf.getType()) ))
					return false;
				
				
			} catch(Exception e) {
				return false;
			}
			
			return true;
		}

		public static class SocialMediaLinkConverter implements Converter {
		    public SocialMediaLinkConverter(){
		        
		    }
		    
		    /**
		     * The name attribute uses SOCIAL_MEDIA_LINK, spelled like the FacetType constant; the
		     * context then converts the value inside a SocialMediaLink child.
		     */
		    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		        SocialMediaLinkFacet lf = (SocialMediaLinkFacet)object;
		        
		        writer.addAttribute("name", "SOCIAL_MEDIA_LINK");
		        writer.startNode("SocialMediaLink");
                context.convertAnother(lf.value);
                writer.endNode();
		    }
		    
		    public Object unmarshal(HierarchicalStreamReader rdr, UnmarshallingContext ctx) {
		      return null;
		    }
		    
		    public boolean canConvert(Class type) {
		        return type == SocialMediaLinkFacet.class;
		    }
		}
	}
