/*
 * Gathers one customer's feed: an optional location, artist, venue and search subscriptions, email
 * and mobile flags, an alert day and a set of date filters. Both constructors build the date
 * filters from the clock, so their ranges are fixed at construction. convertSubscriptionsToTheList
 * merges the separate subscriptions into one list and empties the originals. convertToTopNFeed
 * reads that merged list, so it must be filled first, and then collapses it into a single
 * aggregate subscription.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FunFeed {

	Integer customerId;
	Location location;
	

	
	boolean hasMobileFeed;

	public boolean isHasMobileFeed() {
		return hasMobileFeed;
	}

	public void setHasMobileFeed(boolean hasMobileFeed) {
		this.hasMobileFeed = hasMobileFeed;
	}

	public boolean isHasEmailFeed() {
		return hasEmailFeed;
	}

	public void setHasEmailFeed(boolean hasEmailFeed) {
		this.hasEmailFeed = hasEmailFeed;
	}
	boolean hasEmailFeed;
	
	String alertDay;
	
	List<FFSubscription> venues;
	FFSubscription artists;
	List<FFSubscription> searches;
	
	/**
	 * No method here updates this count; only its setter changes it.
	 */
	int noOfSubscriptions;
	
	public int getNoOfSubscriptions() {
		return noOfSubscriptions;
	}

	public void setNoOfSubscriptions(int noOfSubscriptions) {
		this.noOfSubscriptions = noOfSubscriptions;
	}

	List<FFSubscription> subscriptions;
	
	public List<FFSubscription> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<FFSubscription> subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * Built by its own getTimeRange call, so it is a separate object from the next 7 days entry in
	 * dateParams.
	 */
	DateParam defaultDateParam;
	List<DateParam> dateParams;
	
	
	
	
	private DateParam initDefaultDateParam(){
		TimeRange tr3 = getTimeRange("next 7 days");
		DateParam next7Days =  new DateParam("next 7 days","next 7 days",tr3);
		return next7Days;
	}
	
	/**
	 * Returns the filters in the order today, this weekend, next 7 days.
	 */
	private List<DateParam>  initDateParams(){
		List<DateParam> dps  = new ArrayList<DateParam>();
		
		TimeRange tr1 = getTimeRange("today");
		TimeRange tr2 = getTimeRange("this weekend");
		TimeRange tr3 = getTimeRange("next 7 days");
		
		
		DateParam today =  new DateParam("today","today",tr1);
		DateParam thisWeekend =  new DateParam("this weekend","this weekend",tr2);
		DateParam next7Days =  new DateParam("next 7 days","next 7 days",tr3);
		dps.add(today);
		dps.add(thisWeekend);
		dps.add(next7Days);
		
		return dps;
		
	}
	
	/**
	 * Builds start and end points from the current time. Any label other than the three known ones
	 * gives a TimeRange whose two ends are both null.
	 */
	private TimeRange getTimeRange(String label){
		TimeRange tr=null;

		TimePoint start=null;
		TimePoint end=null;
		
		Calendar cd = new GregorianCalendar();
		
		if(label.equals("this weekend")){
			start  = new TimePoint(new GregorianCalendar());
			
			end = new TimePoint(new GregorianCalendar());
			
			// Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7, so 8 - day gives 2 on
			// Friday, 1 on Saturday and 7 on Sunday.
			int day = cd.get(Calendar.DAY_OF_WEEK);
			
			
			// From Friday through Sunday, only the end point is rolled; the start point stays at
			// the current time.
			if(day==Calendar.FRIDAY||day==Calendar.SATURDAY||day==Calendar.SUNDAY)
				end.rollNDays(8-day);
				
			else{
				// On a weekday, 6 - day is the distance to Friday (6), e.g. on Monday (2) start
				// gets 4 and end gets 6.
				start.rollNDays(6-day);	
				end.rollNDays(8-day);
			}
			
		}
		else if(label.equals("today")){
			
			// Start and end use two separate calendars that both hold the current time.
			start  = new TimePoint(new GregorianCalendar());
			
			end = new TimePoint(new GregorianCalendar());
			
		}
		else if(label.equals("next 7 days")){
			start  = new TimePoint(new GregorianCalendar());
			
			Calendar cd1 = new GregorianCalendar();
			
			// The end keeps the time of day, e.g. a Monday at 14:00 gives the following Monday at
			// 14:00.
			cd1.add(Calendar.DAY_OF_YEAR, 7);
			
			end = new TimePoint(cd1);
			
		}
		
		tr = new TimeRange(start,end);
		
		
		return tr;
	}

	public FunFeed(Integer customerId,	Location location, List<FFSubscription> venues,  FFSubscription artists,  
			List<FFSubscription> searches) {
		super();
		this.customerId = customerId;
		this.location = location;
		
		
		this.dateParams = initDateParams();
		this.defaultDateParam = initDefaultDateParam();
		
		this.venues = venues;
		this.artists = artists;
		this.searches = searches;
		
	}

	/**
	 * Same setup as the first constructor, except that location stays null.
	 */
	public FunFeed(Integer customerId, List<FFSubscription> venues,  FFSubscription artistSubs,  List<FFSubscription> searches) {
		super();
		this.customerId = customerId;
	
		this.dateParams = initDateParams();
		
		this.venues = venues;
		this.artists = artistSubs;
		this.searches = searches;
		
		this.defaultDateParam = initDefaultDateParam();
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	
	public List<FFSubscription> getVenues() {
		return venues;
	}

	public void setVenues(List<FFSubscription> venues) {
		this.venues = venues;
	}

	public FFSubscription getArtists() {
		return artists;
	}

	public void setArtists(FFSubscription artists) {
		this.artists = artists;
	}

	public List<FFSubscription> getSearches() {
		return searches;
	}

	public void setSearches(List<FFSubscription> searches) {
		this.searches = searches;
	}
	
	/**
	 * Merges in the order artist, venues, searches. The clear calls empty the very list objects
	 * that were passed in, so any other holder of those lists sees them emptied, while the new
	 * list keeps the same FFSubscription objects.
	 */
	public void convertSubscriptionsToTheList(){
		subscriptions = new ArrayList<FFSubscription>();
		if(artists!=null){
			subscriptions.add(artists);
			artists = null;
		}
		if(venues!=null){
			subscriptions.addAll(venues);
			venues.clear();
		}
		if(searches!=null){
			subscriptions.addAll(searches);
			searches.clear();
		}
		
	}

	/**
	 * Returns the entries whose visible flag is set, in list order. venues must be non-null, and
	 * after the merge the result is empty.
	 */
	public List<FFSubscription> getVenues(boolean visible) {
		
		
		List<FFSubscription> vs = new ArrayList<FFSubscription> ();
		for (FFSubscription v : venues) {
			if (v.isVisible()) vs.add(v);
		}
		return vs;
	}

	/**
	 * Returns the artist subscription only when it is present and visible; otherwise it returns
	 * null.
	 */
	public FFSubscription getArtists(boolean visible) {
		if(artists!=null){
			if (artists.isVisible())
				return artists;
			else 
				return null;
		}
		else{
			return null;
		}
	}

	/**
	 * Same filter as for venues; searches must be non-null.
	 */
	public List<FFSubscription> getSearches(boolean visible) {
		
		List<FFSubscription> vs = new ArrayList<FFSubscription> ();
		for (FFSubscription v : searches) {
			if (v.isVisible()) vs.add(v);
		}
		return vs;
	}
	public String getAlertDay() {
		return alertDay;
	}

	public void setAlertDay(String dayOfTheWeek) {
		this.alertDay = dayOfTheWeek;
	}


	public DateParam getDefaultDateParam() {
		return defaultDateParam;
	}

	public void setDefaultDateParam(DateParam defaultDateParam) {
		this.defaultDateParam = defaultDateParam;
	}
	

	
	/**
	 * Generates a Top N feed
	 * @param topN maximum number of results, one per group id
	 */
	public void convertToTopNFeed(int topN) {
		// The type "aggregate" matches no subject branch in the FFSubscription converter.
		FFSubscription ffs = new FFSubscription(0);
		ffs.setType("aggregate");
		
		List<Result> res = new ArrayList<Result>();
		// subscriptions must be non-null, e.g. filled by convertSubscriptionsToTheList or
		// setSubscriptions.
		for (FFSubscription ffa:subscriptions) {
			
			if (ffa.getResults() != null) {
				res.addAll(ffa.getResults());
			}
		}
		
		List<Result> topNResults = new ArrayList<Result>();
		Set<Long> feedIds = new HashSet<Long> ();
		// Keeps the first result seen for each group id, in subscription order and then result
		// order. With topN 2 and group ids 5, 5, 7, 9, it keeps the first 5 and the 7. topN 0
		// gives an empty list, and a negative topN keeps every first-seen result.
		for (Result r: res) {
			if (topNResults.size() == topN) break;
			boolean unique = feedIds.add(r.getGroupId());
			if (unique) {
				topNResults.add(r);
			}
		}
		
		
		ffs.setOrdinal(0);
		ffs.setVisible(true);
		ffs.setResults(topNResults);
		
		// Replaces the earlier list, so the original subscriptions are no longer reachable through
		// this feed.
		subscriptions = new ArrayList<FFSubscription>();
		subscriptions.add(ffs);
		
	}
}
