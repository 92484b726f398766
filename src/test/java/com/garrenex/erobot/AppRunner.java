/*
 * Test helpers that drive the app under Robolectric. startServer swaps in a fresh LearnServer and
 * publishes its address through the System properties that Constants reads. launch and next build
 * activities from explicit intents. waitFor and idle run the paused main looper so replies and
 * timers get delivered. texts walks a view tree and collects what is visible. The server is static
 * state shared by every test in the JVM.
 */
package com.garrenex.erobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.server.LearnServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way Android would under Robolectric: the replacement server from stubs/,
 * activities started from the intents the screens send, and a main looper that is run until a
 * response has arrived.
 */
public final class AppRunner {
    private static LearnServer server;

    private AppRunner() {
    }

    /**
     * Starts the replacement server with its seed data, on the port of the previous start when
     * there was one (Constants reads the address once), and points Constants at it.
     */
    public static synchronized void startServer(int port) {
        if (server != null) {
            // Constants has already captured the first address, so later servers must take over
            // the same port to stay reachable.
            port = server.getPort();
            server.stop();
        }
        server = LearnServer.start(port);
        // The address is built from server.getPort() rather than the argument, so it names the
        // port the server really holds.
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("erobot.ip_port", base);
        System.setProperty("erobot.civa_ip_port", base);
    }

    /**
     * A fresh server for each test, so no test sees another's changes. The requests still pending
     * are cancelled first, so none answers into the next test's screens.
     */
    public static void startServer() {
        try {
            // The app's Volley queue is a private static field of BaseLogic, so it is reached by
            // reflection. If the field is renamed, this fails as an AssertionError.
            Field queue = BaseLogic.class.getDeclaredField("sQueue");
            queue.setAccessible(true);
            RequestQueue pending = (RequestQueue) queue.get(null);
            if (pending != null) {
                // The filter accepts every request, so every one is cancelled, whatever its tag.
                pending.cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        startServer(0);
    }

    /** The code the replacement server last texted to mobile. */
    public static String smsCode(String mobile) {
        return server.smsCode(mobile);
    }

    public static String baseUrl() {
        return System.getProperty("erobot.ip_port");
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) {
        try {
            // The intent must be explicit. A null component throws NullPointerException, and a
            // class that is not an Activity throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible, so the returned
            // activity is on screen and laid out.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity any screen started, launched; fails when none was started. */
    public static Activity next() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(intent);
    }

    /** Runs the main looper (and its clock) until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time. Each round advances the looper by 50
        // ms but really sleeps only 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the paused looper's clock forward and runs the tasks that fall due.
            // The sleep after it gives network threads real time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews (buttons included) under the root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible. Empty texts are skipped,
        // and the list comes out in depth-first, parent-before-children order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
