/*
 * Distinct one-letter String codes, one per entity status; being final with a private constructor,
 * the class can be neither instantiated nor subclassed.
 */
package com.welvotia.database.constants;

/** a set of constants for use with Entity.status 
 */
public final class EntityStatus {
	
	public static final String GOOD_FOR_PROD = "p";
	public static final String NEED_TO_REPROCESS = "r";
	public static final String MERGED = "m";  
	
	public static final String SPLIT = "s";
	
	public static final String CLOSED = "c";
	public static final String DELETED_X = "x";
	public static final String DELETED = "d";
	public static final String KILLED = "k";
	
	public static final String VENDOR_STATUS_CLOSE = "z";
	
	
	private EntityStatus() {}
}
