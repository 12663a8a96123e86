/*
 * Holds one baseline stat record: its own id, a wrapper id, a plan stat type code and four Double
 * values, with a getter and setter for each.
 */
package com.welvotia.database.containers;

/**
 * Object to represent a vwrapper baseline stat
 */
public class VWrapperBaselineStat {

    private Integer vWrapperBaselineStatsId;
    private Integer vWrapperId;
    private Integer planStatType;
    /**
     * All four values are boxed, so any of them may be null. Nothing here checks that thresholdMin
     * is at most thresholdMax or that thresholdPct lies in any range.
     */
    private Double thresholdMin, thresholdMax, thresholdPct, baselineValue;

    /**
     * Stores each argument as given; the argument order matches the field order above.
     */
    public VWrapperBaselineStat(Integer vWrapperBaselineStatsId,
                                Integer vWrapperId,
                                Integer planStatType,
                                Double thresholdMin,
                                Double thresholdMax,
                                Double thresholdPct,
                                Double baselineValue) {
        this.vWrapperBaselineStatsId = vWrapperBaselineStatsId;
        this.vWrapperId = vWrapperId;
        this.planStatType = planStatType;
        this.thresholdMin = thresholdMin;
        this.thresholdMax = thresholdMax;
        this.thresholdPct = thresholdPct;
        this.baselineValue = baselineValue;
    }

    /**
     * The accessor names keep the lowercase v after "get", so JavaBeans introspection reports the
     * property as vWrapperBaselineStatsId. Tools that bind by property name must use that
     * spelling, and the same holds for vWrapperId.
     */
    public Integer getvWrapperBaselineStatsId() {
        return vWrapperBaselineStatsId;
    }

    public void setvWrapperBaselineStatsId(Integer vWrapperBaselineStatsId) {
        this.vWrapperBaselineStatsId = vWrapperBaselineStatsId;
    }

    public Integer getvWrapperId() {
        return vWrapperId;
    }

    public void setvWrapperId(Integer vWrapperId) {
        this.vWrapperId = vWrapperId;
    }

    public Integer getPlanStatType() {
        return planStatType;
    }

    public void setPlanStatType(Integer planStatType) {
        this.planStatType = planStatType;
    }

    public Double getThresholdMin() {
        return thresholdMin;
    }

    public void setThresholdMin(Double thresholdMin) {
        this.thresholdMin = thresholdMin;
    }

    public Double getThresholdMax() {
        return thresholdMax;
    }

    public void setThresholdMax(Double thresholdMax) {
        this.thresholdMax = thresholdMax;
    }

    public Double getThresholdPct() {
        return thresholdPct;
    }

    public void setThresholdPct(Double thresholdPct) {
        this.thresholdPct = thresholdPct;
    }

    public Double getBaselineValue() {
        return baselineValue;
    }

    public void setBaselineValue(Double baselineValue) {
        this.baselineValue = baselineValue;
    }
}
