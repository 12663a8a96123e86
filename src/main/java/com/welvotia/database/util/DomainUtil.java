package com.welvotia.database.util;

import com.welvotia.database.sql.DBDomain;
import com.welvotia.util.containers.Category;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * This class manages various utility functions for category domain items.
 */
public final class DomainUtil
{
	private static Logger log = Logger.getLogger(DomainUtil.class.getName());
	/**
	 * These caches stay null until their getter first runs. After that they hold the loaded value,
	 * and nothing shown here reloads them.
	 */
	private static Set<Integer> placesToStaySet = null;
	private static Set<Integer> placesToEatSet = null;
	private static Set<Integer> sportsEventSet = null;
	private static Map<Integer, Category> catMap = null;
	private static Map<Integer, Category> parentChildCatMap = null;
	
	private DomainUtil()
	{
		//dummy constructor for utility class
	}
	
	/**
	 * This method determines if a list of {@link Category} items corresponds
	 * to one or more items in Place To Stay super category, or it's 
	 * sub categories.
	 * 
	 * @param cats The list of cats to check.
	 * @return whether any category is a place to stay property.
	 */
	public static boolean isPlaceToStayByCategory(List<Category> cats)
	{
	    // A null or empty list gives false. The loop returns on the first category found in the
	    // set.
	    if(cats != null && cats.size() > 0)
	    {
	        for(Category cat : cats)
	        {
	            // The getter loads the set only on the first call, so calling it on each pass
	            // costs a lookup, not a query.
	            if(getPlacesToStay().contains(cat.getId()))
                {
                    return true;
                }
            }
        }
        return false;
   	}
	
	/**
	 * This method determines if a list of {@link Integer} items corresponds
     * to one or more items in Place To Stay super category, or it's 
     * sub categories
	 * 
	 * @param cats The list of cat ids to check
	 * @return whether any category is a place to stay
	 */
	public static boolean isPlaceToStayByCategoryId(List<Integer> cats)
    {
        // A null or empty list gives false; ids are matched directly against the cached set.
        if(cats != null && cats.size() > 0)
        {
            for(Integer catId : cats)
            {
                if(getPlacesToStay().contains(catId))
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * This method determines if a list of {@link Integer} items corresponds
	 * to one or more items in Place To Eat super category, or it's sub
	 * categories.
	 * 
	 * @param cats The list of cat ids to check
	 * @return whether any category is a place to eat
	 */
	public static boolean isPlaceToEatByCategoryId(List<Integer> cats)
    {
        // A null or empty list gives false; the first matching id returns true.
        if(cats != null && cats.size() > 0)
        {
            for(Integer cat : cats)
            {
                if(getPlacesToEat().contains(cat))
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * This method determines if a list of {@link Category} items corresponds
	 * to one or more items in Place To Eat super category, or it's sub
	 * categories.
	 * 
	 * @param cats The list of cats to check
	 * @return whether any category is a place to eat.
	 */
	public static boolean isPlaceToEatByCategory(List<Category> cats)
    {
        if(cats != null && cats.size() > 0)
        {
            for(Category cat : cats)
            {
                if(getPlacesToEat().contains(cat.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Determines if a set of category items belongs to one of the super
	 * categories for sports events.
	 * 
	 * @param cats the list of cat id's to check
	 * @return whether any category is a sports event.
	 */
	public static boolean isSportsEventByCategoryId(List<Integer> cats)
    {
        // A null or empty list gives false; only the parent-id hierarchy counts here, with no
        // extra ids.
        if(cats != null && cats.size() > 0)
        {
            for(Integer cat : cats)
            {
                if(getSportsEvents().contains(cat))
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Determines if a set of category items belongs to one of the super
	 * categories for sports events.
	 * 
	 * @param cats The list of cats to check
	 * @return whether any category is a sports event.
	 */
	public static boolean isSportsEventByCategory(List<Category> cats)
    {
        if(cats != null && cats.size() > 0)
        {
            for(Category cat : cats)
            {
                if(getSportsEvents().contains(cat.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
    * Determines if any categories in the passed in list are time 
    * sensitive, according to the parent-child category map.
    *
    * @param cats The list of cats to check.
    * @return whether any given category is time sensitive.
    */
    public static boolean hasTimeSensitiveCategory(List<Category> cats)
    {
        // Unlike the other checks here, this method has no null guard, so cats must not be null.
        Category c;
        Map<Integer, Category> cTypeMap;
        Iterator<Category> it = cats.iterator(); 
        while(it.hasNext())
        {
            c = (Category)it.next();
            int catId = c.getId();
            cTypeMap = getParentChildCatMap();
            // Time sensitivity is read from the parent-child map entry, not from the passed
            // Category itself. An id missing from the map counts as not time sensitive.
            Category cTypeWrapper = cTypeMap.get(catId);
            if(cTypeWrapper != null && ((Category)cTypeWrapper).isTimeSensitive())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the whole Category map.
     * @return The category map mapping category ids to Category objects
     */
    public static Map<Integer, Category> getCatMap()
    {
        if(catMap == null)
        {
            initCatMap();
        }
        return catMap;
    }
    
    /**
     * Utility method to get the Parent-Child map for categories.
     * @return The entire Parent-Child tree.
     */
    public static Map<Integer, Category> getParentChildCatMap()
    {
        if(parentChildCatMap == null)
        {
            initParentChildCatMap();
        }
        
        return parentChildCatMap;
    }
    
    /**
     * Gets the "Places to Eat" super category hierarchy.
     * @return A Set containing the "Places to Eat" hierarchy.
     */
    public static synchronized Set<Integer> getPlacesToEat()
    {
        if(placesToEatSet == null)
        {
            initPlacesToEatSet();
        }
        return placesToEatSet;
    }
    
    /**
     * Gets the "Places to Stay" super category hierarchy.
     * @return A Set containing the "Places to Stay" hierarchy.
     */
    public static synchronized Set<Integer> getPlacesToStay()
    {
        if(placesToStaySet == null)
        {
            initPlacesToStaySet();
        }
        
        return placesToStaySet;
    }
    
    /**
     * Get the "Sports Event" super category hierarchy.
     * @return A Set containing the "Sports Event" hierarchy
     */
    public static Set<Integer> getSportsEvents()
    {
        if(sportsEventSet == null)
        {
            initSportsEventSet();
        }
        
        return sportsEventSet;
    }
    
    /**
     * Utility method to initialize the catMap.
     */
    protected static void initCatMap()
    {
        // The "backend" argument is passed through to DBDomain unchanged.
        catMap = DBDomain.getCategoryMap("backend");
    }
    
    /**
     * Utility method to initialize the parent-child map.
     */
    protected static void initParentChildCatMap()
    {
        parentChildCatMap = DBDomain.getParentChildCategoryMap();
    }
    
    /**
     * Utility method to initialize the "Places to Eat" super category
     * hierarchy, plus a few extra category ids.
     */
    protected static void initPlacesToEatSet()
    {
        // addAll changes the set that DBDomain returns, so that set must be modifiable. The listed
        // ids count as places to eat even when they fall outside this hierarchy.
        placesToEatSet = DBDomain.selectHierarchyFromParentId(62070);
        placesToEatSet.addAll(Arrays.asList(
        							new Integer[] {
               				 			250,
               			 				237,
               			 				60493,
               			 				207,
               			 				221,
               			 				643,
               			 				218 }));
    }
    
    /**
     * Utility method to initialize the "Places to Stay" super category 
     * hierarchy, plus a few extra category ids.
     */
    protected static void initPlacesToStaySet()
    {
        // As with places to eat, the returned set must be modifiable, and the listed ids join the
        // hierarchy.
        placesToStaySet = DBDomain.selectHierarchyFromParentId(62120);
        placesToStaySet.addAll(Arrays.asList(
        							new Integer[] { 
               			 				597,
               			 				563,
               			 				542,
               			 				529 }));
    }
    
    /**
     * Utility method to initialize the "Sports Events" super category
     * hierarchy.
     */
    protected static void initSportsEventSet()
    {
        // Unlike the other two sets, this one holds only the hierarchy, with no extra ids.
        sportsEventSet = DBDomain.selectHierarchyFromParentId(62087);
    }
    
}
