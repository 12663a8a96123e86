/*
 * Distinct int codes 1 through 5; unlike its sibling constant classes, it keeps the default public
 * constructor.
 */
package com.welvotia.database.constants;

/**
 * Just a class of constants
 */
public class PlanStatTypes {
	public static final int RESULT_COUNT = 1; 
	public static final int DATETIME_PROBLEMS = 2;
	public static final int LOCATION_PROBLEMS = 3;
	public static final int FACET_EXCEPTIONS = 4;
	public static final int AVG_PROPS = 5;
	
	
}
