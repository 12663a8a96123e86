/*
 * Pairs a result with one category id, both fixed at construction. A result with several
 * categories needs one RimCategory per category.
 */
package com.welvotia.database.containers.rim;

/**
 * Row of the rim_category table.
 */
public class RimCategory
{
  public RimCategory(Integer rimCategoryId, Integer resultId, Integer categoryId)
  {
    this.rimCategoryId = rimCategoryId;
    this.resultId = resultId;
    this.categoryId = categoryId;
  }

  public Integer getResultId()
  {
    return this.resultId;
  }

  public Integer getCategoryId()
  {
    return this.categoryId;
  }

  private Integer rimCategoryId;
  private Integer resultId;
  private Integer categoryId;
}
