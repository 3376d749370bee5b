/*
 * Tests the news list fragment inside NewsActionBarTabActivity against the test server. It shows
 * cached rows first and replaces them with page one. A pull up appends page two, a pull down goes
 * back to page one, and tapping a row opens the web view with that item. setUp stores two copies
 * of one cached item under column "ynyw" before each test, so screens open with rows already
 * there. Other tests check that a tab restored from saved state is shown only once attached, and
 * that a server error code and a failed connection raise their own toasts.
 */
package com.caldanor.dangzheng.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.PullSupport;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.tab.ActionBarTabActivity;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.yinan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private NewsServer server;
    /**
     * Set by open() so a test can read the intents the screen starts.
     */
    private NewsActionBarTabActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
        News cached = new News();
        cached.setTitle("缓存的要闻");
        cached.setType("1");
        cached.setDescription("");
        // The same item inserted twice gives two cached rows, which the first test expects before
        // the server answers.
        new NewsManager().insertNews(Arrays.asList(cached, cached), "ynyw");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the tab screen of one column and gives it focus, which shows the first tab. */
    private PullToRefreshListView open(String columnId) {
        // A type "0" column whose title equals its id, filed under parent "p" + id, so the tab
        // screen shows only this column.
        Column column = new Column();
        column.setParentId("p" + columnId);
        column.setId(columnId);
        column.setTitle(columnId);
        column.setType("0");
        new MenuManager().insertColumns(Arrays.asList(column));
        activity = Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "p" + columnId)).setup().get();
        // Focus shows the first tab, which starts its load.
        activity.onWindowFocusChanged(true);
        return (PullToRefreshListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_view_pager + ":0").getView()
                .findViewById(R.id.news_pull_refresh_list);
    }

    static List<String> rows(PullToRefreshListView list) {
        // Header views make the ListView wrap NewsListAdapter in a HeaderViewListAdapter;
        // unwrapping it reads the items without the headers.
        NewsListAdapter adapter = (NewsListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((News) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void showsCachedRowsThenPageOneAppendsPageTwoAndOpensItem() throws Exception {
        final PullToRefreshListView list = open("ynyw");
        // Stepping the main looper one task at a time catches the cached rows before the server's
        // page replaces them.
        while (rows(list).isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(Arrays.asList("缓存的要闻", "缓存的要闻"), rows(list));

        // Page one gives seven rows, with a dark first title and a caption on the top image view.
        TestSupport.waitFor(() -> rows(list).size() == 7);
        assertEquals("沂南县重点项目集中开工", rows(list).get(0));
        assertTrue(TestSupport.firstTitleIsDark(list.getRefreshableView()));
        TextView caption = (TextView) list.getRefreshableView().findViewById(R.id.top_image_view_indicator_text_view);
        assertEquals("沂南县召开全县经济工作会议", caption.getText().toString());
        // The cache holds ten items for "ynyw" while the list shows seven rows.
        assertEquals(10, new NewsManager().getNewsListByColumnId("ynyw").size());

        // Pulling with false loads page two: seven rows plus three makes ten. Pulling with true
        // then reloads page one and goes back to seven.
        PullSupport.pull(list, false);
        TestSupport.waitFor(() -> rows(list).size() == 10);
        assertEquals("沂南县启动城区道路改造", rows(list).get(9));
        PullSupport.pull(list, true);
        TestSupport.waitFor(() -> rows(list).size() == 7);

        ListView lv = list.getRefreshableView();
        // ListView positions count header views first, so headers + 1 is the second adapter row.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(server.fileUrl("ynyw05.html"), ((News) item.getSerializableExtra("news")).getUrl());
    }

    /** A tab that notes, each time it is shown, whether it was attached. */
    public static class NotingTab extends TabFragment {
        /**
         * Static, so it outlives any one fragment; the test that reads it clears it first.
         */
        static List<Boolean> shows = new ArrayList<Boolean>();

        @Override
        public void onShow() {
            shows.add(isAdded());
        }
    }

    public static class TwoTabs extends ActionBarTabActivity {
        @Override
        protected List<TabFragment> getTabFragments() {
            // The NotingTab sits at position 1, the page the recreation test restores to.
            return Arrays.<TabFragment>asList(new TabFragment(), new NotingTab());
        }
    }

    @Test
    public void recreatedOnTheSecondTabShowsItOnceAttached() {
        NotingTab.shows.clear();
        Bundle saved = new Bundle();
        // currentPageNumber 1 in the saved state makes the activity come back on the second tab.
        saved.putInt("currentPageNumber", 1);
        TwoTabs tabs = Robolectric.buildActivity(TwoTabs.class).setup(saved).get();
        tabs.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Exactly one call to onShow, made while the fragment was attached; an extra call or one
        // made before attachment would change the list.
        assertEquals(Arrays.asList(true), NotingTab.shows);
    }

    @Test
    public void serverErrorCodeAndFailedConnectionShowTheirMessages() throws Exception {
        // For column "none" the server answers with an error code, which raises the generic error
        // toast.
        open("none");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestSupport.waitFor(() -> "其他错误".equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        final PullToRefreshListView list = open("ynyw");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TestSupport.waitFor(() -> "网络连接错误，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the failed connection raises the network toast while the two
        // cached rows stay listed.
        assertEquals(2, rows(list).size());
    }
}
