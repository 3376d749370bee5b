/*
 * Shared helpers for the Robolectric tests. startNewsServer and holdRequests change process-wide
 * state that later tests also see: the server address, the user and the default ProxySelector.
 * waitFor is how these tests let replies from HttpClient's threads reach the main thread.
 */
package com.caldanor.dangzheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.caldanor.android.base.ServerAddress;

import standin.NewsServer;

/**
 * What the tests share: a news server stand-in the app is pointed at, and a wait that runs the
 * main looper until background replies have been handed on.
 */
public final class TestSupport {

    /** Starts a news server on a free port, points the app at it and logs the user out. */
    public static NewsServer startNewsServer() throws Exception {
        // The blank User logs out whoever an earlier test left logged in.
        NewsServer server = NewsServer.start(0);
        ServerAddress.getInstance().setServerAddress(server.baseUrl());
        UserManager.getInstance().setUser(new User());
        return server;
    }

    /** Whether the first row's title is dark, as text on the rows' white background must be. */
    public static boolean firstTitleIsDark(ListView list) {
        // Builds the first real row, skipping header views, with a null convertView so the adapter
        // inflates it new.
        int color = ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.news_title)).getCurrentTextColor();
        // The sum of red, green and blue must be below 288: black (0) passes, while mid grey 0x80
        // in each channel (384) fails.
        return Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 0x60;
    }

    /**
     * Holds the app's requests for one action, as a slow network would, until the returned latch
     * is counted down (at most ten seconds).
     */
    public static CountDownLatch holdRequests(final String action) {
        final CountDownLatch release = new CountDownLatch(1);
        // HttpURLConnection asks the default ProxySelector on the requesting thread before
        // connecting, so waiting here delays only that request. The selector stays installed
        // afterwards, and NO_PROXY makes requests connect directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.getPath().endsWith(action)) {
                        release.await(10, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return release;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what is queued on the main looper, such as replies HttpClient posted, before
            // testing the condition. The 20 ms sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
