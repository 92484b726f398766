/*
 * Holds one knowledge point with its score, error rate and two video lists, built by fastjson from
 * the "KpParseWithVideoLst" array in KnowledgeAnalysisParser and from the "UnitVideoList" array in
 * LectureVideoParser.
 */
package com.garrenex.erobot.logic.learning.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeAnalysisInfo implements Serializable{

    private String kId;
    private String kName;
    private String kContent;
    /**
     * Kept as text rather than a number, so any percentage formatting arrives from the server
     * as-is.
     */
    private String wrongPercent;
    /**
     * Defaults to 0 when the JSON has no score.
     */
    private int kScore;

    /**
     * Both list fields start as empty ArrayLists, so a response without them yields empty lists,
     * not null; a setter call can still replace them with null.
     */
    private List<KnowledgeVideoInfo> videoList = new ArrayList<>();

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getkName() {
        return kName;
    }

    public void setkName(String kName) {
        this.kName = kName;
    }

    public String getkContent() {
        return kContent;
    }

    public void setkContent(String kContent) {
        this.kContent = kContent;
    }

    public String getWrongPercent() {
        return wrongPercent;
    }

    public void setWrongPercent(String wrongPercent) {
        this.wrongPercent = wrongPercent;
    }

    public List<KnowledgeVideoInfo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<KnowledgeVideoInfo> videoList) {
        this.videoList = videoList;
    }

    public int getkScore() {
        return kScore;
    }

    public void setkScore(int kScore) {
        this.kScore = kScore;
    }

    public List<KnowledgeVideoInfo> getKpParseVideoList() {
        return KpParseVideoList;
    }

    public void setKpParseVideoList(List<KnowledgeVideoInfo> kpParseVideoList) {
        KpParseVideoList = kpParseVideoList;
    }

    private List<KnowledgeVideoInfo> KpParseVideoList = new ArrayList<>();
}
