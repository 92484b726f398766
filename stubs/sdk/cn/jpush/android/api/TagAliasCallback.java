/*
 * Stand-in for the JPush SDK's TagAliasCallback (not the vendor's code). It has only the member
 * the app implements.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /**
     * Called on a background thread once an alias and/or tags were set. responseCode 0 means
     * success. alias and tags are the values as they were passed, null when not changed.
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
