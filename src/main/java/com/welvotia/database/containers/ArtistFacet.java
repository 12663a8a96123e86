/*
 * Holds a list of Artist objects as a facet and turns it into three result_facets cells:
 * pipe-joined artist ids, pipe-joined names, and the deduplicated genre category ids of all the
 * artists. Both metadata methods route into insertResultFacetData and ignore the live-query flag.
 * Equality and hashing follow the list's own equals and hashCode, and an XStream converter writes
 * the list under an artist node.
 */
package com.welvotia.database.containers;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Maintains a list of artists for a property
 */
@XStreamConverter(value=ArtistFacet.ArtistConverter.class)
@XStreamAlias("ArtistFacet")
public class ArtistFacet extends Facet {

	private static final long serialVersionUID = -2398669012291691465L;

	private static final FacetType FT = FacetType.ARTIST;


	/**
	 * Public and mutable; insertResultFacetData and hashCode dereference it, so it must be
	 * non-null by the time they run.
	 */
	public List<Artist> value;
	

	protected ArtistFacet(String tagSchema, String tagName) {
		super(tagSchema, tagName);
	}

	public ArtistFacet(String tagSchema, String tagName, List<Artist> artists) {
		super(tagSchema, tagName);
		value = artists;
	}
	
	public ArtistFacet(String tagSchema, String tagName, Artist artist) {
		super(tagSchema, tagName);
		List<Artist> lis = new ArrayList<Artist>();
		lis.add(artist);
		value = lis;
	}


	public String toString() {
		return "tagName: " + this.getTagName() + " :: artist:"
				+ (value!=null ? value.toString() : "");
	}


	@Override
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return insertResultFacetData(resultId);
	}


	@Override
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		// Update is the same as insert, so both produce the same three cells.
		return this.insertResultMetadata(resultId, isLiveQuery);
	}


	@Override
	public Collection<DBCell> insertResultFacetData(Integer resultId) {
		// Ids and names are joined in list order, so position n in both strings refers to the same
		// artist; for example, artists 7 and 9 give "7|9".
		String artistIds = getPipedIdList(this.value);
		String artistNames = getPipedNameList(this.value);
		DBCell idCell = new DBCell("result_facets","artist_ids",artistIds);
		DBCell nameCell = new DBCell("result_facets","artist_names",artistNames);
		
		// find out which artist category ids are represented by these artists and shove those into 
		// category cell
		Set<Integer> set = new HashSet<Integer>(); // for dedupe
		// Worked example: artist 7 with genres 3 and 5 and artist 9 with genres 5 and 8 give
		// "3|5|8"; the string keeps first-seen order, while the set rejects the repeated 5.
		String catTxt = "";
		for (Artist a : this.value) {
			for (Category genre : a.getGenres()) {
				boolean unique = set.add(genre.getId());
				if (unique) {
					catTxt+=genre.getId()+"|";
				}
			}
		}
		// If no artist has a genre, the cell holds an empty string.
		if (catTxt.length()>0) {catTxt = catTxt.substring(0,catTxt.length()-1);} // nix last pipe in the set
		DBCell categoryCell = new DBCell("result_facets","artist_cat_ids", catTxt);
		
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		retval.add(idCell);
		retval.add(nameCell);
		retval.add(categoryCell);
		return retval;
	}

	
	private String getPipedIdList(List<Artist> artists) {
		List<String> lis = new ArrayList<String>();
		for (Artist artist : artists) {
			lis.add(String.valueOf(artist.getArtistId()));
		}
		return listOfString2String(lis);
	}
	
	private String getPipedNameList(List<Artist> artists) {
		List<String> lis = new ArrayList<String>();
		for (Artist artist : artists) {
			lis.add(artist.getArtistName());
		}
		return listOfString2String(lis);
	}



	/** joins the strings with "|", after stripping any pipe characters out of each */
	private String listOfString2String(List<String> ls) {
		String retval = "";
		// An empty list yields "", and a single string skips the join, so there is no trailing
		// pipe to trim.
		if (ls.size() == 0) {return "";}
		if (ls.size() == 1) {return stripBarChar(ls.get(0));}
		for (String s : ls) {
			retval = retval + stripBarChar(s)+"|";
		}
		// Drops the pipe added after the last element.
		retval = retval.substring(0,retval.length()-1);
		return retval;
	}
	
	/** strips out any pipe characters */
	private String stripBarChar(String in) {
		String retval = in;
		// Pipes are removed, so a name such as "AC|DC" becomes "ACDC" and cannot be read as a
		// separator.
		if (in.indexOf("|")>-1) {
			retval = in.replace("|","");
		}
		return retval;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public FacetType getFT() {
		return FT;
	}
	
	@Override
	public boolean equals(Object obj) {
		// A ClassCastException from a different type, or a NullPointerException from a null
		// argument or a null list, is caught and reported as not equal.
		if (this == obj) {return true;}
		try {
			ArtistFacet pf = (ArtistFacet) obj;
			if (!this.value.equals(pf.value)) {return false;}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static class ArtistConverter implements
		Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			ArtistFacet lf = (ArtistFacet) object;
			// The name attribute is the constant "ARTIST", not the tag name.
			writer.addAttribute("name", "ARTIST");
			writer.startNode("artist");
			
				context.convertAnother(lf.value); 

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

			return type == ArtistFacet.class;

		}
		
	}

	@Override
	public String toXML() {
		return null;
	}
}
