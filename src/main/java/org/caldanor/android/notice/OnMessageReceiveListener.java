/*
 * A single callback, handed each notice as a String.
 */
package org.caldanor.android.notice;

/**
 * Hears the notices Network receives from the push server, on the main thread.
 */
public interface OnMessageReceiveListener {
    public void onMessageReceive(String message);
}
