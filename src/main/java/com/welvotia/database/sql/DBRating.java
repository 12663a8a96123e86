/*
 * Collapses catalog rating entries into one overall rating. selectBestCandidates keeps a single
 * rating per source URL, and calculateOverallRating combines those ratings, plus an optional extra
 * rating, into a count-weighted mean rounded to a whole score.
 */
package com.welvotia.database.sql;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.OverallRating;
import com.welvotia.database.containers.OverallRatingFacet;
import com.welvotia.database.containers.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBRating { 

	/**
	 * Each entry's facet must be an OverallRatingFacet, or the cast throws. For each source URL
	 * the rating with the larger count × average wins: 10 ratings averaging 4 (40) beat 20
	 * averaging 1.5 (30).
	 */
	protected static List<OverallRating> selectBestCandidates(List<CatalogEntry> ratings) {

		Map<String, OverallRating> uniqueOverallRatingMap = new HashMap<String, OverallRating>();
		Map<String, Double> uniqueSourceRatingMap = new HashMap<String, Double>();
		for(CatalogEntry r: ratings){

			Facet f = r.facet;

			OverallRatingFacet orf = (OverallRatingFacet) f;

			for(Source se:r.source){
				int totnr = orf.value.getTotalNumberOfRatings();
				double avg = orf.value.getAverageRating();

				// Keep, per source URL, the rating with the largest count * average.
				OverallRating seenOverallRating = uniqueOverallRatingMap.get(se.getSourceURL());		
				Double seenDouble = uniqueSourceRatingMap.get(se.getSourceURL());
				double currentDouble = (totnr*avg);
				// The comparison is strict, so on a tie the rating seen first is kept.
				if(seenOverallRating == null || seenDouble == null || currentDouble > seenDouble){
					uniqueOverallRatingMap.put(se.getSourceURL(), orf.value);
					uniqueSourceRatingMap.put(se.getSourceURL(), currentDouble);
				}
			}		
		}

		return new ArrayList<OverallRating>(uniqueOverallRatingMap.values());
	}

	
	public static OverallRating collapseRatings( OverallRating gobyRating, List<CatalogEntry> ratings) {
		// A null list gives 0 ratings with average 0 and ignores gobyRating.
		if(ratings==null) return new OverallRating(0,0d);
		List<OverallRating> candidates = selectBestCandidates(ratings);
		return calculateOverallRating( gobyRating, candidates);
	}

	public static OverallRating calculateOverallRating( List<OverallRating> candidates) {
		return calculateOverallRating( null, candidates);
    }

	/**
	 * Candidates with a zero average or a zero count add nothing. Counts 10 and 30 with averages 4
	 * and 3 give 130/40 = 3.25, which returns a count of 40 and an average of 3.0.
	 */
	public static OverallRating calculateOverallRating(OverallRating gobyRating, List<OverallRating> candidates) {

		int tnumberOfRatings =0;
		float total = 0f;

		if(candidates!=null){
			for(OverallRating rating: candidates){


				int totnr = rating.getTotalNumberOfRatings();
				double avg = rating.getAverageRating();


				if(avg==0f)
					continue;

				if(totnr==0){
					totnr=totnr+1;
				}else{

					tnumberOfRatings+= totnr;
					total+=(avg*totnr);
				}

			} 
		}

		if(gobyRating!=null){
			tnumberOfRatings+= gobyRating.getTotalNumberOfRatings();
			total+=(gobyRating.getAverageRating()*gobyRating.getTotalNumberOfRatings());
		}
		// If the total count is 0, this is 0f/0, which is NaN, and Math.round(NaN) returns 0.
		float avg = total/tnumberOfRatings;

		// Weighted mean rounded to the nearest whole score.
		int avgOutOfFive = Math.round(avg);
		
		
		return new OverallRating(tnumberOfRatings, (double) avgOutOfFive);
	}
}
