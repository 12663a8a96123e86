/*
 * Checks the static maps that TnavBrand fills from tnav_brand and tnav_brand_tag when its class
 * initialises. Rows are seeded first, then each map is read through freshMap. freshMap's new
 * loader defines TnavBrand itself, so the static initialisation runs again against those rows, and
 * the map is read from a public static field by reflection.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Test;

import com.welvotia.database.sql.DBTnavBrand;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class TnavBrandTest extends DBTest {

	/**
	 * Only these two classes are defined by the child loader and all others are delegated, so Map
	 * and Pattern stay the same types as in the test and the casts succeed.
	 */
	private static final Set<String> RELOADED = Set.of(TnavBrand.class.getName(), DBTnavBrand.class.getName());

	/**
	 * The maps load once per class loader, and other tests may have loaded TnavBrand already: it
	 * is loaded afresh here, with DBTnavBrand, the rest coming from the test's own loader.
	 */
	private static Map<?, ?> freshMap(String name) throws Exception {
		// The child loader searches the classes directory or jar that TnavBrand was loaded from.
		URL classes = TnavBrand.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] { classes }, TnavBrandTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				// Every other name goes through the usual parent-first delegation.
				if (!RELOADED.contains(className)) {
					return super.loadClass(className, resolve);
				}
				// findLoadedClass is checked under the class loading lock so that a repeated
				// request returns the class already defined; defining it twice would throw a
				// LinkageError.
				synchronized (getClassLoadingLock(className)) {
					Class<?> c = findLoadedClass(className);
					return c != null ? c : findClass(className);
				}
			}
		};
		// Class.forName with initialize set to true runs the static initialiser. A new loader is
		// made on every call, so each map read loads the data again.
		return (Map<?, ?>) Class.forName(TnavBrand.class.getName(), true, loader).getField(name).get(null);
	}

	@Test
	public void loadsBrandMapsAtClassInit() throws Exception {
		DBAccess.update("INSERT INTO tnav_brand (brand_id, brand_code, normalized_name, is_active) VALUES "
				+ "(1, 'SBUX', 'Starbucks', true), (2, 'MCD', 'McDonald''s', true), (3, 'OLD', 'Old Brand', false)");
		DBAccess.update("INSERT INTO tnav_brand_tag (brand_id, regex, rule_order, active) VALUES "
				+ "(1, 'starbucks', 3, true), (2, 'mc ?donald', 1, true), (1, 'sbux', 2, false), (3, 'old', 4, false)");

		List<String> rules = new ArrayList<String>();
		for (Map.Entry<?, ?> rule : freshMap("BRAND_REGEX_BRAND_CODE_MAP").entrySet()) {
			rules.add(((Pattern) rule.getKey()).pattern() + "=" + rule.getValue());
		}
		// The entries follow rule_order 1 to 4 and include the inactive tags 'sbux' and 'old'.
		// Comparing as a list works only because the map keeps that order.
		assertEquals(List.of("mc ?donald=MCD", "sbux=SBUX", "starbucks=SBUX", "old=OLD"), rules);
		assertEquals(Map.of("MCD", "McDonald's", "SBUX", "Starbucks", "OLD", "Old Brand"), freshMap("BRAND_CODE_BRAND_NAME_MAP"));
		// The renaming map leaves out brand 3, whose is_active is false; the plain code-to-name
		// map keeps it.
		assertEquals(Map.of("MCD", "McDonald's", "SBUX", "Starbucks"), freshMap("RENAMING_BRAND_CODE_BRAND_NAME_MAP"));
	}
}
