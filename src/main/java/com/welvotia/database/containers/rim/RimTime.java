/*
 * Holds one time range of a date row. Its two ids have setters and can be filled in after
 * construction, while the times and the timezone stay fixed.
 */
package com.welvotia.database.containers.rim;

import java.sql.Time;

/**
 * Row of the rim_time table: a time range of a rim_date row.
 */
public class RimTime
{
  public RimTime(Integer rimTimeId, Integer rimDateId, Time startTime, Time endTime, String timezone)
  {
    this.rimTimeId = rimTimeId;
    this.rimDateId = rimDateId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.timezone = timezone;
  }

  public Time getStartTime()
  {
    return this.startTime;
  }

  public Time getEndTime()
  {
    return this.endTime;
  }

  public String getTimezone()
  {
    return this.timezone;
  }

  public Integer getRimTimeId()
  {
    return this.rimTimeId;
  }

  public void setRimTimeId(Integer rimTimeId)
  {
    this.rimTimeId = rimTimeId;
  }

  public Integer getRimDateId()
  {
    return this.rimDateId;
  }

  public void setRimDateId(Integer rimDateId)
  {
    this.rimDateId = rimDateId;
  }

  private Integer rimTimeId;
  private Integer rimDateId;
  /**
   * startTime and endTime are kept as given. Nothing checks that the start comes before the end,
   * and the timezone string is stored apart from them.
   */
  private Time startTime;
  private Time endTime;
  private String timezone;
}
