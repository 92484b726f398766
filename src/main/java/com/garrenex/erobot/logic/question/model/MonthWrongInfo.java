/*
 * Groups wrong questions under one month: a timestamp, a count and the question list, each filled
 * by MonthWrongInfoParser from one DateList entry.
 */
package com.garrenex.erobot.logic.question.model;

import java.io.Serializable;
import java.util.List;

public class MonthWrongInfo implements Serializable {
    private long monthTimeStamp;
    /**
     * Stored as sent; nothing here keeps it equal to the size of questionList.
     */
    private int wrongAmount;
    private List<WrongQuestion> questionList;

    public long getMonthTimeStamp() {
        return monthTimeStamp;
    }

    public void setMonthTimeStamp(long monthTimeStamp) {
        this.monthTimeStamp = monthTimeStamp;
    }

    public int getWrongAmount() {
        return wrongAmount;
    }

    public void setWrongAmount(int wrongAmount) {
        this.wrongAmount = wrongAmount;
    }

    public List<WrongQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<WrongQuestion> questionList) {
        this.questionList = questionList;
    }
}
