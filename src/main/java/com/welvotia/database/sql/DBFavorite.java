/*
 * Gathers display details for bookmarked entities from several database tables and folds them into
 * favorite summaries. The add methods fill a shared map from entity id to Entity with catalog
 * entries, each call appending to the entity's entry list. Those entries cover title, phone,
 * location, ratings, category, image and call-to-action links, description, venue and date ranges.
 * addEntityCubeInfo has to run first: it alone creates map entries and sets the time-sensitive
 * flag. The other add methods look entities up without creating them, and the venue and date steps
 * read that flag. augmentFavoriteDetails then merges such catalog entries with a favorite's own
 * facets and makes sure an IMAGE1 link is present.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.ArtistFacet;
import com.welvotia.database.containers.BookmarkSummaryView;
import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.DateTimeFacet;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Entity;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.Favorite;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.OverallRatingFacet;
import com.welvotia.database.containers.PriceRatingFacet;
import com.welvotia.database.containers.Source;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.containers.VenueFacet;
import com.welvotia.database.util.FacetUtil;
import com.welvotia.util.StringUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TimeRange;
import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBFavorite
{

	private static Logger log = LogManager.getLogger(DBFavorite.class);

	/**
	 * Works in two passes. First it scans the favorite's own facets for a usable location, title,
	 * website, artist and venue. Then, without catalog entries, it only appends a generated image
	 * link to those facets; with catalog entries, it builds a fresh facet list and replaces the
	 * entity summary.
	 */
	public static void augmentFavoriteDetails(Favorite fv, Long gobyId,
			Map<Integer, Boolean> catTimeSensitiveMap,
			Map<Integer, String> catImageMap, String imageServerVersion, List<CatalogEntry> ces)
	{
		boolean hasLocation = false;
		boolean hasTitle = false;
		String website = null;
		String artist = null;
		String venue = null;
		String city = null;

		LocationFacet locFacet = null;
		StringValueFacet titleFacet = null;

		// A favorite without an entity summary yields null, which skips the scan and, in the
		// no-catalog branch, the image step.
		List<Facet> ownFacets = fv.getEntitySummary() == null ? null : fv
				.getEntitySummary().getFacets();
		if (ownFacets != null && ownFacets.size() > 0)
		{
			for (Facet f : ownFacets)
			{
				if (f instanceof LocationFacet)
				{
					LocationFacet tempLoc = (LocationFacet) f;
					Location loc = tempLoc.value;
					// A location only counts when its street address is non-empty; otherwise the
					// catalog location is used later.
					if (loc != null && loc.getStreetAddress() != null
							&& !loc.getStreetAddress().isEmpty())
					{
						hasLocation = true;
						locFacet = tempLoc;
					}
				}
				else if (f.getTagName().equalsIgnoreCase("TITLE"))
				{
					// Any non-location facet tagged TITLE, in any case, is assumed to be a
					// StringValueFacet; only a non-empty first value marks the title as usable.
					StringValueFacet svf = (StringValueFacet) f;
					List<String> vals = ((List<String>) svf.getValue());
					if (vals != null && vals.size() > 0
							&& vals.get(0) != null
							&& !vals.get(0).isEmpty())
					{
						hasTitle = true;
						titleFacet = (StringValueFacet) f;
					}
				}
				else if (f.getTagName().equalsIgnoreCase("WEBSITE"))
				{
					// Only the first website value is kept; it only feeds image generation below.
					StringValueFacet svf = (StringValueFacet) f;
					List<String> vals = svf.getValue();
					if (vals != null && vals.size() > 0)
					{
						website = vals.get(0);
					}
				}
				else if (f instanceof ArtistFacet)
				{
					// Only the first listed artist is used, and a venue only when it has a name;
					// both only feed image generation.
					ArtistFacet af = (ArtistFacet) f;
					if (af != null && af.value != null && af.value.size() > 0)
					{
						artist = af.value.get(0).getArtistName();
					}
				}
				else if (f instanceof VenueFacet)
				{
					VenueFacet svf = (VenueFacet) f;
					if (svf.value != null && svf.value.getName() != null)
					{
						venue = svf.value.getName();
					}
				}
			}
		}

		List<Facet> facs = new ArrayList<Facet>();
		// Image size requested for every generated link in this method.
		String profileStr = "106x106";

		// Without catalog entries, only add an image link to the favorite's own facets
		if (ces == null || ces.size() == 0)
		{
			// Needs both a located and a titled own facet, otherwise the favorite is left
			// unchanged. The link is built from the title and the location's city and state, with
			// no existing image, no time sensitivity and category 0.
			if (ownFacets != null && locFacet != null && titleFacet != null)
			{
				Location loc = (Location) locFacet.getValue();
				String cityFromLoc = loc.getCity();
				String stateFromLoc = loc.getState();
				String titleFromTitleF = (String) titleFacet.getValue().get(0);
				String imageLink = DBImage
						.processImage(null, profileStr, false, titleFromTitleF,
								cityFromLoc, stateFromLoc, null, 0, website,
								artist, venue, imageServerVersion);
				StringValueFacet svf = new StringValueFacet("OUT", "IMAGE1",
						imageLink);
				// Appends to the summary's existing facet list in place, and the method returns
				// without building a new summary.
				ownFacets.add(svf);
			}

			return;
		}
		
		// Features that are taken from normal facets
		if (locFacet != null) facs.add(locFacet);
		if (titleFacet != null) facs.add(titleFacet);
		
		// Add everything we have in our catalog entries
		for (CatalogEntry ce : ces)
		{
			Facet f = ce.facet;
			// The catalog location is dropped only when the own one had a street address, and the
			// catalog title only when the own one was non-empty; everything else, including any
			// IMAGE1, is copied.
			if ((f instanceof LocationFacet && hasLocation)) continue;
			else if (f.getTagName().equalsIgnoreCase("TITLE") && hasTitle) continue;
			else facs.add(ce.facet);
		}

		String image = FacetUtil.findStrFacet(ces, "IMAGE1");

		boolean timeSensitive = DBDomain.isTimeSensitive(ces);
		String entityTitle = FacetUtil.findStrFacet(ces, "TITLE");
		// City and state for the image come from the first catalog location, not the favorite's
		// own one; with no catalog location both are null.
		Location l1 = getLocation(ces);
		String state1 = l1 == null ? null : l1.getState();
		city = l1 == null ? null : l1.getCity();
		// 0 when no catalog entry carries a category, in which case the category image map is
		// looked up under 0.
		int catId = getMainCatId(ces);

		// A link is generated only when the catalog has no IMAGE1, so image is always null in this
		// call; an existing IMAGE1 is already in facs from the loop.
		if (image == null)
		{
			String imageLink = DBImage.processImage(image, profileStr,
					timeSensitive, entityTitle, city, state1,
					catImageMap.get(catId), catId, website, artist, venue, imageServerVersion);
			facs.add(new StringValueFacet("OUT", "IMAGE1", imageLink));
		}
		
		// Replaces the whole summary, so own facets other than the chosen location and title are
		// not carried over.
		fv.setEntitySummary(new BookmarkSummaryView(gobyId, false, facs));
	}

	/**
	 * Returns the id of the first DomainFacet that has a category, scanning in list order; 0 when
	 * none does.
	 */
	private static int getMainCatId(List<CatalogEntry> ces)
	{
		for (CatalogEntry ce : ces)
		{
			if (ce.facet instanceof DomainFacet)
			{
				DomainFacet svf = (DomainFacet) ce.facet;
				Category cat = svf.getCategory();
				if (cat != null) { return cat.getId(); }
			}
		}
		return 0;
	}

	/**
	 * Returns the value of the first LocationFacet, even if that value is null; null when the list
	 * has none.
	 */
	private static Location getLocation(List<CatalogEntry> ces)
	{
		for (CatalogEntry ce : ces)
		{
			if (ce.facet instanceof LocationFacet)
			{
				LocationFacet svf = (LocationFacet) ce.facet;
				Location loc = svf.value;
				return loc;
			}
		}
		return null;
	}

	/**
	 * Returns the url of one entity_url row of type 1 among the given ids, or null. For ids 7, 9
	 * and 12 the query ends with 'entity_id IN (?,?,?) LIMIT 1', and the ids are bound as BIGINT
	 * in that order. With no ORDER BY, which match comes back is left to the database.
	 */
	public static String getImageLinkForList(List<Long> gobyIds)
	{
		// An empty list returns early, since it would leave an empty IN clause.
		if (gobyIds.size() == 0) return null;
		ArrayList<TypeValue> tvs = new ArrayList<TypeValue>();		
		String qry = "SELECT url FROM entity_url WHERE url_type_id = 1 AND entity_id IN ("; 
		for (Long gobyId : gobyIds)
		{
			qry += "?,";
			tvs.add(new TypeValue(Types.BIGINT, gobyId));
		}
		// Strips the trailing comma left by the loop.
		qry = qry.substring(0, qry.length()-1);
		qry += ") LIMIT 1";
		
		CachedRowSet crs = DBAccess.select(qry, tvs, "masterdb");
		try
		{
			if (crs.next())
			{
				return crs.getString("url");
			}
		}
		catch (SQLException e)
		{
			// A read failure is logged and the method falls through to return null.
			LOGGER.error("Error while reading from row set.", e);
		}
		return null;
	}
	
	/**
	 * Same as the two-argument form, but each cube row carries two location sets with their
	 * resolvers, and the set resolved by the named geocoder is used. An empty geocoder falls back
	 * to the single-location query.
	 */
	public static void addEntityCubeInfo(Map<Long, Entity> map, List<Long> gobyIds, String geocoder)
	{
		if (StringUtil.isEmpty(geocoder))
		{
			addEntityCubeInfo(map, gobyIds);
			return;
		}
		//	Add the entity cube facets and time sensitive flag. 
		CachedRowSet crs = DBEntityCube.selectIndexableFieldsWithTwoSetsOfLocations(gobyIds);
		try
		{
			while (crs.next())
			{
				Long entityId = crs.getLong("entity_id");
				String title = crs.getString("title");
				Boolean isCrawlable = crs.getBoolean("is_crawlable");
				String phone = crs.getString("phone");
				// JDBC getInt returns 0 for SQL NULL, so a missing location id becomes 0, not
				// null; missing coordinates likewise become 0.0.
				Integer locationId = crs.getInt("location_id");
				double latitude = crs.getDouble("latitude");
				double longitude = crs.getDouble("longitude");
				String streetAddress = crs.getString("street_address");
				String city = crs.getString("city");
				String state = crs.getString("state");
				String zip = crs.getString("zip");
				String resolver = crs.getString("resolver");
				String resolver_b = crs.getString("resolver_b");
				
				// The primary set is kept when its resolver equals the geocoder, ignoring case.
				// Otherwise the _b set is used when its resolver matches. Failing both, the
				// primary set is kept and only a debug line is logged.
				if (resolver == null || !resolver.equalsIgnoreCase(geocoder))
				{
					if (resolver_b!= null && resolver_b.equalsIgnoreCase(geocoder))
					{
						locationId = crs.getInt("location_id_b");
						latitude = crs.getDouble("latitude_b");
						longitude = crs.getDouble("longitude_b");
						streetAddress = crs.getString("street_address_b");
						city = crs.getString("city_b");
						state = crs.getString("state_b");
						zip = crs.getString("zip_b");
					}
					else
					{
						LOGGER.debug("Location is not resolved by " + geocoder + ". Use default.");
					}
				}
				
				double priceRating = crs.getDouble("price_rating");
				boolean timeSensitive = crs.getBoolean("time_sensitive");
				double avgRating = crs.getDouble("avg_rating");
				int totalNoOfRatings = crs.getInt("total_no_of_ratings");
				
				// Only the cube step creates entities in the map; a second row or call for the
				// same id appends another full set of cube facets to the existing entity.
				if (!map.containsKey(entityId))
				{
					Entity en = new Entity(entityId);
					en.setEntries(new ArrayList<CatalogEntry>());
					map.put(entityId, en);
				}
				Entity en = map.get(entityId);
				// The flags are overwritten per row, so the last row for an id decides them; the
				// venue and date steps later select entities by this flag.
				en.setTimeSensitive(timeSensitive);
				en.setCrawlable(isCrawlable);
				addEntityCubeFacets(en, title, phone, latitude, longitude, locationId, streetAddress, city, state, zip, priceRating, avgRating, totalNoOfRatings);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error while reading from row set.", e);
		}
	}	
	
	/**
	 * Reads one row per entity from the cube table and turns it into flags and catalog facets on
	 * the map's Entity, creating the Entity with an empty entry list when absent.
	 */
	public static void addEntityCubeInfo(Map<Long, Entity> map, List<Long> gobyIds)
	{
		//	Add the entity cube facets and time sensitive flag. 
		CachedRowSet crs = DBEntityCube.selectIndexableFields(gobyIds);
		try
		{
			while (crs.next())
			{
				Long entityId = crs.getLong("entity_id");
				String title = crs.getString("title");
				Boolean isCrawlable = crs.getBoolean("is_crawlable");
				String phone = crs.getString("phone");
				Integer locationId = crs.getInt("location_id");
				double latitude = crs.getDouble("latitude");
				double longitude = crs.getDouble("longitude");
				String streetAddress = crs.getString("street_address");
				String city = crs.getString("city");
				String state = crs.getString("state");
				String zip = crs.getString("zip");
				double priceRating = crs.getDouble("price_rating");
				boolean timeSensitive = crs.getBoolean("time_sensitive");
				double avgRating = crs.getDouble("avg_rating");
				int totalNoOfRatings = crs.getInt("total_no_of_ratings");
				if (!map.containsKey(entityId))
				{
					Entity en = new Entity(entityId);
					en.setEntries(new ArrayList<CatalogEntry>());
					map.put(entityId, en);
				}
				Entity en = map.get(entityId);
				en.setTimeSensitive(timeSensitive);
				en.setCrawlable(isCrawlable);
				addEntityCubeFacets(en, title, phone, latitude, longitude, locationId, streetAddress, city, state, zip, priceRating, avgRating, totalNoOfRatings);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error while reading from row set.", e);
		}
	}

	/**
	 * Appends five entries in a fixed order: TITLE, PHONE, LOC1 location, PRICE_RATING and
	 * OVERALL_RATING. All of them share one empty source set, and null title or phone values are
	 * stored as they are.
	 */
	private static void addEntityCubeFacets(Entity en, String title, String phone, double latitude, double longitude, Integer locationId, String streetAddress, 
			String city, String state, String zip, double priceRating, double avgRating, int totalNoOfRatings)
	{
		List<CatalogEntry> ces = en.getEntries();
		Set<Source> dummySource = new HashSet<Source>();
		ces.add(new CatalogEntry(new StringValueFacet("OUT", "TITLE", title), dummySource));
		ces.add(new CatalogEntry(new StringValueFacet("OUT", "PHONE", phone), dummySource));
		Location loc = new Location();
		loc.setLocationId(locationId);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setAddressLine1(streetAddress);
		loc.setCity(city);
		loc.setState(state);
		loc.setZipcode(zip);
		ces.add(new CatalogEntry(new LocationFacet("OUT", "LOC1", loc), dummySource));
		ces.add(new CatalogEntry(new PriceRatingFacet("OUT", "PRICE_RATING", priceRating), dummySource));
		ces.add(new CatalogEntry(new OverallRatingFacet("OUT", "OVERALL_RATING", 
											new OverallRating(totalNoOfRatings, avgRating)), dummySource));
		en.setEntries(ces);
	}
	
	/**
	 * Adds a CATEGORY facet for each category row whose id is in the set returned by
	 * selectHierarchyFromParentId(62000), so an entity can gain several. Each entity id must
	 * already be in the map, as addEntityCubeInfo puts it there.
	 */
	public static void addEntityCategoryInfo(Map<Long, Entity> map, List<Long> gobyIds, Map<Integer, String> catStrMap)
	{
		Set<Source> dummySource = new HashSet<Source>();
		Set<Integer> allowedCats = DBDomain.selectHierarchyFromParentId(62000);
		CachedRowSet crs = DBEntityCategory.getCategoryIds(gobyIds);
		try
		{
			while (crs.next())
			{
				Long entityId = crs.getLong("entity_id");
				Integer categoryId = crs.getInt("category_id");
				if (!allowedCats.contains(categoryId)) continue;
				// A category id of -100 that passes the filter is stored, and named, as id 1.
				if (categoryId == -100) categoryId = 1;
				// The name is null when catStrMap has no entry for the id.
				String categoryName = catStrMap.get(categoryId);
				Category category = new Category(categoryId, categoryName);
				Entity en = map.get(entityId);
				List<CatalogEntry> ces = en.getEntries();
				CatalogEntry categoryCatalogEntry = new CatalogEntry(new DomainFacet("OUT", "CATEGORY", category), dummySource);  
				ces.add(categoryCatalogEntry);
				map.put(entityId, en);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error while reading from row set.", e);
		}
	}

	/**
	 * Turns entity URLs into facets by type: type 1 becomes a resized IMAGE1 link, type 4 a
	 * CALL_TO_ACTION_URL, and other types add nothing. The entity must already be in the map.
	 */
	public static void addEntityUrlInfo(Map<Long, Entity> map, List<Long> gobyIds, String imageServerVersion)
	{
		Set<Source> dummySource = new HashSet<Source>();
		CachedRowSet crs = DBEntityUrl.getEntityUrlsById(gobyIds);
		try
		{
			while (crs.next())
			{
				Long entityId = crs.getLong("entity_id");
				String image1 = null;
				String callToActionUrl = null;
				String url = crs.getString("url");
				int urlType = crs.getInt("url_type_id");
				Entity en = map.get(entityId);
				List<CatalogEntry> ces = en.getEntries();
				if (urlType == 1)
				{
					// Replaces a trailing slash, minus sign and digits with '/1', so a url ending
					// '/-250' ends '/1'; other urls pass unchanged before being sized to 106x106.
					image1 = url.replaceFirst("/(-\\d+)$", "/1");
				}
				else if (urlType == 4)
				{
					callToActionUrl = url;
				}
				//now add image1 and callToActionUrl as facets
				if (image1 != null)
				{
					ces.add(new CatalogEntry(new StringValueFacet("OUT", "IMAGE1", DBImage.processImageLink(image1, "106x106", imageServerVersion)), dummySource));
				}
				if (callToActionUrl != null)
				{
					ces.add(new CatalogEntry(new StringValueFacet("OUT", "CALL_TO_ACTION_URL", callToActionUrl), dummySource));
				}
				en.setEntries(ces);
				map.put(entityId, en);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error while reading from row set.", e);
		}
	}

	/**
	 * Adds one DESCRIPTION facet per description row, so an entity with several rows gets several;
	 * the entity must already be in the map.
	 */
	public static void addEntityDescriptionInfo(Map<Long, Entity> map, List<Long> gobyIds)
	{
		Set<Source> dummySource = new HashSet<Source>();
		CachedRowSet crs = DBEntityDescription.getEntityDescriptionsById(gobyIds);
		try
		{
			while (crs.next())
			{
				Long entityId = crs.getLong("entity_id");
				String description = crs.getString("description");
				Entity en = map.get(entityId);
				List<CatalogEntry> ces = en.getEntries();
				ces.add(new CatalogEntry(new StringValueFacet("OUT", "DESCRIPTION", description), dummySource));
				en.setEntries(ces);
				map.put(entityId, en);
			}
		}
		catch (SQLException e)
		{
			LOGGER.error("Error while reading from row set.", e);
		}		
	}

	/**
	 * Adds one VENUE facet per venue row, only for entities flagged time-sensitive by the cube
	 * step; with none flagged, no query runs.
	 */
	public static void addEntityVenueInfo(Map<Long, Entity> map)
	{
		List<Long> timeSensitiveEntityIds = getTimeSensitiveFavorites(map);
		Set<Source> dummySource = new HashSet<Source>();
		if (timeSensitiveEntityIds.size() > 0)
		{
			CachedRowSet crs = DBEntity.selectEntityVenueByEventEntityId(timeSensitiveEntityIds);			
			try
			{
				while (crs.next())
				{
					Long entityId = crs.getLong("entity_id");
					long venueEntityId = crs.getLong("venue_entity_id");
					String title = crs.getString("title");
					String city = crs.getString("city");
					String state = crs.getString("state");
					// The venue is built from the venue entity id, title, city and state, with
					// 'CITY' as the fourth constructor argument.
					Venue venue = new Venue(Long.valueOf(venueEntityId), title, city, "CITY", state);
					VenueFacet vf = new VenueFacet("OUT", "VENUE", venue); 
					Entity en = map.get(entityId);
					List<CatalogEntry> ces = en.getEntries();
					ces.add(new CatalogEntry(vf, dummySource));
					en.setEntries(ces);
					map.put(entityId, en);
				}
			}
			catch (SQLException e)
			{
				LOGGER.error("Error while reading from row set.", e);
			}
		}
	}

	//	Get all favorites that are time sensitive
	private static List<Long> getTimeSensitiveFavorites(Map<Long, Entity> map)
	{
		List<Long> timeSensitiveEntityIds = new ArrayList<Long>();
		// Collects Entity.getId() values rather than the map keys; addEntityCubeInfo builds each
		// Entity from its key, so the two agree.
		for (Long key : map.keySet())
		{
			Entity en = map.get(key);
			if (en.isTimeSensitive())
			{
				timeSensitiveEntityIds.add(en.getId());
			}				
		}
		return timeSensitiveEntityIds;
	}

	/**
	 * Adds one DateTime facet per time range for each time-sensitive entity; entities for which
	 * the lookup returns no ranges get nothing.
	 */
	public static void addEntityDateTimeInfo(Map<Long, Entity> map)
	{
		List<Long> timeSensitiveEntityIds = getTimeSensitiveFavorites(map);
		Set<Source> dummySource = new HashSet<Source>();
		if (timeSensitiveEntityIds.size() > 0)
		{
			Map<Long, List<TimeRange>> mapOfEntityIdTrs = DBEntityDatetime.selectEntityDateTimeByEntityId(timeSensitiveEntityIds);
			for (Long entityId : mapOfEntityIdTrs.keySet())
			{
				Entity en = map.get(entityId);
				List<CatalogEntry> ces = en.getEntries();
				for (TimeRange tr : mapOfEntityIdTrs.get(entityId))
				{
					DateTimeFacet dtf = new DateTimeFacet("OUT", "DateTime", tr);
					ces.add(new CatalogEntry(dtf, dummySource));			
				}
				en.setEntries(ces);
				map.put(entityId, en);				
			}
		}
	}

    /**
     * The Database logger
     */
    private final static Logger LOGGER = LogManager.getLogger(DBFavorite.class);

}
