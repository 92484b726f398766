/*
 * Holds one answer choice or blank: the server's text and picture, whether it is correct, and the
 * user's answer kept alongside. Unlike the result beans, it is not Serializable.
 */
package com.garrenex.erobot.logic.question.model;

/**
 * One option of a choice question, or one blank of a fill question. For a blank, optionContent is
 * the correct text ("a|b" for alternatives) and myOption the user's input.
 */
public class OptionInfo {
    private String optionId;
    /**
     * For a blank with alternatives, e.g. "color|colour", both spellings sit in this one string.
     */
    private String optionContent;
    /**
     * Null when the data has no picture.
     */
    private String optionPicUrl;
    /**
     * 1 marks the correct choice. The int getter keeps the key "isAnswer".
     */
    private int isAnswer;
    /**
     * Filled in on the client only.
     */
    private String myOption;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public String getOptionPicUrl() {
        return optionPicUrl;
    }

    public void setOptionPicUrl(String optionPicUrl) {
        this.optionPicUrl = optionPicUrl;
    }

    /**
     * Returns 0 when the key was missing, which counts as not correct.
     */
    public int getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(int isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getMyOption() {
        return myOption;
    }

    public void setMyOption(String myOption) {
        this.myOption = myOption;
    }
}
