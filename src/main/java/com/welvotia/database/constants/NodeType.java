/*
 * Lowercase string names for node kinds; the private constructor keeps the class from being
 * instantiated elsewhere.
 */
package com.welvotia.database.constants;

/**
 * Just a class of constants
 */
public class NodeType {
	
	public static final String DOMAIN = "domain";
	public static final String GOING_ON = "goingon";
	
	public static final String BACKEND = "backend";
	public static final String FUNFEED = "funfeed";
	
	

	private NodeType() { 
	}
}
