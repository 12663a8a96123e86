package com.welvotia.database.util;

import com.welvotia.database.containers.Artist;
import com.welvotia.database.containers.ArtistFacet;
import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.CatalogEntryOverride;
import com.welvotia.database.containers.DateTimeFacet;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.OverallRatingFacet;
import com.welvotia.database.containers.PriceRatingFacet;
import com.welvotia.database.containers.Source;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.containers.VenueFacet;
import com.welvotia.util.StringManip;
import com.welvotia.util.StringUtil;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Utility methods for working with {@link Facet}s.
 */
public final class FacetUtil
{
    public static final String TITLE_TAG_NAME = "TITLE";
    public static final String PHONE_TAG_NAME = "PHONE";
    /**
     * A price rating facet with exactly this tag name is taken as already on the 0 to 4 scale.
     * Every other tag name is treated as a 0 to 5 scale.
     */
    public static final String PRICE_RATING_TAG_NAME = "PRICERATING.4";

    public static final String OUT_TAG_SCHEMA_NAME = "OUT";
    
    public static final String BRAND_CODE_TAG_NAME = "BRAND_CODE";
    public static final String LANDMARK_TYPE_TAG_NAME = "LANDMARK_TYPE";
    public static final String LANDMARK_TAG_TAG_NAME = "LANDMARK_TAG";
    
    
    /**
     * This is the top of the target scale that price ratings are normalized to.
     */
    private static final int PRICE_RATING_MAX = 4;

    private FacetUtil()
    {
    }

    /**
     * Create a LocationFacet using official data.
     * 
     * @param id
     * @param lat
     * @param lon
     * @param streetAddress1
     * @param streetAddress2
     * @param zip
     * @param city
     * @param state
     * @param county
     * @param country
     * @param geocodeResolver
     * @return a trusted Location object
     */
    public static LocationFacet createTrustedLocationFacet(Integer id, Double lat, Double lon,
            String streetAddress1, String streetAddress2, String zip, String city, String state,
            String county, String country, String geocodeResolver)

    {
        // Every extended field is passed as null, so location confidence stays unset and only the
        // basic address and coordinates are filled.
        return createTrustedLocationFacet(id, lat, lon, streetAddress1, streetAddress2, zip, city,
                state, county, country, geocodeResolver, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null);
    }

    public static LocationFacet createTrustedLocationFacet(Integer id, Double lat, Double lon,
            String streetAddress1, String streetAddress2, String zip, String city, String state,
            String county, String country, String geocodeResolver, String locConf,
            String buildingName, String doorNumber, String streetDirection, String streetName,
            String streetBody, String streetType, String subLocality, String subStreet,
            String suite, String locale, String locality, String timezone, String geocodeStatus,
            String geocodeSubStatus, Double geocodeRating, String geocodeSourceService)
    {
        Location loc = new Location();
        loc.setLocationId(id);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAddressLine1(streetAddress1);
        loc.setAddressLine2(streetAddress2);
        loc.setZipcode(zip);
        loc.setCity(city);
        loc.setState(state);
        loc.setCounty(county);
        loc.setCountry(country);
        // Enum valueOf matches constant names exactly, including case, and throws
        // IllegalArgumentException for any other name. A blank resolver leaves the resolver unset.
        if(StringUtil.isNotBlank(geocodeResolver))
        {
        	loc.setResolver(Location.Resolver.valueOf(geocodeResolver));
        }
        
        // Only null or "" skips this step. Unlike the resolver check, a whitespace-only value
        // still reaches valueOf and throws.
        if(locConf != null && !locConf.equalsIgnoreCase(""))
        {
            loc.setLocConf(Location.LocationConfidence.valueOf(locConf));
        }
        loc.setBuildingName(buildingName);
        loc.setDoorNumber(doorNumber);
        loc.setStreetDirection(streetDirection);
        loc.setStreetName(streetName);
        loc.setStreetBody(streetBody);
        loc.setStreetType(streetType);
        loc.setSubLocality(subLocality);
        loc.setSubStreet(subStreet);
        loc.setSuite(suite);
        loc.setLocale(locale);
        loc.setLocality(locality);
        loc.setOlsonTimezone(timezone);
        loc.setGeocodeStatus(geocodeStatus);
        loc.setGeocodeSubstatus(geocodeSubStatus);
        loc.setGeocodeRating(geocodeRating);
        loc.setGeocodeSource(geocodeSourceService);

        // Precision is always CITY, whatever detail the caller supplies.
        loc.setPrecision(Location.LocationType.CITY);

        // The tag name is fixed as "LOC1". A lookup through findLocationFacet(facets, tagName)
        // must use that exact, case-sensitive name.
        return new LocationFacet(FacetUtil.OUT_TAG_SCHEMA_NAME, "LOC1", loc);
    }
    
	
	/**
	 * NOTE: the first location facet in the list
	 * will be returned. There is no guarantee that there
	 * will only be one.
	 *
	 * @param facets the facets
	 * @return The location of the first {@link LocationFacet} in the list.
	 */
	public static Location findLocationFacet(List<Facet> facets)
	{
	    // The class match is exact, so subclasses of LocationFacet are not found.
	    LocationFacet facet = findFacet(facets, LocationFacet.class);
	    return facet == null ? null : facet.value;
	}
	
	/**
	 * Finds the {@link LocationFacet} associated with the passed {@code tagName}.  If multiple facets
	 * exist with the {@code tagName} then the first one will be returned.
	 * 
	 * @param facets the facet list
	 * @param tagName the tag name of the location facet
	 * @return The {@link Location} associated with the {@code tagName}
	 */
	public static Location findLocationFacet(List<Facet> facets, String tagName)
	{
	    LocationFacet facet = findFacet(facets, tagName, LocationFacet.class);
	    return facet == null ? null : facet.value;
	}	
	
    /**
     * Find the single {@link VenueFacet} if one exists for the given
     * facets or {@code null} if none exist. <b>Note:</b> the first facet found
     * will be returned. There is no guarantee that there will only be one
     * {@link VenueFacet}.
     * 
     * @return The venue of the first {@link VenueFacet} in the list.
     * @param facets The facet list.
     */
    public static Venue findVenueFromFacetList(List<Facet> facets)
    {
        VenueFacet facet = findFacet(facets, VenueFacet.class);
        return facet == null ? null : facet.value;
    }

	/**
     * Find the single {@link ArtistFacet} if one exists for the given
     * facets, or an empty list if none exist.
     * 
     * <i>Note:</i> the first facet found
     * will be returned. There is no guarantee that there will only be one
     * {@link ArtistFacet}.
     * 
     * @return The artists of the first {@link ArtistFacet} in the list.
     * @param facets The facet list.
     */
    public static List<Artist> findArtistFromFacetList(List<Facet> facets)
    {
        ArtistFacet fac = findFacet(facets, ArtistFacet.class);
        // When no artist facet exists, a new empty list is returned each time, never null.
        return fac != null ? fac.value : new ArrayList<>();
   }
	
	/**
	 * Get the list of {@link PriceRatingFacet} list form the facet list.
	 * @param list the facet list.
	 */
	public static List<Double> findPriceRatingListFromFacetList(List<Facet> list)
	{
	   List<Double> results = new ArrayList<>();

	   // The list must not be null. Facets that are not price ratings are skipped, and results
	   // keep the order of the facets.
	   for(Facet item : list)
	   {
	      if( item instanceof PriceRatingFacet)
	      {
	         PriceRatingFacet price = (PriceRatingFacet) item;
	         int max;
	         // The tag name comparison is case-sensitive.
	         if(price.getTagName().equals(PRICE_RATING_TAG_NAME))
	         {
	       	  max = PRICE_RATING_MAX;
	         }
	         else
	         {
	       	  max = 5;
	         }

	         // For example, 3.0 on a 0 to 5 scale becomes 3.0 * 4 / 5 = 2.4.
	         Double val = normalizePriceRating(price.getValue(), max);
	         results.add(val);
	      }
	   }

	   return results;
	}

	/**
	 * Takes a natural price rating normalizes it to a scale 
	 * between 0 and 4. The 0 to 4 scale should be interpreted as the number of 
	 * '$' signs.
	 * @param value natural rating
	 * @param normalizedMax the maximum value of the natural rating's range
	 * @return a normalized price rating, or 0 if the value is null
	 */
	 static Double normalizePriceRating(Double value, int normalizedMax)
	{
		// A missing rating becomes 0.0, which cannot be told apart from a real zero rating.
		if(value == null)
			return 0.0;
		
		// A value already on the 4 scale is returned unchanged, with no clamping to the range.
		if(normalizedMax == PRICE_RATING_MAX)
		{ //return as is;
			return value;
		}
		else
		{
			// For example, 5.0 on a 5 scale gives 4.0, and 2.5 gives 2.0. The division is floating
			// point, so fractions are kept.
			return (value * PRICE_RATING_MAX) / normalizedMax;
		}
	}


	
	
	/**
	 * Find all the categories from a list of Facet.
	 * @param facs the list of facets.
	 * @return the list of categories
	 */
	public static List<Category> findCategoriesFromFacetList(List<Facet> facs)
	{
	    // A null list gives an empty list. Domain facets with no category are skipped.
	    List<Category> cats = new ArrayList<>();
	    if(facs != null)
	    {
	        for(Facet f : facs)
	        {
	            if(f instanceof DomainFacet)
	            {
	                DomainFacet df = (DomainFacet) f;
	                if(df.getCategory() != null)
	                {
	                    cats.add(df.getCategory());
	                }
	            }
	        }
	    
	    }
	    
        return cats;
	
	}
	
    /**
     * Get a starting date from the date/time facets in the list of facets.
     * Currently will only return the first date/time facet found.
     * 
     * @param facets The facets to search for the date/time facet
     * @return The first 10 characters of the start timestamp's string form,
     * or <code>null</code> if the date / time facet was not found or has no start.
     */
    public static String getStartTimeFromFacetList(List<Facet> facets)
	{
        DateTimeFacet dtf = findDateTimeFacet(facets);
        // Only the first DateTimeFacet is read. substring(0,10) throws if the timestamp's string
        // form is shorter than 10 characters.
        return dtf == null || dtf.value.getStartTimestamp() == null ? null : dtf.value.getStartTimestamp().toString().substring(0,10);
	}
	
    /**
     * Get an ending date from the date/time facets in the list of facets.
     * Currently will only return the first date/time facet found.
     * 
     * @param facets The facets to search for the date/time facet
     * @return The first 10 characters of the end timestamp's string form,
     * or <code>null</code> if the date / time facet was not found or has no end.
     */
    public static String getEndTimeFromFacetList(List<Facet> facets)
    {
        DateTimeFacet dtf = findDateTimeFacet(facets);
        // Same rule as the start time: the first facet only, and the first 10 characters of the
        // string form.
        return dtf == null || dtf.value.getEndTimestamp() == null ? null : dtf.value.getEndTimestamp().toString().substring(0,10);
    }

    /**
     * Convenience method to find an {@link OverallRatingFacet} in a list of facets.
     * @param facets The list of facets to search
     * @return The first {@link OverallRatingFacet} found, or {@code null} if none were found.
     */
    public static OverallRatingFacet findOverallRatingFacetFromFacetList(List<Facet> facets)
    {
        return findFacet(facets, OverallRatingFacet.class);
    }
	
	
	/**
	 * Adds the passed in string to the passed in list of {@link CatalogEntry}s.
	 * @param entries The list to append a new {@link CatalogEntry} to.
	 * @param value The string value to place in a {@link StringValueFacet}
	 * @param tagName The tag name to use when creating the {@link StringValueFacet}
	 * @param source The sources of the new entry
	 */
	public static void addSingleStringFacet(List<CatalogEntry> entries, String value, String tagName, Set<Source> source)
	{
	    // A null or empty value adds no entry. A whitespace-only value is still added.
	    if (value != null && value.length() > 0)
	    {
	        entries.add(new CatalogEntry(new StringValueFacet(OUT_TAG_SCHEMA_NAME, tagName, value), source));
	    }
	}
	
	/**
	 * Strips invalid XML characters and HTML from the text facets
	 * in the passed in list.
	 *
	 * @param facs the list of facets to clean
	 * @return the updated list of facets
	 */
	public static List<Facet> cleanStringFacetsFromFacetList(List<Facet> facs)
	{
	    // The input list is left alone. Facets that are not strings are the same instances in the
	    // new list, not copies.
	    List<Facet> cleanFacets = new ArrayList<>();
	    
	    for(Iterator<Facet> it = facs.iterator(); it.hasNext();)
	    {
	        Facet f = it.next();
	        cleanFacets.add(cleanStringFacet(f));
        }
	    
	    return cleanFacets;
	}
	
	/**
	 * Cleans the string facet passed in and returns the updated facet.
	 * @param f the facet to clean
	 * @return a cleaned copy if f is a {@link StringValueFacet}, otherwise f itself
	 */
    private static Facet cleanStringFacet(Facet f)
    {
        Facet newFacet = null;
        
        if(f instanceof StringValueFacet)
        {
            StringValueFacet svf = (StringValueFacet)f;
            List<String> vals = svf.getValue();
            
            List<String> newVals = new ArrayList<>();
            
            for(Iterator<String> it = vals.iterator(); it.hasNext();)
            {
                String val = it.next();
                // Null values are dropped, so the cleaned facet can hold fewer values than the
                // original.
                if (val != null)
                {
                    // Order matters here: entity decoding runs last, so text it produces does not
                    // pass through the XML or HTML stripping.
                    String txt = StringManip.stripNonValidXMLCharacters(val);
                    txt = StringManip.stripHTML(txt);
                    txt = StringManip.replaceHTMLEntityCodes(txt);
                    newVals.add(txt);
                }
            }
            
            // The schema and tag name are carried over; only the value list is replaced.
            newFacet = new StringValueFacet(svf.getTagSchema(), svf.getTagName(), newVals);
        }
        
        return newFacet == null ? f : newFacet;
    }

	
	/**
	 * Finds the value associated with the passed in tag name
	 *
	 * @param list the list of facets or entries
	 * @param tagName the tag name to search for
	 * @return the string value associated with the tag name, or null if none was found
	 */
	public static String findStrFacet(List<?> list, String tagName)
	{
	    String source = null;
	    
	    if(list != null && list.size() >= 1)
	    {
    	    // The element type is judged from the first element only, and the casts are unchecked.
    	    // A later element of the other type throws ClassCastException inside the search. A
    	    // list of any other type gives null.
    	    if(list.get(0) instanceof Facet)
    	    {
    	        List<Facet> facets = (List<Facet>)list;
    	        source = findStrFacetFromFacetList(facets, tagName);
    	    }
    	    else if(list.get(0) instanceof CatalogEntry)
    	    {
    	        List<CatalogEntry> ces = (List<CatalogEntry>)list;
    	        source = findStrFacetFromCatalogEntryList(ces, tagName);
    	    }
	    }
	    
	    return source;
	}
	
    /**
     * Tells whether the facets passed in contain both a title and a location.
     *
     * @param facets the list of facet objects
     * @return whether the passed in facets contain a title and a location facet
     */
    public static boolean hasTitleAndLocation(List<Facet> facets)
    {
    	boolean hasTitle = false;
    	boolean hasLocation = false;
    	
    	if (facets == null)
	    {
    		if(DEBUG)
    		{
    			LOGGER.debug("Facet list was null.");
    		}
    		
    		return false;
	    }
    	
        for (Facet f : facets)
        {
            if(DEBUG)
            {
            	LOGGER.debug("Checking tag " + f.getTagName() + " for title/location.");
            }
        	// The loop never stops early, so every tag is checked and logged in debug mode.
        	if (f instanceof LocationFacet)
            {
        		// Location is detected by instanceof, so subclasses count here, unlike the exact
        		// class match in findFacet.
        		hasLocation = true;
            }

            // Title is detected by tag name alone, ignoring case, on a facet of any class.
            if (StringUtil.equalsIgnoreCase(f.getTagName(), TITLE_TAG_NAME))
            {
            	hasTitle = true;
            }
        }
        
        boolean hasTandL = hasLocation && hasTitle;
        
        if(DEBUG && !hasTandL)
        {
        	if(!hasLocation)
        	{
        		LOGGER.debug("Could not find location facet.");
        	}
        	
        	if(!hasTitle)
        	{
        		LOGGER.debug("Could not find title facet.");
        	}
        }
        
        return hasTandL;
    }
    
    /**
     * Finds a sting value based on a list of {@link Facet}s.
     *
     * @param facets the list of facets from which to find the value
     * @param tagName the tag name of the desired string facet
     * @return the string value of the facet
     */
    private static String findStrFacetFromFacetList(List<Facet> facets, String tagName)
    {
        String source = null;
        
        for(Facet f : facets)
        {
            // A string facet whose value list is empty returns null, so the search moves on to
            // later facets.
            source = getStringValue(f, tagName);
            if(source != null)
            {
                return source;
            }
        }
        
        return null;
   }
    
    /**
     * Finds a string value based on a list of CatalogEntries.
     * 
     * @param ces The catalog entry list to search.
     * @param tagName the tag name of the desired string facet
     * @return The string value, or {@code null} if none was found.
     */
    private static String findStrFacetFromCatalogEntryList(List<CatalogEntry> ces, String tagName)
    {
        List<Facet> facets = new ArrayList<>();
        for(CatalogEntry ce : ces)
        {
            // The entries are unwrapped to their facets so the facet-list search can be reused.
            facets.add(ce.facet);
        }
        return findStrFacetFromFacetList(facets, tagName);
    }
    
	
	
	/**
	 * Gets the contained string from this facet if it's a {@link StringValueFacet}, 
	 * and the tag names match
	 * @param f the facet to check
	 * @param tagName the tag name of the desired String Facet
	 * @return the value of the {@link StringValueFacet}, if f is a StringValueFacet, and the
	 * tag names match. Otherwise, null 
	 */
	public static String getStringValue(Facet f, String tagName)
	{
	    String source = null;
        
        // The tag name match here ignores case, while findFacet with a tag name is case-sensitive.
        if(f instanceof StringValueFacet && f.getTagName().equalsIgnoreCase(tagName))
        {
            StringValueFacet svf = (StringValueFacet)f;
            List<String> vals = svf.getValue();
            
	        if(vals != null && vals.size() > 0)
	        {
	           // Any further values in the facet are ignored.
	           source = vals.get(0); // Only get the first value
	        }
        }
        
        return source;
	}
	
	
	/**
	 * Get a location Facet from the passed in facet list.
	 *
	 * @param facets the list of facets
	 * @return a location facet, if it is found
	 */
	public static Location getLocationFacet(List<Facet> facets)
	{
	    // This behaves the same as findLocationFacet(facets), using an exact class match and
	    // returning the first hit.
	    LocationFacet lf = findFacet(facets, LocationFacet.class);
	    return lf == null ? null : lf.value;
	} 

    /**
     * Convenience method to find a {@link DateTimeFacet} in a list of facets.
     * @param facets The list of facets to search
     * @return The {@link DateTimeFacet} found, or {@code null} if none was found.
     */
    public static DateTimeFacet findDateTimeFacet(List<Facet> facets)
    {
        return findFacet(facets, DateTimeFacet.class);
    }
	
	/**
	 * Get a manual override String value. The last matching override wins.
	 * @param overrides The CatalogEntryOverrides to search
	 * @param facetType The facet type to search for
	 * @param overrideType The override type to search for
	 * @param tagName The tag name of the StringValueFacet who's value to return
	 * @return the override value, or null if none was found
	 */
	public static String getOverrideValue(Iterable<CatalogEntryOverride> overrides, 
	        CatalogEntryOverride.OverrideFacet facetType, CatalogEntryOverride.OverrideType overrideType, String tagName)
	{
	    String overrideValue = null;
        if (overrides != null)
        {
            for (CatalogEntryOverride o : overrides)
            {
                if(o.getOverrideFacetType() == facetType)
                {
                    if(o.getOverrideType() == overrideType)
                    {
                        // Every match overwrites the earlier result, so the last match wins. A
                        // later match with no string value under tagName resets the result to
                        // null.
                        overrideValue = getStringValue(o.getFacet(), tagName);
                    }
                }
            }
        }
        
        return overrideValue;
	}

	/**
	 * Search all overrides for facets of the given type and return them
	 * @param overrides
	 * @param facetType
	 * @param overrideType
	 * @param clazz
	 * @return the matching facets
	 */
	public static <T extends Facet> List<T> getOverrideFacets(
		Iterable<CatalogEntryOverride> overrides, 
		CatalogEntryOverride.OverrideFacet facetType,
		CatalogEntryOverride.OverrideType overrideType, 
		Class<T> clazz)
	{
		List<T> ret = new ArrayList<T>();

        if (overrides != null)
        {
            for (CatalogEntryOverride override : overrides)
            {
            	// Null overrides in the iterable are skipped, not dereferenced.
            	if(override == null)
                {
                    continue;
                }
                if(override.getOverrideFacetType() != facetType || 
                        override.getOverrideType() != overrideType)
                {
                    continue;
                }
                
                Facet f = override.getFacet();
                // The class match is exact, so subclasses of clazz are excluded. Matches keep
                // iteration order.
                if(f != null && f.getClass() == clazz)
                {
                	ret.add((T)f);
                }
            }
        }
                
        return ret;
	}
    
   /**
   * Search all overrides for a facet of the given type and return the first one
   * @param overrides
   * @param facetType
   * @param overrideType
   * @param clazz
   * @return the first matching facet, or null
   */
    public static <T extends Facet> T getOverrideFacet(
        Iterable<CatalogEntryOverride> overrides, 
        CatalogEntryOverride.OverrideFacet facetType,
        CatalogEntryOverride.OverrideType overrideType, 
        Class<T> clazz)
    {
        // The filters are the same as in getOverrideFacets, but the first exact-class match is
        // returned instead of all of them.
        if (overrides != null)
        {
            for (CatalogEntryOverride override : overrides)
            {
                if(override == null)
                {
                    continue;
                }
                if(override.getOverrideFacetType() != facetType || 
                    override.getOverrideType() != overrideType)
                {
                    continue;
                }
                
                Facet f = override.getFacet();
                if(f != null && f.getClass() == clazz)
                {
                    return (T)f;
                }
            }
        }
                
        return null;
    }	
    
    /**
     * Finds the first facet of the given type
     * @param facets
     * @param clazz
     * @return the facet, or null
     */
    private static <T extends Facet> T findFacet(List<Facet> facets, Class<T> clazz)
    {
        // A null list gives null, the same result as finding no match.
        if (facets == null)
        {
            return null;
        }
        
        for (Facet facet : facets)
        {
            // equals on Class means an exact match, so a subclass instance is not returned.
            if(facet.getClass().equals(clazz))
            {
                return (T)facet;
            }
        }
        
        return null;
    }
    
    /**
     * Finds the first facet of the given type and tag name
     * @param facets Facet list to search
     * @param tagName The tag name to find
     * @param clazz Facet class type
     * @return the facet, or null
     */
    private static <T extends Facet> T findFacet(List<Facet> facets, String tagName, Class<T> clazz)
    {
        if (facets == null)
        {
            return null;
        }
        
        for (Facet facet : facets)
        {
            // Both the class and the tag name must match exactly; the tag name comparison is
            // case-sensitive.
            if(facet.getClass().equals(clazz) && facet.getTagName().equals(tagName))
            {
                return (T)facet;
            }
        }
        
        return null;
    }	
    

    /**
     * LOGGER must be declared before DEBUG, because static fields initialize in textual order and
     * DEBUG reads LOGGER.
     */
    private static final Logger LOGGER = LogManager.getLogger(FacetUtil.class);
    /**
     * The debug flag is read once, at class load. A log level changed at runtime does not affect
     * these checks.
     */
    private static final boolean DEBUG = LOGGER.isDebugEnabled();
}
