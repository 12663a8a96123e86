/*
 * Distinct int codes 1 through 6 for URL kinds; the private constructor keeps the class from being
 * instantiated elsewhere.
 */
package com.welvotia.database.constants;

/** a set of constants for use with EntityURL.type 
 */
public class EntityURLType {
	public static final int URL_TYPE_IMAGE1 = 1;
	public static final int URL_TYPE_IMAGE2 = 2;
	public static final int URL_TYPE_IMAGEAPICALL = 3;
	public static final int URL_TYPE_CALLTOACTION = 4;
	public static final int URL_TYPE_AFFILIATEACTION = 5;
	public static final int URL_TYPE_MENU = 6;


	
private EntityURLType() {}
}
