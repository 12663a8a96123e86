/*
 * Pairs an analytic source key with a value string and stores their joined form: the key's name, a
 * dot, then the value. Hashing uses that joined text while equality compares key and value, so
 * equal objects hash alike. Ordering sorts by key first, then by value.
 */
package com.fenvovel.database.sql.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;

public class AnalyticSource implements Comparable<AnalyticSource> {
    final GlobalNaming.AnalyticSrcKey key; 
    final String value;
    final String formated;
    
    public AnalyticSource(GlobalNaming.AnalyticSrcKey key, String value) {
        this.key = key;
        this.value = value;
        // A null value makes the joined text end in null.
        formated = key.name()+"."+value;
    }
    
    public GlobalNaming.AnalyticSrcKey getKey() {
        return key;
    }
    
    public String getName() {
        return value;
    }

    public String getFormatedName() {
        return formated;
    }
    
    @Override
    public int hashCode() {
        return formated.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnalyticSource))
            return false;
        AnalyticSource o = (AnalyticSource) obj;
        return key == o.key && (value == null ? o.value == null : value.equals(o.value));
    }
    
    @Override
    public int compareTo(AnalyticSource o) {
        int keyCompare = key.compareTo(o.key);
        if (keyCompare != 0)
            return keyCompare;
        
        return value.compareTo(o.value);
    }
}
