/*
 * A facet holding one TimeRange for a result, with methods that store it and build flattened start
 * and end strings for the result_facets table. insertResultMetadata stores the range through
 * DBResult, then rereads every range of the result and joins their starts and ends with pipes into
 * two DBCells. updateResultMetadata deletes the stored range first and then runs the same insert
 * path. For XML, the XStream converter only writes (unmarshal returns null); toXML builds an
 * equivalent string by hand with millisecond times and time zone IDs.
 */
package com.welvotia.database.containers;

import com.welvotia.database.sql.DBResult;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.welvotia.util.containers.TimePoint;
import com.welvotia.util.containers.TimeRange;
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

/**
 * Date/time range facet.
 * 
 */

@XStreamConverter(value = DateTimeFacet.DateTimeConverter.class)
@XStreamAlias(value = "DateTimeFacet")
public class DateTimeFacet extends Facet {
	/**
	 * Returned by getFT to mark this facet as the date/time kind.
	 */
	private static final FacetType FT = FacetType.DTIME;

	private static final long serialVersionUID = 1L;
    
    /**
     * A shared range whose two endpoints are built from the same day and month values and differ
     * only in the year, 2000 versus 2038.
     */
    public static final TimeRange ANYTIME = new TimeRange(new TimePoint(1, TimePoint.calendarMonthToMonth(1), 2000),
                                                new TimePoint(1, TimePoint.calendarMonthToMonth(1), 2038));
    
	
	/**
	 * May be null: equals and toString allow that, but hashCode and toXML dereference it and need
	 * a non-null range.
	 */
	public TimeRange value;
	
	
	public DateTimeFacet(String tagSchema, String tagName, TimeRange tr) {
		super(tagSchema, tagName);
        this.value = tr;
	}

	public TimeRange getValue(){
		return value;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Casting a foreign type throws ClassCastException, and a null argument throws
		// NullPointerException on dtf.value; both are caught and give false. Tag names are not
		// compared, so facets with different names but equal ranges are equal.
		if (this == obj)
			return true;
		try {
			DateTimeFacet dtf = (DateTimeFacet)obj;
			return (this.value == null ? dtf.value == null : this.value.equals(dtf.value));
			
		} catch (Exception e) {
			return false;
		}		
	}

	@Override
	public FacetType getFT() {
		return FT;
	}
	
	@Override
	public String toString() {
        return "tagName: " + getTagName() + " :: dateTime:" + (value != null ? value.toString() : "");
    }
	
	
	/**
	 * The range is stored before the reread below so the flattened strings include it.
	 */
	public Collection<DBCell> insertResultMetadata(Integer resultId, boolean isLiveQuery)
    {
        DBResult.insertCacheResultDateTime(resultId, value, isLiveQuery);
		
		//update flattened date range in result_facets
		return insertResultFacetData(resultId);
    }
    
    public Collection<DBCell> updateResultMetadata(Integer resultId, boolean isLiveQuery)
    {
        // Removes the stored copy of this range before reinserting it, so the result holds it once
        // rather than twice.
        DBResult.deleteCacheResultDateTime(resultId, value, isLiveQuery);
		return insertResultMetadata(resultId, isLiveQuery);
    }
	
	/**
	 * With stored ranges A–B and C–D, the cells become tagName_start_all = "A|C" and
	 * tagName_end_all = "B|D"; with no ranges both are empty strings.
	 */
	public Collection<DBCell> insertResultFacetData(Integer resultId){
        ArrayList<DBCell> retval = new ArrayList<DBCell>();

		//read in all date ranges from db 
		List<TimeRange> trs = DBResult.selectCacheResultDateTime(resultId);

		String start = getTimeRangeStr(trs, true);
		String end = getTimeRangeStr(trs, false);
		
		//store in result_facets table
		DBCell cell = new DBCell("result_facets",getTagName() + "_start_all", start);
		DBCell cell2 = new DBCell("result_facets", getTagName() + "_end_all", end);
		retval.add(cell);
		retval.add(cell2);
		
		return retval;
	}

	private String getTimeRangeStr(List<TimeRange> trs, boolean isStart) {
		String str = "";
		for (TimeRange tr : trs) {
			if (isStart) {
				str += tr.getStart()+"|";
			} else {
				str += tr.getEnd()+"|";
			}
		}
		// The trailing pipe is cut only when the string exceeds two characters; an empty list
		// returns "".
		if (str.length() > 2) {
			str = str.substring(0,str.length()-1);
		}
		return str;
	}
	
	
    public int hashCode() {
        return value.hashCode();
    }
	
	/**
	 * Write-only XStream converter: emits the tag name as a name attribute and the range under a
	 * DateTime node; unmarshal returns null, so reading this XML back produces no facet.
	 */
	static public class DateTimeConverter implements Converter {

		public void marshal(Object object, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			DateTimeFacet dtf = (DateTimeFacet)object;
			
			writer.addAttribute("name", dtf.getTagName());
			writer.startNode("DateTime");
			context.convertAnother(dtf.value);
			writer.endNode();
		}

		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			return null;
		}

		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type == DateTimeFacet.class;
		}

	}

	@Override
	public String toXML() {
		TimeRange tr = getValue();
		// The name attribute is fixed as "DateTime" here, whereas the converter writes the facet's
		// real tag name.
		String txt = "<DateTimeFacet name=\""+"DateTime"+"\">";
		txt += "<DateTime dates=\""+tr.toString()+"\">";
		txt += "<start><moment><time>"+tr.getStart().getTimeInMillis()+"</time>";
		txt += "<timezone>"+tr.getStart().getMoment().getTimeZone().getID()+"</timezone></moment>";
		txt += "<useTime>"+tr.getStart().isUseTime()+"</useTime>";
		txt += "</start>";
		txt += "<end><moment><time>"+tr.getEnd().getTimeInMillis()+"</time>";
		txt += "<timezone>"+tr.getEnd().getMoment().getTimeZone().getID()+"</timezone></moment>";
		txt += "<useTime>"+tr.getEnd().isUseTime()+"</useTime>";
		txt += "</end>";
		txt += "</DateTime></DateTimeFacet>";
		return txt;
	}
}
