/*
 * Holds a name string and a value string for one facet tag and turns them into two DBCell objects
 * labelled result_facets, keyed by the tag name plus the suffixes _name and _value. Insert and
 * update both end in insertResultFacetData, so both build the same pair of cells. Equality and
 * hashing look only at name and value, never at the tag name or schema.
 */
package com.welvotia.database.containers;

import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;

import java.util.ArrayList;
import java.util.Collection;

public class NameValueFacet extends Facet {
	private static final long serialVersionUID = 5782981492320587284L;
		public String name;
		public String value;
		/**
		 * Every instance reports the same NV facet type through getFT.
		 */
		private static final FacetType FT = FacetType.NV;
		public FacetType getFT() {
			return FT;
		}

		/**
		 * Indicates whether this object is equal to the supplied object.
		 * 
		 * @param obj the object to compare with.
		 * 
		 * @return true if this object is equal to the supplied object, false otherwise.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;

			// A failed cast or a null argument throws inside this block and is caught below, so
			// either yields false; two null names or two null values count as equal.
			try {
				NameValueFacet nvf = (NameValueFacet)obj;

				if (name == null) {
					if (nvf.name != null)
						return false;
				}
				else {
					if (!name.equals(nvf.name))
						return false;
				}

				if (value == null) {
					if (nvf.value != null)
						return false;
				}
				else {
					if (!value.equals(nvf.value))
						return false;
				}
			}
			catch (Exception ex) {
				return false;
			}

			return true;
		}

		public NameValueFacet(String tagSchema, String tagName, String name, String value)
		{
			super(tagSchema, tagName);
			this.name = name;
			this.value = value;
		}

		/**
		 * Returns a string representation of this object.
		 * 
		 * @return The string representation of this object.
		 */
		@Override
		
		public String toString() {
			return("tagName: " + getTagName() + " :: name:" + ((name != null) ? name.toString() : "") + " : value:" + ((value != null) ? value.toString() : ""));
		}

		public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery) {
			return insertResultFacetData(resultId);
		}

		public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery) {
			return insertResultMetadata(resultId, isLiveQuery);
		}

		public Collection<DBCell> insertResultFacetData(Integer resultId) {
			// For a tag named color this builds the keys color_name and color_value, in that
			// order; the result id is not read.
			DBCell ncell = new DBCell("result_facets", getTagName() + "_name", name);
			DBCell vcell = new DBCell("result_facets", getTagName() + "_value", value);
			
			ArrayList<DBCell> retval = new ArrayList<DBCell>();
			retval.add(ncell);
			retval.add(vcell);
			
			return retval;
		}

		@Override
		public int hashCode() {
			// Mixes value first, then name, with the usual 31 multiplier; with both null the
			// result is 31 * (31 * 1 + 0) + 0 = 961, and it agrees with equals because both use
			// only these two fields.
			int hashCode = 1;
			hashCode = 31 * hashCode + ((value == null) ? 0 : value.hashCode());
			hashCode = 31 * hashCode + ((name == null) ? 0 : name.hashCode());
			return hashCode;
		}
		
		@Override
		public String toXML() {
			return null;
		}
	}
