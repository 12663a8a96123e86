/*
 * Carries one feed subscription (an artist list, a venue or a saved search) together with its
 * results, ordinal and visibility, and writes it as XML through the nested XStream converter. The
 * type string decides which subject branch marshal writes. The constructors and setArtists set
 * that string, but setVenue and setSavedSearch leave it unchanged, so it must be set to match. The
 * int constructor leaves type null, and marshal needs a non-null type. FunFeed gives such an
 * object the type "aggregate", which marshal writes with no subject node at all.
 */
package com.welvotia.database.containers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * Registers the nested converter, so XStream writes this class through marshal rather than field
 * by field.
 */
@XStreamConverter(FFSubscription.FFSubscriptionConverter.class)
@XStreamAlias("FFSubscription")
public class FFSubscription {

	private Integer funfeedId;
	private List<Artist> artists;
	private Venue venue;
	private SavedSearch savedSearch;
	private List<Result> results;
	
	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}


	/**
	 * Set by hand or by FunFeed, which uses 0 for its aggregate subscription.
	 */
	private Integer ordinal;
	/**
	 * Holds "artist", "venue", "saved search", or any other string given to setType.
	 */
	private String type;
	private boolean visible;
	

	
	/**
	 * Each subject constructor fills only its own subject field; the other two stay null.
	 */
	public FFSubscription(Integer funfeedId, List<Artist> artists) {
		super();
		this.funfeedId = funfeedId;
		this.artists = artists;
		this.type = "artist";
	}
	
	public FFSubscription(Integer funfeedId, Venue venue) {
		super();
		this.funfeedId = funfeedId;
		this.venue = venue;
		this.type = "venue";
	}
	
	public FFSubscription(Integer funfeedId, SavedSearch savedSearch) {
		super();
		this.funfeedId = funfeedId;
		this.savedSearch = savedSearch;
		this.type = "saved search";
	}
	
	
	
	/**
	 * Leaves type null and visible false until a caller sets them.
	 */
	public FFSubscription(int  funfeedId) {
		super();
		this.funfeedId = funfeedId;
	}

	public Integer getFunfeedId() {
		return funfeedId;
	}
	public void setFunfeedId(Integer funfeedId) {
		this.funfeedId = funfeedId;
	}
	public List<Artist> getArtists() {
		return artists;
	}
	/**
	 * Also switches the type to "artist", so marshal takes the artist branch.
	 */
	public void setArtists(List<Artist> artists) {
		this.type = "artist";
		this.artists = artists;
	}
	public Venue getVenue() {
		return venue;
	}
	/**
	 * Leaves type untouched, so a venue set here is written only if type is already "venue".
	 */
	public void setVenue(Venue venue) {
		this.venue = venue;
	}
	public SavedSearch getSavedSearch() {
		return savedSearch;
	}
	public void setSavedSearch(SavedSearch savedSearch) {
		this.savedSearch = savedSearch;
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(Integer order) {
		this.ordinal = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public static class FFSubscriptionConverter  implements Converter{
		public void marshal(Object object, HierarchicalStreamWriter writer,
					MarshallingContext context) {
			FFSubscription ffs = (FFSubscription)object;
			// The attribute goes on the element XStream has already opened for this object, before
			// any child node is started.
			writer.addAttribute("type", ffs.getType());
			
			// Opens a second FFSubscription element inside the outer one, closed by the final
			// endNode, e.g. an outer element with type="venue" wrapping an inner one with
			// funfeedId first.
			writer.startNode("FFSubscription");
			writer.startNode("funfeedId");
			context.convertAnother (ffs.funfeedId);
			writer.endNode();
			
			if (ffs.type.equals("artist")) {
				writer.startNode("artists");
				// The artists list must be non-null for this loop.
				for (Artist artist: ffs.artists) {
					writer.startNode("Artist");
					context.convertAnother(artist);
					writer.endNode();
				}
				// The thumbnail node sits inside the artists node, after the Artist entries, and
				// holds a fixed address string.
				writer.startNode("thumbnail");
				context.convertAnother("http://images.cdn.example/getCategoryImage/27923");
				writer.endNode();

				writer.endNode();
			}
			
			else if (ffs.type.equals("saved search")) {
				writer.startNode("savedSearch");
				context.convertAnother(ffs.savedSearch);
				writer.endNode();
			}
			else if (ffs.type.equals("venue")) {
				// The venue is written field by field, reading the Venue fields directly, with a
				// fixed thumbnail string as the last child.
				writer.startNode("venue");
				writer.startNode("venueId");
				context.convertAnother(ffs.venue.venueId);
				writer.endNode();
				writer.startNode("name");
				context.convertAnother(ffs.venue.name);
				writer.endNode();
				writer.startNode("entityId");
				context.convertAnother(ffs.venue.entityId);
				writer.endNode();
				writer.startNode("entityLocName");
				context.convertAnother(ffs.venue.entityLocName);
				writer.endNode();
				writer.startNode("entityLocType");
				context.convertAnother(ffs.venue.entityLocType);
				writer.endNode();
				writer.startNode("entityLocState");
				context.convertAnother(ffs.venue.entityLocState);
				writer.endNode();
				writer.startNode("thumbnail");
				context.convertAnother("http://images.cdn.example/getCategoryImage/27924");
				writer.endNode();
				writer.endNode();


			}
	
			// Results, ordinal and visible are written for every type, including ones that match
			// no branch.
			writer.startNode("results");
			context.convertAnother(ffs.results);
			writer.endNode();
			
			writer.startNode("ordinal");
			context.convertAnother(ffs.ordinal);
			writer.endNode();
			
			writer.startNode("visible");
			context.convertAnother(ffs.visible);
			writer.endNode();

			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader rdr,
				UnmarshallingContext ctx) {

			return null;
		}

		@Override
		public boolean canConvert(Class type) {
			// Matches the exact class only, so subclasses are not handled by this converter.
			return type == FFSubscription.class;
		}
	}

}
