/*
 * Stand-in for the Umeng social SDK's SocializeEntity (not the vendor's code). Here it only holds
 * what a UMSocialService shares.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String title;
    public final String url;
    public final String text;
    /** Path of the image file, or null. */
    public final String imagePath;

    public SocializeEntity(String title, String url, String text, String imagePath) {
        this.title = title;
        this.url = url;
        this.text = text;
        this.imagePath = imagePath;
    }
}
