/*
 * Sends Volley requests through one app-wide queue and routes each parsed reply to the logic's
 * caller on the main thread. A request built with this logic carries it as its tag and, on reply,
 * calls deliver, which wraps the InfoResult in a Message and posts it on the private bus.
 */
package com.garrenex.erobot.framework.logic;

import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.framework.volley.InfoResultRequest;

import de.greenrobot.event.EventBus;

/**
 * Base of the request logics. Each logic has its own bus with only its caller (an activity or a
 * view) registered, so replies reach that caller's public onEventMainThread(Message) and no
 * other screen using the same ids.
 */
public class BaseLogic {
    /**
     * Created on first use and shared by every logic; the synchronized getter keeps two threads
     * from building two queues.
     */
    private static RequestQueue sQueue;
    private final Object caller;
    /**
     * No-subscriber logging and events are off, so a reply posted after unregister is dropped
     * quietly.
     */
    private final EventBus bus = EventBus.builder().throwSubscriberException(true)
            .logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public BaseLogic(Object caller) {
        this.caller = caller;
        // Registering here means the caller must already have its public
        // onEventMainThread(Message) when the logic is constructed.
        bus.register(caller);
    }

    private static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(AppDroid.getInstance());
        }
        return sQueue;
    }

    /**
     * The reply is delivered under the id the request was built with; id here is kept only for
     * the callers' readability (UserLogic sends its sendmess request with userlogin).
     */
    @SuppressWarnings("unchecked")
    protected void sendRequest(InfoResultRequest req, int id) {
        getQueue().add(req);
    }

    /**
     * Called by InfoResultRequest on the main thread; the bus calls the caller right away.
     */
    public void deliver(int what, InfoResult result) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        bus.post(msg);
    }

    /**
     * Cancels this logic's pending requests (they are tagged with it) and stops delivery.
     */
    public void unregister() {
        getQueue().cancelAll(this);
        // The check lets unregister be called more than once.
        if (bus.isRegistered(caller)) {
            bus.unregister(caller);
        }
    }
}
