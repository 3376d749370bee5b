/*
 * Pairs a background onRun with a Handler on the caller's thread, so background work can report
 * back by sending messages.
 */
package org.caldanor.android.thread;

import android.os.Handler;
import android.os.Message;

/**
 * Runs OnThreadRun.onRun off the caller's thread; messages sent through the handler it is given
 * reach onHandleMessage on the caller's thread.
 */
public class SimpleThread {
    public interface OnThreadRun {
        void onRun(Handler handler);
        void onHandleMessage(Message msg);
    }

    private OnThreadRun onThreadRun;

    public void setOnThreadRun(OnThreadRun onThreadRun) {
        this.onThreadRun = onThreadRun;
    }

    public void run() {
        // The no-argument Handler binds to the looper of the thread calling run. So run must be
        // called on a thread that has a looper, such as the main thread, and setOnThreadRun must
        // come first.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onThreadRun.onHandleMessage(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                onThreadRun.onRun(handler);
            }
        }).start();
    }
}
