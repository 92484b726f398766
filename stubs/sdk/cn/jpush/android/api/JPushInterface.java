/*
 * Stand-in for the JPush SDK's JPushInterface (not the vendor's code). It has only the members
 * the app calls. Nothing is pushed: it makes and keeps a registration id, keeps the alias and tags
 * it is given and answers each TagAliasCallback on another thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    /** Result code of a successful setAlias/setTags/setAliasAndTags. */
    private static final int RESULT_OK = 0;
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";

    private static volatile boolean debugMode;
    private static volatile String registrationId;
    private static volatile String alias;
    private static volatile Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Makes the registration id on first use and keeps it in the app's preferences, so it stays the
     * same across starts. Calling it again changes nothing.
     */
    public static synchronized void init(Context context) {
        if (registrationId != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        registrationId = id;
        if (debugMode) {
            Log.d(TAG, "registration id: " + id);
        }
    }

    /** Empty until init has run. */
    public static String getRegistrationID(Context context) {
        String id = registrationId;
        return id == null ? "" : id;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    /** A null alias or null tags leaves that value as it was. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias;
            }
            if (tags != null) {
                JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
            if (debugMode) {
                Log.d(TAG, "alias: " + JPushInterface.alias + ", tags: " + JPushInterface.tags);
            }
        }
        if (callback == null) {
            return;
        }
        Thread thread = new Thread("JPush-stand-in") {
            @Override
            public void run() {
                callback.gotResult(RESULT_OK, alias, tags);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
