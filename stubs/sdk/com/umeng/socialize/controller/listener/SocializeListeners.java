/*
 * Stand-in for the Umeng social SDK's SocializeListeners (not the vendor's code). It has only the
 * listener the app implements.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** stCode is 200 when the share was handed on. */
        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
