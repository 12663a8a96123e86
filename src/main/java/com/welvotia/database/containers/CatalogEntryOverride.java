/*
 * Turns one row of an override table into a CatalogEntryOverride, which pairs a single facet with
 * an override kind (override, ban or add), the source URLs and an integer status.
 * crs2CatalogEntryOverride reads every column first. It takes the override type from the first
 * true flag, then builds the facet from the first filled column group in a fixed priority order.
 * It returns null if either is missing, or if a SQLException is caught and logged. The
 * constructors derive the OverrideFacet tag from the facet with OverrideFacet.valueOf(Facet) and
 * parse the status text into an int.
 */
package com.welvotia.database.containers;

import com.welvotia.database.sql.DBDomain;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CatalogEntryOverride {
    /**
     * Names the part of a catalog entry an override targets; string facets are mapped by tag name,
     * so their tag names must spell a constant exactly.
     */
    public enum OverrideFacet { TITLE, 
                                PHONE,
                                WEBSITE,
                                EMAIL,
                                DESCRIPTION,
                                IMAGE,
                                CALL_TO_ACTION_URL,
                                LOCATION,
                                CATEGORY,
                                DATE_TIME,
                                REVIEW_RATING,
                                VENUE,
                                HOURS,
                                MENU_URL,
                                CLOSED,
                                BRAND_CODE,
                                ENTITY_STATUS,
                                STATUS,
                               ;
                    /**
                     * Picks the constant by the facet's runtime class; a StringValueFacet uses the
                     * enum's built-in valueOf(String) on its tag name, so tag "PHONE" gives PHONE
                     * and a tag with no constant throws IllegalArgumentException, while any other
                     * unlisted class gives null.
                     */
                    public static OverrideFacet valueOf(Facet f){
                        if ( f instanceof DomainFacet){
                            return CATEGORY;
                        }
                        else if ( f instanceof LocationFacet){
                            return LOCATION;
                        }
                        else if (f instanceof DateTimeFacet){
                            return DATE_TIME;
                        }
                        else if (f instanceof ReviewRatingFacet){
                            return REVIEW_RATING;
                        }
                        else if (f instanceof StringValueFacet){
                            return valueOf(f.getTagName());
                        }
                        else if (f instanceof VenueFacet){
                            return VENUE;
                        }
                        else {
                            return null;
                        }
                    }
    
    };
    
    public enum OverrideType { OVERRIDE, BAN, ADD };
    
    /**
     * Reads the row the cursor is already on and never moves the cursor, so the caller positions
     * it before each call.
     */
    public static CatalogEntryOverride crs2CatalogEntryOverride(ResultSet crs){
        Facet facet = null;
        OverrideType ot = null;
        
        try {
            String customerId = crs.getString("customer_id");
            
            //facets
            String title = crs.getString("title");
            String phone = crs.getString("phone");
            String website = crs.getString("website");
            String description = crs.getString("description");
            String image = crs.getString("image");
            String callToActionUrl = crs.getString("call_to_action_url");
            String email = crs.getString("email");
            
            String address = crs.getString("address");
            String zip = crs.getString("zip");
            String city = crs.getString("city");
            String state = crs.getString("state");
            String hours = crs.getString("hours");
            // getDouble yields 0 for SQL NULL, so a missing coordinate reads as 0, which is why
            // the location test below treats zero as absent.
            double latitude = crs.getDouble("latitude");
            double longitude = crs.getDouble("longitude");
            
            // getInt yields 0 for SQL NULL, so a NULL category_id behaves like 0 and never selects
            // the category branch.
            int categoryId = crs.getInt("category_id");
            
            Timestamp start = crs.getTimestamp("start_time");
            Timestamp end = crs.getTimestamp("end_time");
            
            
            // getBoolean yields false for SQL NULL, so an unset flag never picks an override type.
            boolean override = crs.getBoolean("override");
            boolean ban = crs.getBoolean("ban");
            boolean add = crs.getBoolean("add");
            
            String sourceURL = crs.getString("source_source_url");
            String sourceCallToActionURL = crs.getString("source_call_to_action_url");
            
            int rating = crs.getInt("rating");
            int locationId = crs.getInt("location_id");
            String review = crs.getString("review");
            long venueId = crs.getLong("venue_entity_id");
            
            String menuUrl = crs.getString("menu_url");
            
            boolean closed = crs.getBoolean("closed");
            String brandCode = crs.getString("brand_code");

            String country = crs.getString("country");
            String resolver = crs.getString("resolver");
            
            String doorNumber = crs.getString("door_number");
            String streetName = crs.getString("street_name");
            String streetBody = crs.getString("street_body");
            String streetType = crs.getString("street_type");
            String streetDirection = crs.getString("street_direction");
            
            String entityStatus = crs.getString("entity_status");
            String status = crs.getString("status");
            
            // The flags are checked in the order override, ban, add; a row with both ban and add
            // true becomes BAN, and a row with none leaves ot null, so null is returned.
            if ( override ) {
                ot = OverrideType.OVERRIDE;
            }
            else if ( ban ){
                ot = OverrideType.BAN;
            }
            else if (add) {
                ot = OverrideType.ADD;
            }
            
            // Only the first matching column group becomes the facet and later columns are
            // ignored; a row with both title and phone yields just a TITLE facet.
            if ( title != null ){
                facet = new StringValueFacet("OUT", "TITLE", title);
            }
            else if ( phone != null){
                facet = new StringValueFacet("OUT", "PHONE", phone);
            }
            else if ( website != null){
                facet = new StringValueFacet("OUT", "WEBSITE", website);
            }
            else if ( description != null ){
                facet = new StringValueFacet("OUT", "DESCRIPTION", description);
            }
            else if ( image != null ){
                facet = new StringValueFacet("OUT", "IMAGE", image);
            }
            else if ( callToActionUrl != null ){
                facet = new StringValueFacet("OUT", "CALL_TO_ACTION_URL", callToActionUrl);
            }
            else if ( hours != null){
                facet = new StringValueFacet("OUT", "HOURS", hours);
            }
            else if ( email != null){
                facet = new StringValueFacet("OUT", "EMAIL", email);
            }
            else if ( categoryId > 0 || categoryId == -100 ){
                Category c = DBDomain.selectCategoryById(categoryId);
                facet = new DomainFacet("OUT", KnownFacets.CATEGORY.toString(), c);
            }
            else if ( (start != null & end != null ) ) {
                TimeRange tr = new TimeRange( TimePoint.valueOf(start), TimePoint.valueOf(end));
                facet = new DateTimeFacet("OUT", "DateTime", tr);
            }
            else if ( (latitude != 0 & longitude != 0 ) || ( address != null || city != null || 
                 state != null || zip != null || doorNumber != null || streetName != null || streetBody != null 
                 || streetType != null || streetDirection != null) ){
                Location l = new Location();
                l.setCity(city);
                l.setState(state);
                l.setAddressLineZeroLen(address);
                l.setZipcode(zip);
                l.setLatitude(latitude);
                l.setLongitude(longitude);
                l.setCountry(country);
                l.setDoorNumber(doorNumber);
                l.setStreetName(streetName);
                l.setStreetBody(streetBody);
                l.setStreetType(streetType);
                l.setStreetDirection(streetDirection);
                // Empty or null resolver text leaves the resolver unset; unmatched text makes
                // Location.Resolver.valueOf throw IllegalArgumentException, which the SQLException
                // handler does not catch.
                if ( (null != resolver) && (resolver.length() > 0)){
                    l.setResolver(Location.Resolver.valueOf(resolver));
                }
                // A location_id of 0, which NULL also reads as, leaves the location id unset.
                if (locationId != 0 ){
                    l.setLocationId(locationId);
                }
                facet = new LocationFacet("OUT", "LOC1", l);
            }
            else if ( (rating != 0 || review != null) ){
                ReviewRating rr = new ReviewRating(review,rating);
                rr.setCustomerId(customerId);
                facet = new ReviewRatingFacet("OUT", "REVIEW_RATING", rr);
            }
            else if ( venueId != 0L){
                Venue v = new Venue(venueId);
                facet = new VenueFacet("OUT", "VENUE", v);
            }
            else if ( menuUrl != null ){
                facet = new StringValueFacet("OUT", "MENU_URL", menuUrl);
            }
            else if ( closed ){
                // A closed entry carries no text of its own, so the facet stores the fixed value
                // "c".
                facet = new StringValueFacet("OUT", "CLOSED", "c");
            }
            else if ( brandCode != null ){
                facet = new StringValueFacet("OUT", "BRAND_CODE", brandCode);
            }
            else if (entityStatus != null){
                facet = new StringValueFacet("OUT","ENTITY_STATUS", entityStatus);
            }
            else if (status != null){
                facet = new StringValueFacet("OUT","STATUS", status);
            }
            
            //make sure we have both required
            if ( facet == null ) return null;
            // A row is usable only when it yields both a facet and an override type; otherwise the
            // caller gets null.
            if ( ot == null ) return null;
            
            Source source = new Source(sourceURL, sourceCallToActionURL);
            
            // A null status column takes the default status; other text is parsed as an integer by the constructor.
            CatalogEntryOverride ceo = (status == null) ? new CatalogEntryOverride(facet, source, ot)
                                                        : new CatalogEntryOverride(facet, source, ot, status);
            return ceo;
        }
        catch (SQLException e){
            // The error is logged and the method falls through to return null, so callers cannot
            // tell a read error from a row lacking a facet or type.
            LOGGER.error("Error while reading from row set.", e);
        }
        

        return null;
    }

    /**
     * Set from the facet in the constructor; setFacet does not recompute it, so after setFacet it
     * may disagree with the new facet unless setOverrideFacetType is also called.
     */
    private OverrideFacet overrideFacetType;
    private OverrideType overrideType;
    private Facet facet;
    private Source source;
    private int status;
    
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric status text, so status
     * must hold an integer such as "3"; overrideFacetType ends up null when the facet class has no
     * mapping.
     */
    public CatalogEntryOverride(Facet facet, Source source, OverrideType ot, String status)
    {
        this.facet = facet;
        this.source = source;
        this.overrideFacetType = OverrideFacet.valueOf(facet);
        this.overrideType = ot;
        this.status = Integer.parseInt(status);
    }
    
    public CatalogEntryOverride(Facet facet, Source source, OverrideType ot )
    {
        // Delegates with status "0", so rows with a NULL status column get status 0.
        this(facet, source, ot, "0");
    }


    public OverrideFacet getOverrideFacetType() {
        return overrideFacetType;
    }

    public void setOverrideFacetType(OverrideFacet overrideFacetType) {
        this.overrideFacetType = overrideFacetType;
    }

    
    public OverrideType getOverrideType() {
        return overrideType;
    }

    public void setOverrideType(OverrideType overrideType) {
        this.overrideType = overrideType;
    }

    public Facet getFacet() {
        return facet;
    }

    /**
     * Replaces only the facet; overrideFacetType keeps the value derived from the previous facet.
     */
    public void setFacet(Facet facet) {
        this.facet = facet;
    }
    
    public Source getSource(){
        return source;
    }
    
    public void setSource(Source source){
        this.source = source;
    }
    
    public int getStatus(){
        return status;
    }
    
    /**
     * Shared by all instances and used only for the row-read error in crs2CatalogEntryOverride.
     */
    private static final Logger LOGGER = LogManager.getLogger(CatalogEntryOverride.class);

}
