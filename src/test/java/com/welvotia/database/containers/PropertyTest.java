/*
 * Checks Property's XStream XML, where syntax and name become attributes and the values become
 * string elements, and checks its natural ordering.
 */
package com.welvotia.database.containers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;

public class PropertyTest {

	@Test
	public void writesPropertiesAsXmlAndOrdersThem() {
		XStream xstream = new XStream();
		xstream.processAnnotations(Property.class);
		// A single string value writes like a one-element list, and a null value writes as one
		// empty string element.
		Property color = new Property("Clothes.Color", "Color", List.of("red", "blue"), "text", "COLOR");
		Property size = new Property("Clothes.Size", "Size", "M", "text", "SIZE");
		Property empty = new Property(null, "Note", null, "text", "NOTE");
		assertEquals("<property syntax=\"text\" name=\"Color\">\n  <string>red</string>\n  <string>blue</string>\n</property>", xstream.toXML(color));
		assertEquals("<property syntax=\"text\" name=\"Size\">\n  <string>M</string>\n</property>", xstream.toXML(size));
		assertEquals("<property syntax=\"text\" name=\"Note\">\n  <string></string>\n</property>", xstream.toXML(empty));

		Property small = new Property("Clothes.Size", "Size", "S", "text", "SIZE");
		List<Property> props = new ArrayList<Property>(List.of(small, size, color, empty));
		// In natural order the property with a null first argument sorts first. Ties on the first
		// argument are broken by value, so M comes before S although small came first in the
		// input. The display name plays no part: Color against Colour compares as 0.
		props.sort(null);
		assertEquals(List.of(empty, color, size, small), props);
		assertEquals(0, color.compareTo(new Property("Clothes.Color", "Colour", List.of("red", "blue"), "text", "COLOR")));
	}
}
