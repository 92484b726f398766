/*
 * Collects a paper's question count, time limit and questions. questions holds the whole paper,
 * while viewQuestions is a final list that can only be filled or cleared in place, so anyone
 * holding it keeps seeing its current contents.
 */
package com.garrenex.erobot.logic.question.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A question paper, built by hand in QuestionListParser.
 */
public class PaperInfo {
    /**
     * An int set by the parser; nothing here ties it to the size of questions.
     */
    private int qAmount;
    /**
     * A Long, because the parser passes JSONObject.getLong, which is null when the key is missing.
     */
    private Long totalTime;
    /**
     * Every child question in paper order; submitted answers are built from this list.
     */
    private List<BaseQuestion> questions;
    /**
     * The questions shown by the pager: a separate list that starts empty and is filled by
     * QuestionActivity from questions (or only the wrong ones).
     */
    private final List<BaseQuestion> viewQuestions = new ArrayList<>();

    public int getqAmount() {
        return qAmount;
    }

    public void setqAmount(int qAmount) {
        this.qAmount = qAmount;
    }

    public void setTotalTime(Long totalTime) {
        this.totalTime = totalTime;
    }

    public List<BaseQuestion> getQuestions() {
        return questions;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setQuestions(List<BaseQuestion> questions) {
        this.questions = questions;
    }

    public List<BaseQuestion> getViewQuestions() {
        return viewQuestions;
    }
}
