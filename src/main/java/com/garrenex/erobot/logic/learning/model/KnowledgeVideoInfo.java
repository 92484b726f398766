/*
 * Holds a video's id, name, link and question count as plain fields with getters and setters. Its
 * fields are Strings and an int, so Java serialization needs nothing beyond the Serializable
 * marker.
 */
package com.garrenex.erobot.logic.learning.model;

import java.io.Serializable;

/**
 * One explanation video. qAmount is the number of practice questions that belong to the video.
 */
public class KnowledgeVideoInfo implements Serializable {
    private String videoId;
    private String videoName;
    private String videoUrl;
    /**
     * Stays 0 when the key is missing, which reads as a video with no practice questions.
     */
    private int qAmount;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Keep the lower-case q so the key stays "qAmount".
     */
    public int getqAmount() {
        return qAmount;
    }

    public void setqAmount(int qAmount) {
        this.qAmount = qAmount;
    }
}
