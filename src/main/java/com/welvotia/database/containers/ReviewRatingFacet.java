/*
 * Wraps a ReviewRating value as a Facet that search results can carry. The database hooks run
 * update into insert into insertResultFacetData, which yields an empty list, so this facet writes
 * no cells. Equality and hashing follow the wrapped value alone. The nested converter that XStream
 * uses for this class writes the value under a ReviewRating child node.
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

@XStreamConverter(ReviewRatingFacet.ReviewRatingConverter.class) @XStreamAlias("ReviewRatingFacet")
public class ReviewRatingFacet extends Facet {
	
	private static final long serialVersionUID = -6124313486494145460L;
	
	private static final FacetType FT = FacetType.REVIEW_RATING;
	
	public ReviewRating value;
	
	/**
	 * Leaves value null, so it must be assigned before hashCode or equals can match this facet.
	 */
	protected ReviewRatingFacet(String schema, String name) {
		super(schema, name);
	}
	
	public ReviewRatingFacet(String tagSchema, String tagName, ReviewRating ReviewRating) {
		super(tagSchema, tagName);
		this.value = ReviewRating;
	}
	
	public String toString(){
		return "tagName: " + getTagName() + " :: ReviewRating:" + (value != null ? value.toString(): "");
	}

	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery){
		return this.insertResultFacetData(resultId);
	}
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery){
		return this.insertResultMetadata(resultId, isLiveQuery);
	}
	public Collection<DBCell> insertResultFacetData(Integer resultId){
	
		ArrayList<DBCell> retval = new ArrayList<DBCell>();

		// Review ratings write no result facet cells
		return retval;
	}
	
	public String toXML(){
		return null;
	}

	public int hashCode() {
		return this.value.hashCode();
	}
	
	public FacetType getFT(){
		return FT;
	}


	/**
	 * Schema and tag name play no part; a null argument, another type or a null value throws
	 * inside the try and is reported as not equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
		return true;
	
		try {
			ReviewRatingFacet pf = (ReviewRatingFacet)obj;
			
			if (! value.equals(pf.value) )
				return false;
			
			
		} catch(Exception e) {
			return false;
		}
		
		return true;
	}

	public static class ReviewRatingConverter implements Converter {
	
        public ReviewRatingConverter(){
            
        }
        
        /**
         * Sets the name attribute on the element XStream has already opened for the facet, then
         * lets the context convert the value inside a ReviewRating child.
         */
        public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
            ReviewRatingFacet lf = (ReviewRatingFacet)object;
            
            writer.addAttribute("name", "ReviewRating");
            writer.startNode("ReviewRating");
            context.convertAnother(lf.value);
            writer.endNode();
        }
        
        public Object unmarshal(HierarchicalStreamReader rdr, UnmarshallingContext ctx) {
          return null;
        }
        
        /**
         * Matches the exact class only, so subclasses are not handled by this converter.
         */
        public boolean canConvert(Class type) {
            return type == ReviewRatingFacet.class;
        }
	}
}
