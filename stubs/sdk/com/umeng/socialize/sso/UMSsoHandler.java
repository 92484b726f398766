/*
 * Stand-in for the Umeng social SDK's UMSsoHandler (not the vendor's code). It has only the
 * member the app calls.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
