/*
 * Holds one progress period, made of a description, an integer interval, a start time and its
 * units, created by LearningParser from each entry of the "LearningProgressList" array.
 */
package com.garrenex.erobot.logic.learning.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LearningProgressInfo implements Serializable {

    private String dateDesc;
    /**
     * An int, so a missing key leaves 0.
     */
    private int dateInterval;

    /**
     * Starts empty, so getUnitList returns an empty list rather than null unless a setter replaces
     * it.
     */
    private List<UnitInfo> unitList = new ArrayList<>();

    private String startTime;

    public String getDateDesc() {
        return dateDesc;
    }

    public void setDateDesc(String dateDesc) {
        this.dateDesc = dateDesc;
    }

    public int getDateInterval() {
        return dateInterval;
    }

    public void setDateInterval(int dateInterval) {
        this.dateInterval = dateInterval;
    }

    public List<UnitInfo> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<UnitInfo> unitList) {
        this.unitList = unitList;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
