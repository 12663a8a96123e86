/*
 * Holds one result's description and a descLen value, both fixed at construction. descLen is
 * passed in rather than computed from description, so nothing here keeps the two in step.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_description table.
 */
public class RimDescription
{
  public RimDescription(Integer rimDescriptionId, Integer resultId, int descLen, String description)
  {
    this.rimDescriptionId = rimDescriptionId;
    this.resultId = resultId;
    this.descLen = descLen;
    this.description = description;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public int getDescLen()
  {
    return this.descLen;
  }

  public String getDescription()
  {
    return this.description;
  }

  private Integer rimDescriptionId;
  private Integer resultId;
  private int descLen;
  private String description;
}
