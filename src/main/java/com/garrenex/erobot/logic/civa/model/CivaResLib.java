/*
 * Holds one resource-library item as delivered by the server, with its flags kept as the raw ints
 * from JSON and boolean helpers that test them.
 */
package com.garrenex.erobot.logic.civa.model;

public class CivaResLib {
    private String resourceId;
    /**
     * Flag fields use 1 for true; isNew(), isOnSale() and hasBuyed() compare with == 1, so 0, 2 or
     * -1 all read as false.
     */
    private int isNew;
    private int onSale;
    /**
     * isZeroEnergon() is true only for exactly 0, so a negative value such as -5 counts as
     * non-zero.
     */
    private int energon;
    private int hasBuyed;
    private String thumbnailUrl;
    private String originalUrl;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew==1;
    }

    public int getOnSale() {
        return onSale;
    }

    public void setOnSale(int onSale) {
        this.onSale = onSale;
    }

    public boolean isOnSale() {
        return onSale==1;
    }

    public int getEnergon() {
        return energon;
    }

    public void setEnergon(int energon) {
        this.energon = energon;
    }

    public boolean isZeroEnergon() {
        return energon==0;
    }

    public int getHasBuyed() {
        return hasBuyed;
    }

    public void setHasBuyed(int hasBuyed) {
        this.hasBuyed = hasBuyed;
    }

    public boolean hasBuyed() {
        return hasBuyed==1;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}
