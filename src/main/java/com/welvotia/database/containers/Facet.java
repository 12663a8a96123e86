/*
 * Base for a tagged attribute of a result: it keeps a tag schema and tag name. Subclasses supply
 * XML and text rendering, equality, a facet type, and the database cells to write for a result id.
 * The protected constructor takes the schema first, then the name.
 */
package com.welvotia.database.containers;

import com.welvotia.util.StringManip;
import com.welvotia.util.containers.DBCell;
import com.welvotia.util.containers.FacetType;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.Collection;

@XStreamAlias("facet")
public abstract class Facet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagName;

    private String tagSchema;
    
    /**
     * Transient, so Java serialization drops it and the next getRootTagName call rebuilds it.
     */
    private transient String rootTagName = null;
    
    public String getTagName() {
	return tagName;
    }

    public String getTagSchema() {
	return tagSchema;
    }
    
    public abstract String toXML();

    public void setTagName(String tagName) {
	this.tagName = tagName;
    }

    public void setTagSchema(String tagSchema) {
    this.tagSchema = tagSchema;
    }

    public String getRootTagName() {
        // Computed once and then cached. A null from StringManip is stored as an empty string, so
        // the cache still holds, and a later setTagName does not change the cached value.
        if (rootTagName == null) {
            rootTagName = StringManip.getRootTagName(tagName);
            rootTagName = rootTagName == null ? "" : rootTagName;
        }
        return rootTagName;
    }

    @Override
    public abstract String toString();

    public abstract Collection<DBCell> insertResultMetadata(
	    Integer resultId, boolean isLiveQuery);

    public abstract Collection<DBCell> updateResultMetadata(
	    Integer resultId, boolean isLiveQuery);

    public abstract Collection<DBCell> insertResultFacetData(
	    Integer resultId);

    protected Facet(String schema, String name) {
	this.tagSchema = schema;
	this.tagName = name;
    }

    public abstract int hashCode();

    public abstract FacetType getFT();
    
    public abstract boolean equals(Object o);
}
