package com.welvotia.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.welvotia.database.containers.CatalogEntry;
import com.welvotia.database.containers.CatalogEntryOverride;
import com.welvotia.database.containers.CatalogEntryOverride.OverrideFacet;
import com.welvotia.database.containers.CatalogEntryOverride.OverrideType;
import com.welvotia.database.containers.DateTimeFacet;
import com.welvotia.database.containers.DomainFacet;
import com.welvotia.database.containers.Facet;
import com.welvotia.database.containers.LocationFacet;
import com.welvotia.database.containers.PriceRatingFacet;
import com.welvotia.database.containers.StringValueFacet;
import com.welvotia.database.containers.Venue;
import com.welvotia.database.containers.VenueFacet;
import com.welvotia.util.containers.Category;
import com.welvotia.util.containers.Location;
import com.welvotia.util.containers.TimeRange;

public class FacetUtilTest {

	private static StringValueFacet str(String tag, String... values) {
		return new StringValueFacet("OUT", tag, Arrays.asList(values));
	}

	@Test
	public void buildsATrustedCityLocationFacet() {
		LocationFacet f = FacetUtil.createTrustedLocationFacet(5, 40.5, -74.0, "1 Main St", null, "10001", "New York", "NY", null, "US", "TA");
		Location loc = f.value;
		assertEquals("OUT|LOC1|5|40.5|New York|TA|CITY", f.getTagSchema() + "|" + f.getTagName() + "|" + loc.getLocationId() + "|"
				+ loc.getLatitude() + "|" + loc.getCity() + "|" + loc.getResolver() + "|" + loc.getPrecision());
		assertNull(FacetUtil.createTrustedLocationFacet(6, null, null, null, null, null, "Troy", "NY", null, "US", " ").value.getResolver());
	}

	@Test
	public void findsFacetsAndValuesInFacetAndEntryLists() {
		LocationFacet loc = FacetUtil.createTrustedLocationFacet(5, 40.5, -74.0, null, null, null, "Albany", "NY", null, "US", null);
		DateTimeFacet when = new DateTimeFacet("OUT", "DATETIME", new TimeRange(Timestamp.valueOf("2024-05-01 10:00:00"), null));
		List<Facet> facets = List.of(str("PHONE"), str("phone", "555-1"), new DomainFacet("OUT", "DOMAIN", new Category(7, "Pizza")),
				loc, new VenueFacet("OUT", "VENUE", new Venue("Hall")), new DomainFacet("OUT", "DOMAIN", new Category(8, "Bars")), when);

		assertSame(loc.value, FacetUtil.findLocationFacet(facets));
		assertSame(loc.value, FacetUtil.findLocationFacet(facets, "LOC1"));
		assertNull(FacetUtil.findLocationFacet(facets, "loc1"));
		assertEquals("Hall", FacetUtil.findVenueFromFacetList(facets).getName());
		assertEquals(List.of(7, 8), FacetUtil.findCategoriesFromFacetList(facets).stream().map(Category::getId).collect(Collectors.toList()));
		assertSame(when, FacetUtil.findDateTimeFacet(facets));
		assertEquals("555-1", FacetUtil.findStrFacet(facets, "PHONE"));
		assertEquals("555-1", FacetUtil.findStrFacet(List.of(new CatalogEntry(str("PHONE", "555-1"), null)), "phone"));
		assertNull(FacetUtil.findStrFacet(List.of(), "PHONE"));
		assertFalse(FacetUtil.hasTitleAndLocation(facets));
		assertTrue(FacetUtil.hasTitleAndLocation(List.of(str("title", "Pizza Hut"), loc)));
		assertFalse(FacetUtil.hasTitleAndLocation(null));
	}

	@Test
	public void readsPriceRatingsOnAZeroToFourScale() {
		List<Facet> facets = List.of(new PriceRatingFacet("OUT", "PRICERATING.4", 3.0), str("TITLE", "x"),
				new PriceRatingFacet("OUT", "PRICERATING", 2.5), new PriceRatingFacet("OUT", "PRICERATING", null));
		assertEquals(List.of(3.0, 2.0, 0.0), FacetUtil.findPriceRatingListFromFacetList(facets));
	}

	@Test
	public void addsAndCleansStringFacets() {
		List<CatalogEntry> entries = new ArrayList<CatalogEntry>();
		FacetUtil.addSingleStringFacet(entries, "Pizza", "TITLE", null);
		FacetUtil.addSingleStringFacet(entries, "", "PHONE", null);
		FacetUtil.addSingleStringFacet(entries, null, "EMAIL", null);
		assertEquals(1, entries.size());
		assertEquals("OUT|TITLE|Pizza", entries.get(0).facet.getTagSchema() + "|" + entries.get(0).facet.getTagName() + "|"
				+ FacetUtil.findStrFacet(entries, "TITLE"));

		Facet domain = new DomainFacet("OUT", "DOMAIN", new Category(7, "Pizza"));
		List<Facet> clean = FacetUtil.cleanStringFacetsFromFacetList(List.of(str("DESCRIPTION", "<b>Fish</b> &amp; chips\u0001", null), domain));
		assertEquals(List.of("Fish & chips"), ((StringValueFacet) clean.get(0)).getValue());
		assertSame(domain, clean.get(1));
	}

	@Test
	public void readsManualOverridesFromCatalogEntries() {
		StringValueFacet first = str("TITLE", "Old"), second = str("TITLE", "New");
		LocationFacet loc = FacetUtil.createTrustedLocationFacet(5, 40.5, -74.0, null, null, null, "Albany", "NY", null, "US", null);
		List<CatalogEntryOverride> overrides = Arrays.asList(new CatalogEntryOverride(first, null, OverrideType.OVERRIDE), null,
				new CatalogEntryOverride(str("TITLE", "Gone"), null, OverrideType.BAN), new CatalogEntryOverride(second, null, OverrideType.OVERRIDE),
				new CatalogEntryOverride(loc, null, OverrideType.OVERRIDE));

		assertEquals("New", FacetUtil.getOverrideValue(overrides.subList(2, 5), OverrideFacet.TITLE, OverrideType.OVERRIDE, "TITLE"));
		assertEquals("Gone", FacetUtil.getOverrideValue(overrides.subList(2, 5), OverrideFacet.TITLE, OverrideType.BAN, "TITLE"));
		assertNull(FacetUtil.getOverrideValue(overrides.subList(2, 5), OverrideFacet.PHONE, OverrideType.OVERRIDE, "PHONE"));
		assertEquals(List.of(first, second), FacetUtil.getOverrideFacets(overrides, OverrideFacet.TITLE, OverrideType.OVERRIDE, StringValueFacet.class));
		assertSame(first, FacetUtil.getOverrideFacet(overrides, OverrideFacet.TITLE, OverrideType.OVERRIDE, StringValueFacet.class));
		assertSame(loc, FacetUtil.getOverrideFacet(overrides, OverrideFacet.LOCATION, OverrideType.OVERRIDE, LocationFacet.class));
		assertNull(FacetUtil.getOverrideFacet(overrides, OverrideFacet.LOCATION, OverrideType.BAN, LocationFacet.class));
	}
}
