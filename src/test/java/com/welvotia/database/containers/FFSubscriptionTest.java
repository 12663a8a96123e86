/*
 * Pins the XStream XML that FFSubscription produces for each subscription type. The outer element
 * carries the type as an attribute and wraps a nested FFSubscription element. The block inside
 * depends on the type: an artists list, a single venue, or nothing at all for the aggregate type.
 * Results, ordinal and visible follow in every case.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;

public class FFSubscriptionTest {

	@Test
	public void writesEachSubscriptionTypeAsXml() {
		XStream xstream = new XStream();
		xstream.processAnnotations(new Class[] { FFSubscription.class, Result.class, Artist.class });

		// The artists block lists each Artist and then a thumbnail element. The result was given
		// only its id, yet it still writes its defaults, such as ordinal attribute 0, count 0 and
		// the false flags.
		FFSubscription artists = new FFSubscription(3, new ArrayList<Artist>(List.of(new Artist(7, "The Band"), new Artist(9, "Solo"))));
		artists.setResults(new ArrayList<Result>(List.of(new Result(100))));
		artists.setOrdinal(1);
		artists.setVisible(true);
		assertEquals("<FFSubscription type=\"artist\">\n  <FFSubscription>\n    <funfeedId>3</funfeedId>\n    <artists>\n"
				+ "      <Artist>\n        <artistId>7</artistId>\n        <artistName>The Band</artistName>\n      </Artist>\n"
				+ "      <Artist>\n        <artistId>9</artistId>\n        <artistName>Solo</artistName>\n      </Artist>\n"
				+ "      <thumbnail>http://images.cdn.example/getCategoryImage/27923</thumbnail>\n    </artists>\n"
				+ "    <results>\n      <result ordinal=\"0\">\n        <resultID>100</resultID>\n        <count>0</count>\n"
				+ "        <groupId>0</groupId>\n        <descriptionLength>0</descriptionLength>\n        <entityIsCrawlable>false</entityIsCrawlable>\n"
				+ "        <isSponsored>false</isSponsored>\n        <siteReviewId>0</siteReviewId>\n      </result>\n    </results>\n"
				+ "    <ordinal>1</ordinal>\n    <visible>true</visible>\n  </FFSubscription>\n</FFSubscription>", xstream.toXML(artists));

		// The arguments carry venue id 5 and entity id 55L. In the XML, name comes before
		// entityId, so element order does not follow argument order.
		FFSubscription venue = new FFSubscription(4, new Venue(5, 55L, "Main Hall", "Austin", "CITY", "TX"));
		// An empty results list writes as a self-closing results element. visible is never set on
		// this subscription and writes as false.
		venue.setResults(new ArrayList<Result>());
		venue.setOrdinal(2);
		assertEquals("<FFSubscription type=\"venue\">\n  <FFSubscription>\n    <funfeedId>4</funfeedId>\n    <venue>\n"
				+ "      <venueId>5</venueId>\n      <name>Main Hall</name>\n      <entityId>55</entityId>\n      <entityLocName>Austin</entityLocName>\n"
				+ "      <entityLocType>CITY</entityLocType>\n      <entityLocState>TX</entityLocState>\n"
				+ "      <thumbnail>http://images.cdn.example/getCategoryImage/27924</thumbnail>\n    </venue>\n"
				+ "    <results/>\n    <ordinal>2</ordinal>\n    <visible>false</visible>\n  </FFSubscription>\n</FFSubscription>", xstream.toXML(venue));

		// a type without a subject of its own, as convertToTopNFeed makes
		venue.setType("aggregate");
		// The venue object is still set, yet no venue block is written once the type changes, so
		// the type string decides which subject appears.
		assertEquals("<FFSubscription type=\"aggregate\">\n  <FFSubscription>\n    <funfeedId>4</funfeedId>\n"
				+ "    <results/>\n    <ordinal>2</ordinal>\n    <visible>false</visible>\n  </FFSubscription>\n</FFSubscription>", xstream.toXML(venue));
	}
}
