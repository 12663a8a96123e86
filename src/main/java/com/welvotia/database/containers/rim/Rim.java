/*
 * Carries the vendor fields of one result as plain values that the constructor sets once. There
 * are no setters, so a Rim does not change after it is built. resultId ties the row to its result,
 * and every getter returns its field unchanged.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim table: the vendor fields of one result.
 */
public class Rim
{
  /**
   * rimId and resultId are boxed and may be null. timeSensitive, siteReviewId and geocodingStatus
   * are primitives, so passing a null Integer or Boolean for them unboxes it and throws
   * NullPointerException.
   */
  public Rim(Integer rimId, Integer resultId, String vendorCode, String vendorPoiId, boolean timeSensitive, String title, String brandCode, String website, String phone, String email, String fax, String hours, int siteReviewId, int geocodingStatus)
  {
    this.rimId = rimId;
    this.resultId = resultId;
    this.vendorCode = vendorCode;
    this.vendorPoiId = vendorPoiId;
    this.timeSensitive = timeSensitive;
    this.title = title;
    this.brandCode = brandCode;
    this.website = website;
    this.phone = phone;
    this.email = email;
    this.fax = fax;
    this.hours = hours;
    this.siteReviewId = siteReviewId;
    this.geocodingStatus = geocodingStatus;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public String getVendorCode()
  {
    return this.vendorCode;
  }

  public String getVendorPoiId()
  {
    return this.vendorPoiId;
  }

  public boolean isTimeSensitive()
  {
    return this.timeSensitive;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getBrandCode()
  {
    return this.brandCode;
  }

  public String getWebsite()
  {
    return this.website;
  }

  public String getPhone()
  {
    return this.phone;
  }

  public String getEmail()
  {
    return this.email;
  }

  public String getFax()
  {
    return this.fax;
  }

  public String getHours()
  {
    return this.hours;
  }

  public int getSiteReviewId()
  {
    return this.siteReviewId;
  }

  /**
   * This is a primitive int, so the caller has to pass some number even when there is no status;
   * no default is chosen here.
   */
  public int getGeocodingStatus()
  {
    return this.geocodingStatus;
  }

  private Integer rimId;
  private Integer resultId;
  private String vendorCode;
  private String vendorPoiId;
  private boolean timeSensitive;
  private String title;
  private String brandCode;
  private String website;
  private String phone;
  private String email;
  private String fax;
  private String hours;
  private int siteReviewId;
  private int geocodingStatus;
}
