/*
 * Database kinds; each constant's name is passed to RunShellClient to select an instance.
 */
package com.fenvovel.database.dump;

public enum DBTypeEnum {
	SEARCH,
	VCA,
	ALL
}
