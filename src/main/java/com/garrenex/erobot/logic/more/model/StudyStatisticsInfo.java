/*
 * Holds one chart point as a label and a score, both set and read through plain accessors.
 */
package com.garrenex.erobot.logic.more.model;

import java.io.Serializable;

/**
 * One point of the daily line chart: an x-axis label and an average score from 0 to 100.
 */
public class StudyStatisticsInfo implements Serializable {
    private String date;
    /**
     * A float keeps fractions such as 87.5; nothing here clamps it to the 0 to 100 range.
     */
    private float avgScore;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(float avgScore) {
        this.avgScore = avgScore;
    }
}
