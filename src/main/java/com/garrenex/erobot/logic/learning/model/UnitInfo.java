/*
 * Holds a unit's id, book name and unit name as String fields with getters and setters. Java
 * serialization needs nothing beyond the Serializable marker.
 */
package com.garrenex.erobot.logic.learning.model;

import java.io.Serializable;

/**
 * One unit of a week's learning progress.
 */
public class UnitInfo implements Serializable {
    /**
     * Any field the data lacks stays null.
     */
    private String unitId;
    private String bookName;
    private String unitName;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
