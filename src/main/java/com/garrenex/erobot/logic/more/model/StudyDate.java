/*
 * Wraps one label string in data; nothing here checks its format, so the text shows exactly as
 * set.
 */
package com.garrenex.erobot.logic.more.model;

/**
 * A month tab label such as "2016年05月", built by hand from the month list.
 */
public class StudyDate {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
