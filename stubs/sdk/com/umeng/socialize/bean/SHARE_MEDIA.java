/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (not the vendor's code). It has only the
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, TENCENT, SMS, EMAIL
}
