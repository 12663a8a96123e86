package com.welvotia.database.util;

import com.welvotia.database.containers.RiMetadataBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sets the authType variable for RiMetaDataBeans.
 * There are 5 types of authoritative sources.  In decreasing order of relevancy the 5 types are:
 * <ol>
 * <li>Landmark Entries</li>
 * <li>Brand Authoritative Entries</li>
 * <li>ATTI Paid Entries</li>
 * <li>ATTI Free Entries</li>
 * <li>General Authoritative Entries</li>
 * </ol>
 */
public enum AuthType
{
    /**
     * Rank keys ascend as authority falls, so an ascending sort puts LANDMARK first and NON_AUTH
     * last. The gap before 9 keeps NON_AUTH below every authoritative type.
     */
    LANDMARK(1), BRAND_AUTH(2), ATTI_PAID(3), ATTI_FREE(4),GENERAL_AUTH(5), NON_AUTH(9);
    
    /**
     * The rank key is a simple integer that only has internal meaning.  There
     * is no semantic meaning to the values, they just happen to be ordered such
     * that the highest value object has the lowest authority.
     */
    private final int rank_key;
    private static final AuthTypeComparator comparator = new AuthTypeComparator();
    
    private AuthType(int rank_key)
    {
        this.rank_key = rank_key;
    }
    
    public int getRankKey()
    {
        return rank_key;
    }
    
	/**
	 * The checks run from most to least authoritative and the first match wins, so a bean that
	 * qualifies for several types gets the highest one. A bean matching none gets NON_AUTH.
	 */
	public static void setAuth(RiMetadataBean rim)
	{
	    AuthType type = NON_AUTH;
	    if (RimUtil.isLandmarkResult(rim))
	    {
	        type = LANDMARK;
	    }
	    else if (RimUtil.isBrandAuthResult(rim))
	    {
	        type = BRAND_AUTH;
	    }
	    else if (RimUtil.isATTIPaidSiteReview(rim.getSiteReviewId()))
	    {
	        type = ATTI_PAID;
	    }
	    else if (RimUtil.isATTIFreeSiteReview(rim.getSiteReviewId()))
	    {
	        type = ATTI_FREE;
	    }
	    else if (RimUtil.isGeneralAuthResult(rim))
	    {
	        type = GENERAL_AUTH;
	    }
		
		rim.setAuthType(type);
	}

    /**
     * This is the same cascade and priority as setAuth, but it is decided from the site review id
     * alone.
     */
    public static AuthType get(Integer siteReviewId)
    {
        AuthType type = NON_AUTH;
        if (RimUtil.isLandmarkSiteReview(siteReviewId))
        {
            type = LANDMARK;
        }
        else if (RimUtil.isBrandAuthSiteReview(siteReviewId))
        {
            type = BRAND_AUTH;
        }
        else if (RimUtil.isATTIPaidSiteReview(siteReviewId))
        {
            type = ATTI_PAID;
        }
        else if (RimUtil.isATTIFreeSiteReview(siteReviewId))
        {
            type = ATTI_FREE;
        }
        else if (RimUtil.isGeneralAuthSiteReview(siteReviewId))
        {
            type = GENERAL_AUTH;
        }
        
        return type;
    }

	public static void setAuthNSort(List<RiMetadataBean> list)
	{
		for(RiMetadataBean rimeta:list)
		{
			setAuth(rimeta);
		}
		
	    // Sorting must follow the loop, because the comparator reads the authType that setAuth has
	    // just set.
	    Collections.sort(list, comparator);
	}
	
	/**
	 * Orders by authority rank, then by descending metadata id.
	 */
	private static class AuthTypeComparator implements Comparator<RiMetadataBean>
	{
	    @Override
		public int compare(RiMetadataBean o1, RiMetadataBean o2)
		{
	        // Rank keys lie between 1 and 9, so this difference stays between -8 and 8.
	        int result = o1.getAuthType().rank_key - o2.getAuthType().rank_key;
	        if (result != 0)
	        {
	            return result;
	        }
	        
			// Equal ranks put the higher metadata id first; for example, id 7 sorts before id 3.
			return o2.getRiMetadataId() - o1.getRiMetadataId();
		}
	}

}
