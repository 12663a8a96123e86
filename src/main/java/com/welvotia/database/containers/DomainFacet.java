/*
 * A facet holding one Category, with methods that flatten all categories attached to a result into
 * values for the result_facets table. Insert and update both rebuild the same two DBCells: the
 * result's category ids joined with pipes, and whether any of those categories is time sensitive.
 * The categories are read through DBResult; nothing is written for this facet's own category here.
 * XML comes from a write-only XStream converter or from toXML, which builds the string by hand and
 * HTML-encodes the name.
 */
package com.welvotia.database.containers;

import com.welvotia.database.sql.DBResult;
import com.welvotia.util.StringManip;
import com.welvotia.util.containers.Category;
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
import java.util.List;

/**
 * Holds one category of multiple categories
 * 
 */
@XStreamConverter(value = DomainFacet.DomainConverter.class)
@XStreamAlias(value = "CategoryFacet")
public class DomainFacet extends Facet {

	private static final long serialVersionUID = -1908022938099160272L;
	
	/**
	 * toString, hashCode and toXML dereference this, so they need a non-null category; equals
	 * allows null.
	 */
	private Category value;
	private static final FacetType FT = FacetType.CATEGORY;
	
	public DomainFacet(String tagSchema, String tagName, Category c) {
		super(tagSchema, tagName);
		value = c;
	}

	public Category getValue() {
		return value;
	}
	
	@Override
	public FacetType getFT() {
		return FT;
	}
	
	public Category getCategory(){
		return value;
	}

	@Override
	public String toString() {
		return "tagName: " + getTagName() + " :: category:" + value.getName();
	}
	
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery)
    {
		return insertResultFacetData(resultId);
    }

	/**
	 * The cells are rebuilt entirely from the database, so update needs no delete step and simply
	 * repeats the insert.
	 */
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery)
    {
		return insertResultMetadata(resultId, isLiveQuery);
    }
	
	/**
	 * Categories 12 (not time sensitive) and 40 (time sensitive) give tagName_cat_ids = "12|40"
	 * and tagName_is_time_sensitive = true; with no categories the cells are "" and false.
	 */
	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		//read in categories from db 
		List<DomainFacet> dfs = DBResult.selectDomainsByResult(resultId);
		
		StringBuffer concatCatIds = new StringBuffer();
		boolean isTimeSensitive = false;
		//concatenate category ids
		for (DomainFacet df : dfs) {
			// A single time-sensitive category is enough to flag the whole result.
			if (df.getCategory().isTimeSensitive()) {
				isTimeSensitive = true;
			}
			concatCatIds.append(df.getCategory().getId());
			concatCatIds.append("|");
		}
		String dbval = concatCatIds.toString();
		// Drops the trailing pipe that the loop leaves after the last id.
		if (concatCatIds.length() > 0) {
			dbval = concatCatIds.substring(0, concatCatIds.length()-1);
		}
		
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		//store in result_facets table
		DBCell cell = new DBCell("result_facets", getTagName() + "_cat_ids", dbval);
		DBCell cell2 = new DBCell("result_facets", getTagName() + "_is_time_sensitive", isTimeSensitive);
		retval.add(cell);
		retval.add(cell2);
		
		return retval;
	}
	
	public int hashCode() {
        return value.hashCode();
    }
    
    /**
     * Mismatched types and null arguments both end in a caught exception and give false; tag names
     * are ignored, so equality depends only on the category.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        try {
        	DomainFacet df = (DomainFacet) obj;
            return (this.getCategory() == null ? df.getCategory() == null : getCategory().equals(df.getCategory()));
        } catch (Exception e) {
            return false;
        }
        
    }
    
    /**
     * Write-only XStream converter: emits the tag name and the category under a Category node;
     * unmarshal returns null.
     */
    static public class DomainConverter implements Converter {

		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			DomainFacet df = (DomainFacet)object;
			
			writer.addAttribute("name", df.getTagName());
			writer.startNode("Category");
			context.convertAnother(df.getCategory());
			writer.endNode();
		}

		public Object unmarshal(HierarchicalStreamReader rdr,
				UnmarshallingContext ctx) {
			return null;
		}

		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type == DomainFacet.class;
		}

	}

	@Override
	public String toXML() {
		Category c = getCategory();
		// The name attribute is fixed as "CATEGORY" regardless of the tag name; only the category
		// name is HTML-encoded, as the other fields are numbers or booleans.
		String txt = "<CategoryFacet name=\""+"CATEGORY"+"\">";
		txt += "<Category><id>"+c.getId()+"</id>";
		txt += "<name>"+StringManip.HTMLEncode(c.getName())+"</name>";
		txt += "<depth>"+c.getDepth()+"</depth>";
		txt += "<timeSensitive>"+c.isTimeSensitive()+"</timeSensitive>";
		txt += "</Category></CategoryFacet>";
		return txt;
	}
}
