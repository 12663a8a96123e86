/*
 * Short String codes for result statuses. Each pre-production code is a single letter, and its
 * production form appends p: "u" becomes "up", "t" becomes "tp", "i" becomes "ip" and "a" becomes
 * "ap". The private constructor blocks instances made outside the class.
 */
package com.welvotia.database.constants;

/** 
 * a set of constants for use with Result.status 
 */ 
public class ResultStatus {
	public static final String PROD = "p";
	public static final String PROD_UGC = "up";
	public static final String PRE_PROD_UGC = "u";
	public static final String PROD_TNPOI = "tp";
	public static final String X_TNPOI = "tpx";
	public static final String PRE_PROD_TNPOI = "t";
	
	public static final String PROD_IG = "ip";
	public static final String PRE_PROD_IG = "i";
	
	public static final String X = "x";
	
	public static final String ADMIN_X = "ax";
	public static final String QA = "qa";
	public static final String HIBERNATE = "h";
	public static final String ADMIN = "a";
	public static final String ADMIN_PROD = "ap";
	
	private ResultStatus() {}
}
