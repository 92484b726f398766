/*
 * Stand-in for the config type of the Umeng social SDK (not the vendor's code). It has only the
 * member the app calls.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    /** There is no SSO login in this stand-in, so there is never a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        // The Umeng SDK instead returns the SSO handler registered for that request code.
        return null;
    }
}
