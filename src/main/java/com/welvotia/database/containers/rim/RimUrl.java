/*
 * Holds one labelled url of a result, all fixed at construction. urlTypeId is a boxed Integer kept
 * apart from urlLabel. Nothing here maps one to the other or checks url, which is stored as given.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_url table.
 */
public class RimUrl
{
  public RimUrl(Integer rimUrlId, Integer resultId, Integer urlTypeId, String urlLabel, String url)
  {
    this.rimUrlId = rimUrlId;
    this.resultId = resultId;
    this.urlTypeId = urlTypeId;
    this.urlLabel = urlLabel;
    this.url = url;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public Integer getUrlTypeId()
  {
    return this.urlTypeId;
  }

  public String getUrlLabel()
  {
    return this.urlLabel;
  }

  public String getUrl()
  {
    return this.url;
  }

  private Integer rimUrlId;
  private Integer resultId;
  private Integer urlTypeId;
  private String urlLabel;
  private String url;
}
