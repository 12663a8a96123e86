/*
 * Links a result id to a venue entity id, with its own row id, rimVenueId. Equality and hashing
 * use only resultId and venueEntityId, so two instances differing just in rimVenueId count as the
 * same link, for example in a HashSet.
 */
package com.welvotia.database.containers.rim;

public class RimVenue
{
  
  public RimVenue(Integer rimVenueId, Integer resultId, long venueEntityId)
  {
    super();
    this.rimVenueId = rimVenueId;
    this.resultId = resultId;
    this.venueEntityId = venueEntityId;
  }
  
  public Integer getRimVenueId()
  {
    return this.rimVenueId;
  }

  public void setRimVenueId(Integer rimVenueId)
  {
    this.rimVenueId = rimVenueId;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public void setResultId(Integer resultId)
  {
    this.resultId = resultId;
  }

  public long getVenueEntityId()
  {
    return this.venueEntityId;
  }

  public void setVenueEntityId(long venueEntityId)
  {
    this.venueEntityId = venueEntityId;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.resultId == null) ? 0 : this.resultId.hashCode());
    // Folds the 64-bit venueEntityId to an int by XOR of its high and low 32 bits, the same form
    // Long.hashCode uses.
    result = prime * result + (int) (this.venueEntityId ^ (this.venueEntityId >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    RimVenue other = (RimVenue) obj;
    // A null resultId matches only another null.
    if (this.resultId == null)
    {
      if (other.resultId != null)
        return false;
    }
    else if (!this.resultId.equals(other.resultId))
      return false;
    if (this.venueEntityId != other.venueEntityId)
      return false;
    return true;
  }

  private Integer rimVenueId;
  private Integer resultId;
  private long venueEntityId;
}
