/*
 * Lets callers such as Weather override onResponse alone; the other two callbacks then do nothing.
 */
package org.caldanor.android.http;

/**
 * A Callback whose methods do nothing; subclasses override what they need.
 */
public class HttpClientCallback implements HttpClient.Callback {
    @Override
    public void onResponse(String result, String url) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onBerforRequest() {
    }
}
