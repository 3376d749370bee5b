/*
 * Robolectric tests for the 中国网事 column. A column row is stored through MenuManager and cached
 * news through NewsManager, then NewsActionBarTabActivity is opened with parent_id 168, and the
 * pull-to-refresh list of its first tab is inspected. Cached rows show first. The local news
 * server's first page then replaces them, and a pull from the bottom loads the next page. Item and
 * carousel clicks must open WangShiWebViewActivity with the chosen News. The last test drives that
 * view's favourite menu item directly and checks the id it stores.
 */
package com.caldanor.dangzheng.wangshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caldanor.dangzheng.PullSupport;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.favorite.FavoriteManager;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.map.MapTest;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.news.NewsManager;
import com.caldanor.dangzheng.yinan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WangShiTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list's adapter is a HeaderViewListAdapter because of its header views, such as the
     * carousel; unwrapping it gives only the data rows, so counts and positions exclude headers.
     */
    private static ListAdapter rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Opens the 中国网事 column (type 168 under parent 168) with the given rows cached. */
    private static NewsActionBarTabActivity open(List<News> cached) {
        new MenuManager().insertColumns(Arrays.asList(MapTest.column("wangshi", "168", "中国网事", "168")));
        new NewsManager().insertNews(cached, "wangshi");
        NewsActionBarTabActivity activity = Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "168")).setup().get();
        // Called by hand, so any work the activity starts on gaining window focus runs during the
        // test.
        activity.onWindowFocusChanged(true);
        return activity;
    }

    private static PullToRefreshListView list(NewsActionBarTabActivity activity) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the first tab's fragment.
        return (PullToRefreshListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_view_pager + ":0").getView()
                .findViewById(R.id.news_pull_refresh_list);
    }

    @Test
    public void columnShowsCachedRowsThenPagesAndOpensWangShiView() throws Exception {
        News cached = new News();
        cached.setTitle("缓存的网事");
        cached.setType("1");
        cached.setDescription("");
        NewsActionBarTabActivity activity = open(Arrays.asList(cached));
        final PullToRefreshListView list = list(activity);
        // Runs one main-looper task at a time and stops as soon as rows appear, so the check sees
        // the cached row before the server page can replace it.
        while (rows(list).isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("缓存的网事", ((News) rows(list).getItem(0)).getTitle());
        assertTrue(TestSupport.firstTitleIsDark(list.getRefreshableView()));

        // The server's first page fills the list with 8 rows. pull(list, false) pulls from the
        // end, which adds the next page and brings the count to 10; the tenth row, index 9, is the
        // expected title.
        TestSupport.waitFor(() -> rows(list).getCount() == 8);
        PullSupport.pull(list, false);
        TestSupport.waitFor(() -> rows(list).getCount() == 10);
        assertEquals("网事：在线问诊进乡村", ((News) rows(list).getItem(9)).getTitle());

        ListView lv = list.getRefreshableView();
        // ListView positions count header views, so getHeaderViewsCount() is the position of the
        // first data row. Its News, id ws03, travels to the started view as the "news" extra.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(WangShiWebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("ws03", ((News) item.getSerializableExtra("news")).getId());
    }

    @Test
    public void pageOneWithFewerCarouselItemsReplacesTheCachedPages() throws Exception {
        List<News> cached = new ArrayList<News>();
        for (int i = 0; i < 4; i++) {
            News n = new News();
            n.setTitle("旧" + i);
            n.setType("2");
            n.setDescription("");
            cached.add(n);
        }
        NewsActionBarTabActivity activity = open(cached);
        final PullToRefreshListView list = list(activity);
        // The carousel sits inside the list as a header, so it is looked up from the list view.
        final ViewPager carousel = (ViewPager) list.findViewById(R.id.top_image_view_pager);
        // The four cached type-2 rows fill the carousel first. The test then waits for the server
        // page (8 rows) and clicks the carousel's first child, which must open ws01; this shows
        // that the server's items have replaced the cached ones.
        while (carousel.getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(4, carousel.getChildCount());
        TestSupport.waitFor(() -> rows(list).getCount() == 8);
        carousel.setCurrentItem(1);
        carousel.getChildAt(0).findViewById(R.id.net_image_page_view).performClick();
        assertEquals("ws01", ((News) shadowOf(activity).getNextStartedActivity().getSerializableExtra("news")).getId());
    }

    @Test
    public void viewStoresFavouriteUnder168Prefix() throws Exception {
        News n = new News();
        // Menu item 1 stores the favourite under "168_" plus the news id, so ws03 becomes
        // 168_ws03; a second click removes it again, which is checked by URL.
        n.setId("ws03");
        n.setTitle("网事：网友热议垃圾分类");
        n.setUrl(server.fileUrl("ws03.html"));
        WangShiWebViewActivity view = Robolectric.buildActivity(WangShiWebViewActivity.class,
                new Intent().putExtra("news", n)).setup().get();
        FavoriteManager favorites = new FavoriteManager();
        shadowOf(view).clickMenuItem(1);
        assertEquals("168_ws03", favorites.getFavoriteList(10, 0).get(0).getId());
        shadowOf(view).clickMenuItem(1);
        assertFalse(favorites.haveThisNews(n.getUrl()));
    }
}
