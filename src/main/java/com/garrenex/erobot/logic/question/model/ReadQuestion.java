/*
 * Wraps one child question with the title, title picture and passage content of the reading group
 * it came from; parseYDLJT makes one wrapper per child, so siblings share the same title fields.
 */
package com.garrenex.erobot.logic.question.model;

/**
 * 阅读题目题型
 *
 */
public class ReadQuestion extends BaseQuestion {
    private String qTitle;
    private String qTitlePicUrl;
    private String qTitleContent;
    /**
     * When built by parseYDLJT this holds a ChoiceQuestion or a FillQuestion.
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

    public BaseQuestion getQuestion() {
        return question;
    }

    public void setQuestion(BaseQuestion question) {
        this.question = question;
    }

    public String getqTitleContent() {
        return qTitleContent;
    }

    public void setqTitleContent(String qTitleContent) {
        this.qTitleContent = qTitleContent;
    }
}
