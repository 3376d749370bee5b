/*
 * Simulates a pull in tests: it checks the view's mode, then calls the refresh listener the view
 * holds, found through reflection.
 */
package com.caldanor.dangzheng;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;

/**
 * Calls the refresh listener a screen set on its pull-to-refresh view, as a pull gesture does when
 * the view's mode allows it.
 */
public final class PullSupport {

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void pull(PullToRefreshBase view, boolean down) throws Exception {
        PullToRefreshBase.Mode mode = view.getMode();
        // Pulling down needs a mode that shows the header layout, and pulling up one that shows
        // the footer. BOTH allows either; otherwise the test fails here.
        if (!(down ? mode.showHeaderLoadingLayout() : mode.showFooterLoadingLayout())) {
            throw new AssertionError("the list can't be pulled " + (down ? "down" : "up"));
        }
        // These are private field names of PullToRefreshBase. The two-way listener is preferred;
        // with only the single listener, both directions call onRefresh. With neither set, the
        // value is null and the call throws.
        Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        two.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) two.get(view);
        if (listener == null) {
            Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            one.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(view);
        } else if (down) {
            listener.onPullDownToRefresh(view);
        } else {
            listener.onPullUpToRefresh(view);
        }
    }
}
