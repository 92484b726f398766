/*
 * Holds one wrong question's id, text, type and optional picture for a preview row, all through
 * plain accessors. It is Serializable like the other result beans.
 */
package com.garrenex.erobot.logic.question.model;

import java.io.Serializable;

/**
 * A wrong-question preview row. qType is 0 choice, 1 fill, 2 reading, 3 listening.
 */
public class WrongQuestion implements Serializable {
    private String qId;
    private String qContent;
    /**
     * A key missing from the data leaves 0, which reads as a choice question.
     */
    private int qType;
    /**
     * Null when the question has no picture.
     */
    private String qContentPicUrl;

    /**
     * Keep the lower-case q so the keys stay "qId", "qContent", "qType" and "qContentPicUrl".
     */
    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getqContent() {
        return qContent;
    }

    public void setqContent(String qContent) {
        this.qContent = qContent;
    }

    public int getqType() {
        return qType;
    }

    public void setqType(int qType) {
        this.qType = qType;
    }

    public String getqContentPicUrl() {
        return qContentPicUrl;
    }

    public void setqContentPicUrl(String qContentPicUrl) {
        this.qContentPicUrl = qContentPicUrl;
    }
}
