/*
 * Holds one rating row: a result id, a minimum and maximum price, a price rating, an average
 * rating and a rating count, with value-based equality. Every field is set through the constructor
 * and exposed by a getter and setter. equals and hashCode compare the same six fields and leave
 * rimRatingId out, so two instances that differ only in that id are equal and hash alike.
 */
package com.welvotia.database.containers.rim;

public class RimRating
{
  public RimRating(Integer rimRatingId, Integer resultId, double minPrice, double maxPrice, double priceRating,
                   double avgRating, Integer totalNoOfRatings)
  {
    super();
    this.rimRatingId = rimRatingId;
    this.resultId = resultId;
    this.minPrice = minPrice;
    this.maxPrice = maxPrice;
    this.priceRating = priceRating;
    this.avgRating = avgRating;
    this.totalNoOfRatings = totalNoOfRatings;
  }

  public Integer getRimRatingId()
  {
    return this.rimRatingId;
  }

  public void setRimRatingId(Integer rimRatingId)
  {
    this.rimRatingId = rimRatingId;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public void setResultId(Integer resultId)
  {
    this.resultId = resultId;
  }

  public double getMinPrice()
  {
    return this.minPrice;
  }

  public void setMinPrice(double minPrice)
  {
    this.minPrice = minPrice;
  }

  public double getMaxPrice()
  {
    return this.maxPrice;
  }

  public void setMaxPrice(double maxPrice)
  {
    this.maxPrice = maxPrice;
  }

  public double getPriceRating()
  {
    return this.priceRating;
  }

  public void setPriceRating(double priceRating)
  {
    this.priceRating = priceRating;
  }

  public double getAvgRating()
  {
    return this.avgRating;
  }

  public void setAvgRating(double avgRating)
  {
    this.avgRating = avgRating;
  }

  public Integer getTotalNoOfRatings()
  {
    return this.totalNoOfRatings;
  }

  public void setTotalNoOfRatings(Integer totalNoOfRatings)
  {
    this.totalNoOfRatings = totalNoOfRatings;
  }

  /**
   * Starts at 1 and, for each field in turn, multiplies by 31 and adds that field's hash. A
   * double's 64 bits are folded to 32 by XOR of the high and low halves, and a null Integer adds
   * 0. Because the fields match those in equals, equal objects get equal hashes even when
   * rimRatingId differs.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(this.avgRating);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.maxPrice);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.minPrice);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.priceRating);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((this.resultId == null) ? 0 : this.resultId.hashCode());
    result = prime * result + ((this.totalNoOfRatings == null) ? 0 : this.totalNoOfRatings.hashCode());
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
    RimRating other = (RimRating) obj;
    // Doubles are compared by their bit patterns rather than with ==, so NaN equals NaN here while
    // 0.0 and -0.0 are unequal, matching how hashCode hashes them.
    if (Double.doubleToLongBits(this.avgRating) != Double.doubleToLongBits(other.avgRating))
      return false;
    if (Double.doubleToLongBits(this.maxPrice) != Double.doubleToLongBits(other.maxPrice))
      return false;
    if (Double.doubleToLongBits(this.minPrice) != Double.doubleToLongBits(other.minPrice))
      return false;
    if (Double.doubleToLongBits(this.priceRating) != Double.doubleToLongBits(other.priceRating))
      return false;
    // A null resultId equals only another null; totalNoOfRatings below follows the same rule.
    if (this.resultId == null)
    {
      if (other.resultId != null)
        return false;
    }
    else if (!this.resultId.equals(other.resultId))
      return false;
    if (this.totalNoOfRatings == null)
    {
      if (other.totalNoOfRatings != null)
        return false;
    }
    else if (!this.totalNoOfRatings.equals(other.totalNoOfRatings))
      return false;
    return true;
  }

  private Integer rimRatingId;
  private Integer resultId;
  private double minPrice;
  private double maxPrice;
  private double priceRating;
  private double avgRating;
  private Integer totalNoOfRatings;
}
