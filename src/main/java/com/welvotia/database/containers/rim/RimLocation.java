/*
 * Holds one geocoded address of a result. The constructor fixes every field, each has a getter,
 * and there are no setters. The address appears twice: as whole lines (streetAddress,
 * streetAddress2) and broken into parts (door number, street direction, name, body, type, suite,
 * sub-street). Nothing here derives one form from the other. The coordinates and geocodeRating are
 * boxed Doubles, so each may be null when none was given.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_location table: one geocoder's (geo_resolver's) address of a result.
 */
public class RimLocation
{
  /**
   * Takes 29 values in a fixed order, most of them Strings. Many neighbouring parameters share a
   * type, so the compiler cannot catch two swapped arguments, and callers must keep to this order
   * exactly.
   */
  public RimLocation(Integer rimLocationId, Integer resultId, Integer locationId, Double latitude, Double longitude,
                     String streetAddress, String streetAddress2, String city, String state, String zip, String county, String country,
                     String geoResolver, String locationConfidence, String buildingName, String doorNumber, String streetDirection, String streetName, String streetBody, String streetType,
                     String subLocality, String subStreet, String suite, String locale, String locality,
                     String geocodeTimezone, String geocodeStatus, String geocodeSubstatus, Double geocodeRating)
  {
    this.rimLocationId = rimLocationId;
    this.resultId = resultId;
    this.locationId = locationId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.streetAddress = streetAddress;
    this.streetAddress2 = streetAddress2;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.county = county;
    this.country = country;
    this.geoResolver = geoResolver;
    this.locationConfidence = locationConfidence;
    this.buildingName = buildingName;
    this.doorNumber = doorNumber;
    this.streetDirection = streetDirection;
    this.streetName = streetName;
    this.streetBody = streetBody;
    this.streetType = streetType;
    this.subLocality = subLocality;
    this.subStreet = subStreet;
    this.suite = suite;
    this.locale = locale;
    this.locality = locality;
    this.geocodeTimezone = geocodeTimezone;
    this.geocodeStatus = geocodeStatus;
    this.geocodeSubstatus = geocodeSubstatus;
    this.geocodeRating = geocodeRating;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  /**
   * This is a boxed Integer, so it is null when the constructor got null, and a caller that
   * unboxes it into an int would then throw NullPointerException.
   */
  public Integer getLocationId()
  {
    return this.locationId;
  }

  /**
   * Null when none was given. Unboxing null into a double throws NullPointerException, so check it
   * before doing arithmetic; the same holds for getLongitude.
   */
  public Double getLatitude()
  {
    return this.latitude;
  }

  public Double getLongitude()
  {
    return this.longitude;
  }

  public String getStreetAddress()
  {
    return this.streetAddress;
  }

  public String getStreetAddress2()
  {
    return this.streetAddress2;
  }

  public String getCity()
  {
    return this.city;
  }

  public String getState()
  {
    return this.state;
  }

  public String getZip()
  {
    return this.zip;
  }

  public String getCounty()
  {
    return this.county;
  }

  public String getCountry()
  {
    return this.country;
  }

  public String getGeoResolver()
  {
    return this.geoResolver;
  }

  /**
   * Kept as text, unlike geocodeRating, which is a Double. The two are separate fields, and
   * neither is derived from the other here.
   */
  public String getLocationConfidence()
  {
    return this.locationConfidence;
  }

  public String getBuildingName()
  {
    return this.buildingName;
  }

  public String getDoorNumber()
  {
    return this.doorNumber;
  }

  public String getStreetDirection()
  {
    return this.streetDirection;
  }

  public String getStreetName()
  {
    return this.streetName;
  }

  public String getStreetBody()
  {
    return this.streetBody;
  }

  public String getStreetType()
  {
    return this.streetType;
  }

  public String getSubLocality()
  {
    return this.subLocality;
  }

  public String getSubStreet()
  {
    return this.subStreet;
  }

  public String getSuite()
  {
    return this.suite;
  }

  public String getLocale()
  {
    return this.locale;
  }

  public String getLocality()
  {
    return this.locality;
  }

  /**
   * The timezone is kept as the text given; it is not parsed or checked here.
   */
  public String getGeocodeTimezone()
  {
    return this.geocodeTimezone;
  }

  /**
   * geocodeStatus and geocodeSubstatus are plain strings, and no fixed set of values is enforced
   * for either here.
   */
  public String getGeocodeStatus()
  {
    return this.geocodeStatus;
  }

  public String getGeocodeSubstatus()
  {
    return this.geocodeSubstatus;
  }

  /**
   * A boxed Double, so it may be null. Apart from the coordinates, it is the only numeric field in
   * this class.
   */
  public Double getGeocodeRating()
  {
    return this.geocodeRating;
  }

  private Integer rimLocationId;
  private Integer resultId;
  private Integer locationId;
  private Double latitude;
  private Double longitude;
  private String streetAddress;
  private String streetAddress2;
  private String city;
  private String state;
  private String zip;
  private String county;
  private String country;
  private String geoResolver;
  private String locationConfidence;
  private String buildingName;
  private String doorNumber;
  private String streetDirection;
  private String streetName;
  private String streetBody;
  private String streetType;
  private String subLocality;
  private String subStreet;
  private String suite;
  private String locale;
  private String locality;
  private String geocodeTimezone;
  private String geocodeStatus;
  private String geocodeSubstatus;
  private Double geocodeRating;
}
