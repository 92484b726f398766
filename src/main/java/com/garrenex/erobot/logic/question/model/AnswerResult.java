/*
 * Holds the outcome of one submitted paper: the score and best score, how it ranks against others,
 * the knowledge points done well and badly, and the wrong question ids. The getters return the
 * stored lists themselves, so a caller that edits a returned list edits this result.
 */
package com.garrenex.erobot.logic.question.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a submitted paper, bound by fastjson from the "data" object. It travels in intents,
 * so its lists must hold Serializable elements.
 */
public class AnswerResult implements Serializable {
    /**
     * Primitive ints, because the result screens read them back with getIntExtra.
     */
    private int score;
    /**
     * Like score, a key missing from the data leaves 0.
     */
    private int highestScore;
    /**
     * Already includes the "%" sign.
     */
    private String beatPercent;
    /**
     * Declared as List, so for the object to serialize, the list instance itself must be
     * Serializable too, which ArrayList is. wrongQIdList's ArrayList type already ensures this.
     */
    private List<KnowledgeQuestion> wellList;
    private List<KnowledgeQuestion> badList;
    /**
     * Every wrong child qId of the paper, in paper order.
     */
    private ArrayList<String> wrongQIdList;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public void setHighestScore(int highestScore) {
        this.highestScore = highestScore;
    }

    public String getBeatPercent() {
        return beatPercent;
    }

    public void setBeatPercent(String beatPercent) {
        this.beatPercent = beatPercent;
    }

    public List<KnowledgeQuestion> getWellList() {
        return wellList;
    }

    public void setWellList(List<KnowledgeQuestion> wellList) {
        this.wellList = wellList;
    }

    public List<KnowledgeQuestion> getBadList() {
        return badList;
    }

    public void setBadList(List<KnowledgeQuestion> badList) {
        this.badList = badList;
    }

    public ArrayList<String> getWrongQIdList() {
        return wrongQIdList;
    }

    public void setWrongQIdList(ArrayList<String> wrongQIdList) {
        this.wrongQIdList = wrongQIdList;
    }
}
