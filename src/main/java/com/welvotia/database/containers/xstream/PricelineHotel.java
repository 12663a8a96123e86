/*
 * Public, mutable fields that take the values of one hotel from Priceline XML output when it is
 * parsed with XStream; no method or validation is attached.
 */
package com.welvotia.database.containers.xstream;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class used when parsing PriceLine XML output with XStream
 * 
 */
public class PricelineHotel
{
  // /////////////////////////////////////////////////////////////
  // PUBLIC MEMBERS
  // /////////////////////////////////////////////////////////////
  public String description;
  public Integer pclnHotelId;
  public String chainCode;
  public String propertyCode;
  public String hotelName;
  public String address1;
  public String address2;
  public String address3;
  public String city;
  public String stateCode;
  public String countryCode;
  public String postalCode;
  public String phone;
  public String lat;
  public String lon;
  public Float starRating;
  public Double price;
  public Double hmiRating;
  /**
   * Both lists start empty for an instance made with new, so adding to them then needs no null
   * check.
   */
  public List<String> amenities = new ArrayList<>();
  public List<String> images = new ArrayList<>();

}
