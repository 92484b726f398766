/*
 * Wraps one child question together with the title, title picture and title media URL of the
 * listening group it came from; parseTLT makes one wrapper per child, so siblings repeat the same
 * title fields.
 */
package com.garrenex.erobot.logic.question.model;

/**
 * 听力题目题型
 *
 */
public class ListenQuestion extends BaseQuestion {
    private String qTitle;
    private String qTitlePicUrl;
    private String qTitleMediaUrl;
    /**
     * When built by parseTLT this holds a ChoiceQuestion or a FillQuestion.
     */
    private BaseQuestion question;

    public String getqTitle() {
        return qTitle;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public String getqTitlePicUrl() {
        return qTitlePicUrl;
    }

    public void setqTitlePicUrl(String qTitlePicUrl) {
        this.qTitlePicUrl = qTitlePicUrl;
    }

    public String getqTitleMediaUrl() {
        return qTitleMediaUrl;
    }

    public void setqTitleMediaUrl(String qTitleMediaUrl) {
        this.qTitleMediaUrl = qTitleMediaUrl;
    }

    public BaseQuestion getQuestion() {
        return question;
    }

    public void setQuestion(BaseQuestion question) {
        this.question = question;
    }
}
