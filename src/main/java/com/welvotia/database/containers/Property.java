package com.welvotia.database.containers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Collection;

/**
 * 
 * Container for result property, e.g. - color, size, etc
 *
 */
@XStreamConverter(Property.PropConverter.class)
@XStreamAlias("property")
public class Property implements Serializable, Comparable<Property> {
	private static final long serialVersionUID = 2L;

	/**
	 * Writes syntax and friendly name as attributes, then one "string" child per value. A String
	 * gives one child, a Collection gives one per entry (none if empty), and any other type raises
	 * AssertionError. Field name and tag name are not written.
	 */
	public static class PropConverter implements Converter {

		@Override
		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
		
			Property prop = (Property)object;
			
			// Attributes have to be added before any child node is started on the XStream writer,
			// so these come first.
			writer.addAttribute("syntax", prop.syntax);
			writer.addAttribute("name", prop.friendlyName);

			if (prop.value != null) {
				if (prop.value instanceof String) {
					writer.startNode("string");
					writer.setValue(prop.value.toString());
					writer.endNode();
				}
				else if (prop.value instanceof Collection) {
					// The cast is unchecked, so a non-String element fails with ClassCastException
					// inside the loop.
					@SuppressWarnings("unchecked")
					Collection<String> strings = (Collection<String>)prop.value;
					
					for (String s: strings) {
						writer.startNode("string");
						writer.setValue(s);
						writer.endNode();
					}
				}
				else {
					throw new AssertionError("unsupported property value type");
				}
			}
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			return null;
		}

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type == Property.class;
		}
	}

	// The name of the field the value comes from
	private String fieldName;
	
	// The friendly name of the property for display, e.g. - "Clothes.Color" would
	// be "Color" as far as display is concerned - so that all "Clothes" results don't
	// get the "Clothes" prefix attached to all of their property names
	private String friendlyName;
	
	// The value of the property itself - it is set as a string or a collection of strings
	// for multiple values - it is this way as opposed to being just a collection so that
	// it serializes as a stand-alone string value and not an array with one element for
	// display
	private Object value;
	
	private String syntax;
	private String tagName;
	
	/**
	 * 
	 * c'tor
	 * 
	 * @param fieldName name of the schema field
	 * @param friendlyName the friendly, displayable name of the schema field
	 * @param value the value of the given schema field
	 */
	public Property(String fieldName, String friendlyName, Object value, String syntax, String tagName) {
		// Only the constructor applies these defaults; the setters store whatever they are given.
		// An empty value serializes as a single empty "string" element.
		if (fieldName == null)
			fieldName = "";
		
		if (value == null)
			value = "";
		
		this.fieldName = fieldName;
		this.friendlyName = friendlyName;
		this.value = value;
		this.syntax = syntax;
		this.tagName = tagName;
	}
	
	/**
	 * Sets the value of the property.
	 * 
	 * @param value the value of the property
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Returns the value of the property.
	 * 
	 * @return the value of the property
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * Sets the name of the schema field.
	 * 
	 * @param fieldName the name of the schema field
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	/**
	 * Returns the name of the schema field.
	 * 
	 * @return the name of the schema field
	 */
	public String getFieldName() {
		return fieldName;
	}
	
	/**
	 * Sets the friendly, displayable name of the schema field.
	 * 
	 * @param friendlyName the friendly, displayable name of the schema field
	 */
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	/**
	 * Returns the friendly, displayable name of the schema field.
	 * 
	 * @return the friendly, displayable name of the schema field
	 */
	public String getFriendlyName() {
		return friendlyName;
	}
	
	/**
	 * Sets the syntax of the schema field.
	 * 
	 * @param syntax the syntax of the schema field
	 */
	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}
	
	/**
	 * Returns the syntax of the schema field.
	 * 
	 * @return the syntax of the schema field
	 */
	public String getSyntax() {
		return syntax;
	}
	
	/**
	 * Sets the tag name of the schema field.
	 * 
	 * @param tagName the tag name of the schema field
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	/**
	 * Returns the tag name of the schema field.
	 * 
	 * @return the tag name of the schema field
	 */
	public String getTagName() {
		return tagName;
	}
	
	/**
	 * Returns a hash code based on the name of a schema field and its value.
	 * 
	 * @return a hash code for this object
	 */
	@Override
	public int hashCode() {
		// Since hash += hash*31 + v, the result is 32*h + v with int wraparound, e.g. field hash 2
		// and value hash 5 give 69.
		int hash = fieldName.hashCode();
		
		if (value != null) 
		hash += (hash*31 + value.hashCode()); // should be ok since the value can only be string or collection of strings
		
		return hash;
	}
	
	/**
	 * Compares two properties based on their field name and value.
	 * 
	 * @param p properties to compare with
	 * 
	 * @return 0 if this property equals to supplied property, non-zero otherwise
	 */
	public int compareTo(Property p) {
		// Ordering is by field name first, and values are compared only when names tie.
		int comp = fieldName.compareTo(p.fieldName);
		
		if (comp != 0)
			return comp;
		
		// The other side's value goes through toString, so if that side holds a Collection, this
		// String is compared with the collection's text form.
		if (value instanceof String) {
			return value.toString().compareTo(p.value.toString());
		}
		else if (value instanceof Collection) {
			// Equal collections tie; others are ordered by their text form
			if (value.equals(p.value)) {
				return 0;
			}
			else {
				return value.toString().compareTo(p.value.toString());
			}
		}
		else {
			// The constructor never stores null or other types, so this branch is reached only
			// after setValue has been given something other than a String or Collection.
			throw new AssertionError("illegal raw property type");
		}
	}
}
