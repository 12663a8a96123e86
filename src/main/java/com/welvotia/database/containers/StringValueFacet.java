/*
 * Holds one or more string values under a tag name and turns them into a storage cell and XML.
 * Both constructors store a List in value, and getValue also accepts a bare String, so the other
 * methods read values through getValue. insertResultFacetData joins all values into one
 * bar-separated cell. The nested StringConverter writes one string node per value and reformats
 * phone numbers, while toXML writes only the first value. Equality and hashing depend on the value
 * list alone.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XStream writes instances through StringConverter, under the element name StringFacet.
 */
@XStreamConverter(StringValueFacet.StringConverter.class)
@XStreamAlias("StringFacet")
public class StringValueFacet extends Facet {

	private static final long serialVersionUID = 1L;
	/**
	 * Declared as Object. Both constructors store a List<String> here, and getValue also handles a
	 * String.
	 */
	private final Object value;
	private static final FacetType FT = FacetType.STRING;
    
	/**
	 * Of these tag names, only PHONE_NAME is read in this class; the converter uses it to decide
	 * on phone formatting.
	 */
	public static final String TITLE_NAME = "TITLE";
	public static final String IMAGE_NAME = "IMAGE1";
	public static final String DESCRIPTION_NAME = "DESCRIPTION";
	public static final String EMAIL_NAME = "EMAIL";
	public static final String PHONE_NAME = "PHONE";	
	public static final String HOURS_NAME = "HOURS";
	public static final String DIRECTIONS_NAME = "DIRECTIONS";
	public static final String VENUE_NAME = "VENUE_NAME";
	public static final String CALL_TO_ACTION_NAME = "CALL_TO_ACTION_URL";
	public static final String ENTITY_STATUS_NAME = "ENTITY_STATUS";
	
	@Override
	public FacetType getFT() {
	 return FT;
	}
	
	
	/**
	 * Stores v as given, so a null or blank v still becomes a one-element list.
	 */
	public StringValueFacet(String schema, String tagName, String v) {
		super(schema, tagName);
		List<String> vl = new ArrayList<String>();
		vl.add(v);
		this.value = vl;
	}
	
	/**
	 * Drops null and whitespace-only entries, so ("a", " ", null) keeps only "a", and an all-blank
	 * input leaves an empty list.
	 */
	public StringValueFacet(String schema, String tagName, Collection<String> values) {
		super(schema, tagName);
		List<String> vl = new ArrayList<String>();		
		for (String value: values) {
			if ( value != null && !value.trim().equals("")){
				vl.add(value);
			}
		}
		this.value = vl;
	}

	/**
	 * Every value is followed by a comma, so values a and b give "tagName: T :: value: {a,b,}".
	 */
	public String toString() {
		String val = "tagName: " + this.getTagName() + " :: value: {";
		for (String s : this.getValue()) 
			val = val + s + ",";
		val = val + "}";
		return val;
	}

	/**
	 * Compares only the value lists, element by element and in order; the tag name plays no part.
	 * An argument that is null or not a StringValueFacet ends in the catch and yields false.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		try {
			List<String> thisVal = (List<String>)value;
			List<String> testVal = (List<String>)((StringValueFacet)obj).value;
			
			if (thisVal.equals(testVal))
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}		
	}
	
	/**
	 * isLiveQuery and resultId are not used; the result is the single cell built by
	 * insertResultFacetData.
	 */
	@Override
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
		return this.insertResultFacetData(resultId);
	}

	
	/**
	 * An update produces exactly the same cell as an insert.
	 */
	@Override
	public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
		return this.insertResultMetadata(resultId, isLiveQuery);
	}

	/**
	 * Builds one cell for result_facets whose column is the tag name and whose content is every
	 * value joined by listOfString2String.
	 */
	@Override
	public Collection<DBCell>  insertResultFacetData(Integer resultId){
		DBCell cell = new DBCell("result_facets",  this.getTagName(), listOfString2String(this.getValue()) );
		
		ArrayList<DBCell> retval = new ArrayList<DBCell>();
		retval.add(cell);
		
		return retval;
		
	}
	
	/**
	 * Joins values with '|' after deleting any '|' inside each value, so ["a|b","c"] gives "ab|c".
	 * An empty list gives "", and a single value comes back with no separator.
	 */
	private String listOfString2String(List<String> ls)    {
		String retval = "";
		
		if (ls.size() == 0) {
			return "";
		}

		if (ls.size() == 1) {
			return stripBarChar(ls.get(0));
		}
		
		for (String s : ls) {
			retval += stripBarChar(s) + "|";
		}
		// Removes the trailing bar that the loop leaves.
		retval = retval.substring(0, retval.length() - 1);
		return retval;
	}
	
	/**
	 * Passes null through unchanged and removes every '|', so "x|y|z" becomes "xyz".
	 */
	private String  stripBarChar(String in) {
		String retval = in;
		if (in != null && in.indexOf("|") > -1) {
			retval = in.replace("|", "");
		}
		return retval;
	}
	
	
	//in general a string facet can have multiple values
	public List<String> getValue(){
		if( value instanceof List){
			return (List<String>) value;
		}else if( value instanceof String ){
			List<String> ls = new ArrayList<String>();
			
			// A String longer than three characters that starts with '[' is read as a list. Its
			// first and last characters are cut and the rest is split on commas, so "[a, b]" gives
			// "a" and " b", with the space kept. Any other String becomes a single value.
			if (value != null && value.toString().length() > 3 && value.toString().charAt(0) == '[') {
				String[] strings = value.toString().substring(1, value.toString().length() - 1).split(",");
				for (String s : strings) {
					ls.add(s);
				}				
			} else {
				ls.add(value.toString());
			}
			
			return ls;
		}else{
			// Reached when value is neither a List nor a String, which includes null.
			throw new AssertionError("unknown type in string value facet");
		}	
	}
	
	/**
	 * Uses the ArrayList hash if value is an ArrayList, otherwise the String hash, otherwise the
	 * object's own hash. Equal value lists therefore produce equal hashes.
	 */
	@Override
	public int hashCode() {
		try {
			ArrayList<String> val = (ArrayList<String>)this.value;
			return val.hashCode();
		} catch (Exception e0) {
			try {
				String val = (String)this.value;
				return val.hashCode();
			} catch (Exception e) {
				return this.value.hashCode();
			}
		}
	}

	public static class StringConverter implements Converter{
		/**
		 * Tests for the exact class, so subclasses of StringValueFacet are not handled by this
		 * converter.
		 */
		public boolean canConvert(Class type) {
			return type == StringValueFacet.class;
		}

		public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {	
			StringValueFacet svf = (StringValueFacet)object;
			writer.addAttribute("name",svf.getTagName());
			for( String s : svf.getValue()){
				writer.startNode("string");
				// A null value still gets an empty string node, so the node count matches the
				// value count.
				if (s != null) {
					// The tag check ignores case, so "phone" is formatted as well.
					if (svf.getTagName().equalsIgnoreCase(PHONE_NAME))
						s = formatPhone(s);
					writer.setValue(StringManip.stripNonValidXMLCharacters(s));
				}
				writer.endNode();
			}
		}

		/**
		 * Tries the eight patterns in order and keeps the first match that becomes ten characters
		 * once non-word characters are removed, or eleven characters starting with 1, with the 1
		 * dropped. If no pattern fits, it falls back to looser checks on the whole stripped input.
		 * Only a ten-character result is rewritten as "(AAA) BBB-CCCC"; otherwise the input is
		 * returned unchanged. For "555.123.4567", patterns 1 to 3 fail and pattern 4 gives
		 * "5551234567", which becomes "(555) 123-4567".
		 */
		private String formatPhone(String s) {
			List<String> parsedPhones = new ArrayList<String>();
			List<String> phonePatterns = new ArrayList<String>();
			List<String> phoneNos = new ArrayList<String>();
			
			// This list holds only the one input, so at most one phone is parsed and formatted.
			phoneNos.add(s);
			
			//(\\b|^|\\s|\\:) -> equivalent to an OR of \b, ^, \s, or \:
			//(\\b|$) -> equivalent to an OR of \b, or $
			String wordOrStart = "(\\b|^|\\s|\\:)";			
			String wordOrEnd = "(\\b|$)";
			
			//basic (cannonical) phone pattern
			String phonePat1 = wordOrStart + "([0-9]){10}" + wordOrEnd;			
			
			//phone with optional leading 1 separated with dashes or spaces
			String phonePat2 = wordOrStart + "((\\+)?1(\\s)?)?(-|\\s)?[0-9]{3}(-|\\s)[0-9]{3}(-|\\s)[0-9]{4}" + wordOrEnd;
			
			//phone with optional leading 1 and parenthesis around area code
			String phonePat3 = wordOrStart + "((\\+)?1(\\s|-)?)?\\([0-9]{3}\\)(-|\\s)?[0-9]{3}-[0-9]{4}" + wordOrEnd;
			
			//phone with area code separated by dots
			String phonePat4 = wordOrStart + "[0-9]{3}\\.[0-9]{3}\\.[0-9]{4}" + wordOrEnd;
			
			//phone with area code separated by a slash
			String phonePat5 = wordOrStart + "[0-9]{3}/[0-9]{3}-[0-9]{4}" + wordOrEnd;
			
			//phone with area code in parenthesis being separated by a space
			String phonePat6 = wordOrStart + "\\([0-9]{3}\\)(\\s)?[0-9]{3}(\\s)[0-9]{4}" + wordOrEnd;
			
			// Matches an area code in parentheses followed by seven digits with no separator.
			String phonePat7 = wordOrStart + "\\([0-9]{3}\\)(\\s)?[0-9]{7}" + wordOrEnd;
			
			// Letters survive the \W strip, so "555-123-ABCD" becomes "555123ABCD", which is ten
			// characters and is formatted as "(555) 123-ABCD".
			String phonePat8 = wordOrStart + "[0-9]{3}-[0-9]{3}-[A-Z]{4}" + wordOrEnd;
			
			phonePatterns.add(phonePat1);
			phonePatterns.add(phonePat2);
			phonePatterns.add(phonePat3);
			phonePatterns.add(phonePat4);
			phonePatterns.add(phonePat5);
			phonePatterns.add(phonePat6);
			phonePatterns.add(phonePat7);
			phonePatterns.add(phonePat8);

			
			for (String phoneNo: phoneNos) {
				String phone = null;
				
				for (String phonePattern: phonePatterns) {
					phone = findPhone(phoneNo, phonePattern);
					if (phone != null) {
						parsedPhones.add(phone);
						break;
					}
				}
				
				if (phone == null) {
					//now lets' be brute force ..
					//let's strip out all non alpha numeric characters
					String txt = phoneNo.replaceAll("\\W", "");
					//then let's do the same phone pattern as before on the stripped text
					Pattern p1 = Pattern.compile(phonePat1);
					Matcher m1 = p1.matcher(txt);
					if (m1.find()) {
						// Adds the whole stripped text, not just the matched digits. If other
						// characters remain, the text is longer than ten and the input is returned
						// unchanged later.
						parsedPhones.add(txt);
						continue;
					}
					
					// Accepts three to seven digits followed by three to seven capital letters,
					// anywhere in the stripped text.
					Pattern p14 = Pattern.compile("[0-9]{3,7}[A-Z]{3,7}");
					Matcher m14 = p14.matcher(txt);
					if (m14.find()) {
						parsedPhones.add(txt);
					}

				}
			}

			List<String> formatted = new ArrayList<String>();
			for (String parsedPhone: parsedPhones) {
				// Anything that is not exactly ten characters is skipped, so a fallback match with
				// extra text is never formatted.
				if (parsedPhone.length() == 10) {
					formatted.add("(" + parsedPhone.substring(0,3) + ") " + parsedPhone.substring(3, 6) + "-" + parsedPhone.substring(6));
				}
			}
			
			//unless exactly one phone was formatted, let's write the old value back
			if (formatted.size() == 1) {
				return formatted.get(0);
			} else {
				return s;
			}
		}
		
		
		/**
		 * Examines only the first match. It returns the match without non-word characters when
		 * that is ten long, or eleven long with a leading 1, which is then dropped. With the third
		 * pattern, "+1 (555) 123-4567" gives "5551234567". Any other length, or no match at all,
		 * returns null, so the caller moves on to the next pattern.
		 */
		private static String findPhone(String phoneNo, String phonePat1) {
			Pattern p1 = Pattern.compile(phonePat1);
			Matcher m1 = p1.matcher(phoneNo);
			if (m1.find()) {
				String txt = m1.group().replaceAll("\\W", "");
				if (txt.length() == 10) {
					return txt;
				} else {
					if (txt.length() == 11 && txt.startsWith("1")) {
						return txt.substring(1);
					}
				}				
			}
			return null;
		}

		public Object unmarshal(HierarchicalStreamReader rdr, UnmarshallingContext ctx) {
			return null;
		}
	}
	
	/**
	 * Writes only the first value, HTML-encoded; the tag name is inserted as it is. Returns null
	 * when there are no values.
	 */
	@Override
	public String toXML() {
		if(this.getValue() != null && this.getValue().size() != 0){
			String val =  this.getValue().get(0);
			val = StringManip.HTMLEncode(val);
			String txt = "<StringFacet name=\"" + this.getTagName() + "\"><string>" + val + "</string></StringFacet>";	
			return txt;
		}
		return null;
	}
}
