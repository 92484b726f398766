/*
 * Models a fill-in question with stem text, an optional stem picture, text and video analysis and
 * a list of OptionInfo entries. It has the same fields as ChoiceQuestion apart from the chosen
 * option id, and QuestionListParser binds TKT arrays to it.
 */
package com.garrenex.erobot.logic.question.model;

import java.util.List;

public class FillQuestion extends BaseQuestion {
    private String qContent;
    private String qContentPicUrl;
    private String answerAnalysis;
    private String answerVideoAnalysis;
    /**
     * Uses the same OptionInfo list type as the choice model and is null when the JSON lacks the
     * key.
     */
    private List<OptionInfo> options;

    public String getqContent() {
        return qContent;
    }

    public void setqContent(String qContent) {
        this.qContent = qContent;
    }

    public String getqContentPicUrl() {
        return qContentPicUrl;
    }

    public void setqContentPicUrl(String qContentPicUrl) {
        this.qContentPicUrl = qContentPicUrl;
    }

    public String getAnswerAnalysis() {
        return answerAnalysis;
    }

    public void setAnswerAnalysis(String answerAnalysis) {
        this.answerAnalysis = answerAnalysis;
    }

    public String getAnswerVideoAnalysis() {
        return answerVideoAnalysis;
    }

    public void setAnswerVideoAnalysis(String answerVideoAnalysis) {
        this.answerVideoAnalysis = answerVideoAnalysis;
    }

    public List<OptionInfo> getOptions() {
        return options;
    }

    public void setOptions(List<OptionInfo> options) {
        this.options = options;
    }
}
