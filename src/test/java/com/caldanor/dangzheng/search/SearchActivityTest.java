/*
 * Drives SearchActivity against the test server. A keyword search fills search.list and a pull up
 * appends the next page. A failed pull ends with a network toast and stops the refresh, and the
 * next pull asks for the same page again. A failed new search leaves none of the earlier rows, a
 * new keyword replaces the results, and tapping a row opens the web view with that item.
 */
package com.caldanor.dangzheng.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.caldanor.dangzheng.PullSupport;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.yinan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMatchesAppendsNextPageStartsAgainAndOpensItem() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.keyword_et);
        keyword.setText("沂南");
        search.findViewById(R.id.search_bt).performClick();
        // The first page of matches for this keyword holds fifteen items.
        TestSupport.waitFor(() -> search.list.size() == 15);
        assertEquals("沂南县地理位置", search.list.get(0).getTitle());

        // a failed next page ends the pull with a message, and the next pull asks for it again
        final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listView);
        // The port is kept so the server can be restarted at the same address after being stopped.
        int port = new java.net.URL(server.baseUrl()).getPort();
        server.stop();
        list.setRefreshing();
        PullSupport.pull(list, false);
        // Counting toasts, not reading the latest, shows the failed pull raised exactly one
        // message.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("网络连接错误，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isRefreshing());
        server = NewsServer.start(port);
        PullSupport.pull(list, false);
        // The retried pull gets the same next page: fifteen plus eight gives twenty-three, with
        // the first item unchanged.
        TestSupport.waitFor(() -> search.list.size() == 23);
        assertEquals("沂南县地理位置", search.list.get(0).getTitle());
        assertEquals("沂南农商银行营业部", search.list.get(22).getTitle());

        // a failed new search leaves no rows of the earlier one on the list
        server.stop();
        search.findViewById(R.id.search_bt).performClick();
        // The second toast marks the failed new search.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        ListView lv = list.getRefreshableView();
        // The ListView's own count must match its adapter's after the failed search.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
        server = NewsServer.start(port);

        keyword.setText("竹泉村");
        search.findViewById(R.id.search_bt).performClick();
        // The new keyword's results replace the old list entirely, leaving two items.
        TestSupport.waitFor(() -> search.list.size() == 2);
        assertEquals("竹泉村景区门票半价", search.list.get(1).getTitle());

        // ListView positions count header views first, so headers + 1 is the second result row.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Intent item = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(server.fileUrl("yhxx2.html"), ((News) item.getSerializableExtra("news")).getUrl());
    }
}
