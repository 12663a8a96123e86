/*
 * Holds one result's artist values, fixed at construction, with no setters. artistIds and
 * artistNames are kept as single joined strings and are not split here, so callers that need the
 * parts must split them.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_artist table: the pipe-joined artist ids and names of one result.
 */
public class RimArtist
{
  public RimArtist(Integer rimArtistId, Integer resultId, String artistIds, String artistNames, String artistName)
  {
    this.rimArtistId = rimArtistId;
    this.resultId = resultId;
    this.artistIds = artistIds;
    this.artistNames = artistNames;
    this.artistName = artistName;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public String getArtistIds()
  {
    return this.artistIds;
  }

  public String getArtistNames()
  {
    return this.artistNames;
  }

  public String getArtistName()
  {
    return this.artistName;
  }

  private Integer rimArtistId;
  private Integer resultId;
  private String artistIds;
  private String artistNames;
  private String artistName;
}
