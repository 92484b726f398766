/*
 * Carries the newest published version as four plain fields with getters and setters, which
 * fastjson fills by name. versionCode is an int of the same kind APKUtil.getVerCode returns for
 * the installed app.
 */
package com.garrenex.erobot.logic.Version.model;

/**
 * Latest app version, bound by fastjson from the "data" object of VersionInfo.
 */
public class VersionInfo {
    /**
     * A key missing from the data leaves 0 here. forceUpdate likewise defaults to 0, which is the
     * cancellable case.
     */
    private int versionCode;
    /**
     * 0 lets the user cancel the update; any other value forces it.
     */
    private int forceUpdate;
    private String updateDesc;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
