/*
 * Holds one review text of a result, fixed at construction, with no setters. A result with several
 * reviews needs one RimReview each.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_review table.
 */
public class RimReview
{
  public RimReview(Integer rimReviewId, Integer resultId, String review)
  {
    this.rimReviewId = rimReviewId;
    this.resultId = resultId;
    this.review = review;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public String getReview()
  {
    return this.review;
  }

  private Integer rimReviewId;
  private Integer resultId;
  private String review;
}
