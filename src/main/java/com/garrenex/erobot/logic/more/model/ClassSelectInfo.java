/*
 * A plain bean of four String fields with matching accessors, two for the class and two for its
 * campus. Every field stays null until it is set.
 */
package com.garrenex.erobot.logic.more.model;

/**
 * One selectable class (cId/cName) at a campus (sId/sName). The lower-case letter after get/set
 * gives the keys "cId", "cName", "sId" and "sName".
 */
public class ClassSelectInfo {
    /**
     * Ids are Strings, so a value such as "007" keeps its leading zeros.
     */
    private String cId;
    private String cName;
    private String sId;
    private String sName;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }
}
