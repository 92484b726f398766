/*
 * Stand-in for the JPush SDK's JPushInterface (not the vendor's code). It has only the members
 * the app calls. Nothing is pushed: it makes and keeps a registration id, keeps the alias and tags
 * it is given and answers each TagAliasCallback on another thread: 6002 (timed out) when there is
 * no network, 6011 (too frequent) past ten calls within ten seconds of this start, else 0.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    /** Result codes of setAlias/setTags/setAliasAndTags. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_TIMEOUT = 6002;
    private static final int RESULT_TOO_FREQUENT = 6011;
    private static final int CALLS_PER_WINDOW = 10;
    private static final long WINDOW_MS = 10000;
    /** How long a call waits for a network before it times out. */
    private static final long TIMEOUT_MS = 1000;
    /** When the calls of the current window were accepted. */
    private static final LinkedList<Long> calls = new LinkedList<Long>();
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
        synchronized (calls) {
            calls.clear();
        }
        if (registrationId != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            // The id is a random UUID with its dashes removed, made on the device. In the JPush
            // SDK, the registration id is assigned by the JPush server.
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

    /** A null alias or null tags leaves that value as it was; only an accepted call is kept. */
    public static void setAliasAndTags(final Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        Thread thread = new Thread("JPush-stand-in") {
            @Override
            public void run() {
                int code = result(context);
                if (code == RESULT_OK) {
                    keep(alias, tags);
                }
                if (callback != null) {
                    callback.gotResult(code, alias, tags);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static int result(Context context) {
        if (!online(context)) {
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return RESULT_TIMEOUT;
            }
            if (!online(context)) {
                return RESULT_TIMEOUT;
            }
        }
        synchronized (calls) {
            long now = System.currentTimeMillis();
            while (!calls.isEmpty() && now - calls.getFirst() > WINDOW_MS) {
                calls.removeFirst();
            }
            if (calls.size() >= CALLS_PER_WINDOW) {
                return RESULT_TOO_FREQUENT;
            }
            calls.add(now);
        }
        return RESULT_OK;
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static synchronized void keep(String alias, Set<String> tags) {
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
}
