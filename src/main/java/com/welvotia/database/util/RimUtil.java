package com.welvotia.database.util;

import com.welvotia.database.containers.Result;
import com.welvotia.database.containers.RiMetadataBean;
import com.welvotia.database.sql.DBAuthoritativeSources;
import com.welvotia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Utility class for filtering RiMetadata beans against their Result data and for classifying results and site
 * reviews as landmark, brand authoritative or general authoritative sources.
 */
public class RimUtil
{
    private static final Logger __log = LogManager.getLogger(RimUtil.class);
    /**
     * Read once when the class loads, so later changes to the log level do not switch debug
     * logging on or off here.
     */
    private static final boolean __isDebugEnabled = __log.isDebugEnabled();

    /** a Map which maps brand codes to the site review ids defined as that brands authoritative sources */
    static Map<String, Set<Integer>> BRAND_AUTH_SOURCES = null;
    /**
     * Site review ids that count as general authoritative sources. Like the brand map, it is
     * loaded once by the static block below.
     */
    static Set<Integer> GENERAL_AUTH_SOURCES = null;

    /**
     * Returns the first bean, in iteration order, that isLandmarkResult accepts. Returns null if
     * rims is null or nothing matches. Null elements are skipped because isLandmarkResult returns
     * false for them.
     */
    public static RiMetadataBean findLandmark(Iterable<RiMetadataBean> rims)
    {
        if (rims == null)
            return null;

        for (RiMetadataBean ri : rims)
        {
            if (RimUtil.isLandmarkResult(ri))
                return ri;
        }

        return null;
    }

    /**
     * Given a List of RiMetadataBeans and Result objects, return a new List containing only RiMetadataBeans that are
     * valid, according to the Result data. Inactive results are dropped, and for each site review id only the most
     * recently created result is kept.
     */
    public static ArrayList<RiMetadataBean> removeInvalidResults(List<RiMetadataBean> rimList, List<Result> results)
    {
        Set<Integer> resultsToRemove = new HashSet<Integer>();
        HashMap<Integer, Result> siteResults = new HashMap<Integer, Result>();

        for (Result result : results)
        {
            // Inactive results are set aside before the per-site-review comparison, so an inactive
            // result never takes part in it.
            if (!result.hasActiveStatus())
            {
                resultsToRemove.add(result.getResultID());
                continue;
            }

            Result tmp = siteResults.get(result.getSiteReviewId());
            if (tmp == null)
                siteResults.put(result.getSiteReviewId(), result);
            else if (result.getDateCreated().after(tmp.getDateCreated()))
            {
                resultsToRemove.add(tmp.getResultID());
                siteResults.put(result.getSiteReviewId(), result);
            }
            else
                resultsToRemove.add(result.getResultID());
        }

        // Beans are matched only by result id. A bean whose result id is not among results is
        // kept.
        return RimUtil.filter(rimList, resultsToRemove);
    }

    /**
     * Removes all beans whose result has an inactive status. Returns rimList unchanged when there are no results.
     */
    public static List<RiMetadataBean> removeInactiveResults(List<RiMetadataBean> rimList, List<Result> results)
    {
        // This returns the same list instance. Other paths return a new list.
        if (results == null || results.size() == 0)
            return rimList;

        Set<Integer> resultsToRemove = new HashSet<Integer>(); //list of result ids that are inactive.
        for (Result r : results)
        {
            if (!r.hasActiveStatus()) {
                if (__isDebugEnabled) __log.debug("Found result " + r.getResultID() + " with an inactive status.");
                resultsToRemove.add(r.getResultID());
            }
        }
        return filter(rimList, resultsToRemove);
    }

    /**
     * Extract the result ids from a list of RiMetadata beans
     */
    public static final List<Integer> getResultIds(List<RiMetadataBean> rims)
    {
        List<Integer> ids = new ArrayList<Integer>();

        if (rims == null)
            return ids;

        // A null bean yields a null id, so the output stays index-aligned with rims.
        for (RiMetadataBean rim : rims)
            ids.add((rim == null) ? null : rim.getResultId());

        return ids;
    }

    /**
     * Returns a new list in the original order, or null when rimList is null. Every element is
     * dereferenced for its result id, so elements must be non-null.
     */
    private static ArrayList<RiMetadataBean> filter(List<RiMetadataBean> rimList, Set<Integer> resultIdsToRemove)
    {
        if (rimList == null)
            return null;

        ArrayList<RiMetadataBean> retVal = new ArrayList<RiMetadataBean>();

        for (RiMetadataBean rim : rimList)
        {
            if (resultIdsToRemove.contains(rim.getResultId()))
            {
                if (__isDebugEnabled) __log.debug("Removing result " + rim.getResultId());
                continue;
            }

            retVal.add(rim);
        }

        return retVal;
    }

    /** Is this result a "brand authoritative" result, according DB values? */
    public static final boolean isBrandAuthResult(RiMetadataBean rim)
    {
        if (rim == null)
            return false;

        String brandCode = rim.getBrandCode();
        // A blank or null brand code never counts as brand authoritative.
        if (StringUtil.isNotBlank(brandCode))
            return (BRAND_AUTH_SOURCES.containsKey(brandCode) ? BRAND_AUTH_SOURCES.get(brandCode).contains(rim.getSiteReviewId()) : false);

        return false;
    }

    /** Is this result a "general authoritative" result, according DB values? */
    public static final boolean isGeneralAuthResult(RiMetadataBean rim)
    {
        if (rim == null)
            return false;

        return GENERAL_AUTH_SOURCES.contains(rim.getSiteReviewId());
    }

    public static final boolean isLandmarkResult(RiMetadataBean rim)
    {
        if (rim == null)
            return false;

        String vendorCode = rim.getVendorCode();
        // The vendor code is compared case-insensitively. Either condition alone makes the bean a
        // landmark.
        if ((vendorCode != null && vendorCode.equalsIgnoreCase("EDITORIAL_LANDMARK")) || rim.getSiteReviewId() == 14884)
            return true;

        return false;
    }

    /**
     * Uses the same id as isLandmarkResult, so keep the two in step.
     */
    public static final boolean isLandmarkSiteReview(int srid)
    {
        return (srid == 14884);
    }

    /** is this site review tied to a brand? */
    public static final boolean isBrandAuthSiteReview(Integer srid)
    {
        // Returns true if any brand's set holds srid. Each call scans every brand.
        for (Set<Integer> siteReviews : BRAND_AUTH_SOURCES.values())
        {
            if(siteReviews.contains(srid))
                return true;
        }
        return false;
    }

    public static final boolean isATTIFreeSiteReview(int srid)
    {
        return (srid ==  14879);
    }

    public static final boolean isATTIPaidSiteReview(int srid)
    {
        return (srid ==  14878);
    }

    public static final boolean isGeneralAuthSiteReview(int srid)
    {
        return GENERAL_AUTH_SOURCES.contains(Integer.valueOf(srid));
    }

    private RimUtil()
    {
    }

    /**
     * Runs on first use of the class, and the sources are not reloaded afterwards. If loading
     * throws, class initialisation fails and RimUtil cannot be used.
     */
    static
    {
        BRAND_AUTH_SOURCES = DBAuthoritativeSources.getAuthoritativeSourcesBrandMap();
        GENERAL_AUTH_SOURCES = DBAuthoritativeSources.getAuthoritativeSourcesTruthSet();
    }
}
