/*
 * Holds one weekly bar as a week label and a score, both set and read through plain accessors.
 */
package com.garrenex.erobot.logic.more.model;

import java.io.Serializable;

/**
 * One bar of the weekly chart. date is the week of the month, "1" to "5", and must parse as an
 * int.
 */
public class WeekInfo implements Serializable {
    /**
     * The setter accepts any string, so the int rule must be kept by whoever fills it.
     */
    private String date;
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
