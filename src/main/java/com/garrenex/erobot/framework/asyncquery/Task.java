/*
 * Base for background jobs whose result must reach one subscriber on the main thread, wrapped in a
 * Message whose what is taskId. Started on the main thread, run() only starts a thread on this
 * same object, whose own run() then computes doInBackground() and posts the delivery to the main
 * looper.
 */
package com.garrenex.erobot.framework.asyncquery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

/**
 * run() computes doInBackground() off the main thread (it starts its own thread when called on
 * the main one) and hands Message(taskId, result) to the subscriber's public
 * onEventMainThread(Message) on the main thread.
 */
public abstract class Task implements ITask {
    private final int taskId;
    private final Object subscriber;

    public Task(int taskId, Object subscriber) {
        this.taskId = taskId;
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(this).start();
            return;
        }
        final Message msg = new Message();
        msg.what = taskId;
        msg.obj = doInBackground();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted on the main thread, so the bus calls the subscriber right away.
                EventBus bus = EventBus.builder().throwSubscriberException(true).build();
                // A fresh bus per delivery reaches only this subscriber, and
                // throwSubscriberException makes an exception in its handler propagate rather than
                // only being logged.
                bus.register(subscriber);
                bus.post(msg);
                bus.unregister(subscriber);
            }
        });
    }
}
