/*
 * A plain data holder for one course's content, filled when CourseContentParser hands the
 * response's "CourseContent" object to fastjson, which maps its keys onto these setters; nothing
 * here checks or converts values.
 */
package com.garrenex.erobot.logic.learning.model;

/**
 * Every field is a String, so values such as schoolTime and teachSchedule keep whatever text the
 * server sent and are never parsed into dates or structures here; a key absent from the JSON
 * leaves its field null.
 */
public class CourseContentInfo {

    private String promptContent;
    private String result;
    private String teachingContent;
    private String returnContent;
    private String previewHomework;
    private String schoolTime;
    private String remark;
    private String teachSchedule;
    private String writingHomework;

    /**
     * Getters return the stored references unchanged, with no defaulting of null to an empty
     * string, so callers must handle null themselves.
     */
    public String getPromptContent() {
        return promptContent;
    }

    public void setPromptContent(String promptContent) {
        this.promptContent = promptContent;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTeachingContent() {
        return teachingContent;
    }

    public void setTeachingContent(String teachingContent) {
        this.teachingContent = teachingContent;
    }

    public String getReturnContent() {
        return returnContent;
    }

    public void setReturnContent(String returnContent) {
        this.returnContent = returnContent;
    }

    public String getPreviewHomework() {
        return previewHomework;
    }

    public void setPreviewHomework(String previewHomework) {
        this.previewHomework = previewHomework;
    }

    public String getSchoolTime() {
        return schoolTime;
    }

    public void setSchoolTime(String schoolTime) {
        this.schoolTime = schoolTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTeachSchedule() {
        return teachSchedule;
    }

    public void setTeachSchedule(String teachSchedule) {
        this.teachSchedule = teachSchedule;
    }

    public String getWritingHomework() {
        return writingHomework;
    }

    public void setWritingHomework(String writingHomework) {
        this.writingHomework = writingHomework;
    }
}
