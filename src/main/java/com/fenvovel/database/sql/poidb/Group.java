/*
 * Holds a set of result ids together with an entity id, which stays -1 until it is set. add
 * ignores duplicates through the HashSet, and iteration, size and contains all read that same set.
 * Equality and hashing combine the entity id with the set contents, so changing either after a
 * Group is stored in a hash collection changes its hash.
 */
package com.fenvovel.database.sql.poidb;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Group implements Iterable<Integer> {
    /**
     * The getter returns this same set and the setter stores the given set as is, so changes made
     * through either reference show up in size, contains and iteration.
     */
    Set<Integer> resultIds = new HashSet<>();
    int entityId = -1;

    public void add(int resultId) {
        resultIds.add(resultId);
    }

    public int size() {
        return resultIds.size();
    }

    public boolean contains(int resultId) {
        return resultIds.contains(resultId);
    }

    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<Integer> iterator() {
        // Iteration follows HashSet order, not insertion order.
        return resultIds.iterator();
    }

    /**
     * @return the resultIds
     */
    public Set<Integer> getResultIds() {
        return resultIds;
    }

    /**
     * @param resultIds
     *            the resultIds to set
     */
    public void setResultIds(Set<Integer> resultIds) {
        this.resultIds = resultIds;
    }

    /**
     * @return the entityId
     */
    public int getEntityId() {
        return entityId;
    }

    /**
     * @param entityId
     *            the entityId to set
     */
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (entityId ^ (entityId >>> 32));
        result = prime * result + ((resultIds == null) ? 0 : resultIds.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Group other = (Group) obj;
        if (entityId != other.entityId)
            return false;
        // Two null sets count as equal, which covers a null passed to setResultIds.
        if (resultIds == null) {
            if (other.resultIds != null)
                return false;
        } else if (!resultIds.equals(other.resultIds))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Group [resultIds=" + resultIds + ", entityId=" + entityId + "]";
    }
}
