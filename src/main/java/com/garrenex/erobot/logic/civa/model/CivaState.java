/*
 * Holds the Civa state returned by the state and live requests: an int state code, a description
 * and several resource URLs, filled by CivaStateParser from the reply's data object.
 */
package com.garrenex.erobot.logic.civa.model;

public class CivaState {
    /**
     * The code is stored as received; nothing here checks or maps it, and it stays 0 when the
     * reply omits it.
     */
    private int state;
    private String picUrl;
    private String mediaUrl;
    private String stateDesc;
    private String zipResourceUrl;
    private String backgroundPicUrl;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getZipResourceUrl() {
        return zipResourceUrl;
    }

    public void setZipResourceUrl(String zipResourceUrl) {
        this.zipResourceUrl = zipResourceUrl;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public void setBackgroundPicUrl(String backgroundPicUrl) {
        this.backgroundPicUrl = backgroundPicUrl;
    }
}
