/*
 * Declares a class with only an empty constructor and no behaviour.
 */
package com.fenvovel.database.sql.publishmeta;

public class SolrServiceFinder {

  public SolrServiceFinder() {
  }
}
