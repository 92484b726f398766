/*
 * Models a question with stem text, an optional stem picture, text and video analysis, its options
 * and the learner's chosen option id; QuestionListParser binds DXT arrays to it, with fastjson
 * filling the fields through the setters.
 */
package com.garrenex.erobot.logic.question.model;

import java.util.List;

public class ChoiceQuestion extends BaseQuestion {
    private String qContent;
    private String qContentPicUrl;
    private String answerAnalysis;
    private String answerVideoAnalysis;
    /**
     * Set straight from the parsed JSON and never initialized here, so it is null when the key is
     * absent.
     */
    private List<OptionInfo> options;
    /**
     * Kept as a String id; nothing in this class checks that it names one of the options.
     */
    private String myOptionId;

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

    public String getMyOptionId() {
        return myOptionId;
    }

    public void setMyOptionId(String myOptionId) {
        this.myOptionId = myOptionId;
    }
}
