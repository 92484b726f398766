/*
 * Names one knowledge point by id and name and carries the wrong question ids for it. It is
 * Serializable so it can travel inside AnswerResult.
 */
package com.garrenex.erobot.logic.question.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A knowledge point in a paper result with the qIds answered wrong for it.
 */
public class KnowledgeQuestion implements Serializable {
    private String kId;
    private String kName;
    /**
     * An ArrayList, so the list serializes along with the object; a missing key leaves it null,
     * not empty.
     */
    private ArrayList<String> wrongQIdList;

    /**
     * Keep the lower-case k so the keys stay "kId" and "kName".
     */
    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getkName() {
        return kName;
    }

    public void setkName(String kName) {
        this.kName = kName;
    }

    public ArrayList<String> getWrongQIdList() {
        return wrongQIdList;
    }

    public void setWrongQIdList(ArrayList<String> wrongQIdList) {
        this.wrongQIdList = wrongQIdList;
    }
}
