/*
 * Holds one date range of a result, fixed at construction, plus a list of times that the
 * constructor leaves empty.
 */
package com.welvotia.database.containers.rim;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of the rim_date table, with the times that belong to it (empty when read back).
 */
public class RimDate
{
  public RimDate(Integer rimDateId, Integer resultId, Date startDate, Date endDate)
  {
    this.rimDateId = rimDateId;
    this.resultId = resultId;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public Integer getRimDateId()
  {
    return this.rimDateId;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public Date getStartDate()
  {
    return this.startDate;
  }

  public Date getEndDate()
  {
    return this.endDate;
  }

  /**
   * Returns the list itself rather than a copy, so RimTime entries are attached by adding to it;
   * there is no setter.
   */
  public List<RimTime> getTimes()
  {
    return this.times;
  }

  private Integer rimDateId;
  private Integer resultId;
  private Date startDate;
  private Date endDate;
  private List<RimTime> times = new ArrayList<RimTime>();
}
