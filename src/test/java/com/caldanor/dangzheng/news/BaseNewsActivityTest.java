/*
 * Checks that a BaseNewsActivity subclass builds one titled tab per column it provides, in the
 * given order. Each page hosts the fragment chosen by its column's type. The map column shows the
 * places stored beforehand, the news column loads its rows from the test server once its page is
 * selected, and a column of an unknown type shows the empty-column message.
 */
package com.caldanor.dangzheng.news;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.map.MapTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
public class BaseNewsActivityTest {
    private NewsServer server;

    /** An app's column screen as it would hand in its columns. */
    public static class ThreeColumnNews extends BaseNewsActivity {
        @Override
        protected List<Column> provideNewsColumn() {
            // The types "5", "0" and "9" select the map, news and fallback pages; all three share
            // the parent id "bm".
            return Arrays.asList(MapTest.column("map", "bm", "地图", "5"), MapTest.column("yngk", "bm", "沂南概况", "0"),
                    MapTest.column("other", "bm", "其他", "9"));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oneTitledTabPerColumnShowingItsFragment() throws Exception {
        // Seeds the map data that the first page reads.
        MapTest.storeMapColumns();
        ThreeColumnNews news = Robolectric.buildActivity(ThreeColumnNews.class).setup().get();
        // Window focus is what shows the first tab, as the tab screens in these tests expect.
        news.onWindowFocusChanged(true);
        assertEquals(Arrays.asList("地图", "沂南概况", "其他"), MapTest.texts(news.findViewById(R.id.base_news_tab_indicator)));
        ViewPager pager = (ViewPager) news.findViewById(R.id.base_news_pager);
        // ViewPager keeps only the current page and its neighbour by default, so two of the three
        // pages exist at this point.
        assertEquals(2, pager.getChildCount());
        assertEquals(Arrays.asList("超市", "银行"), MapTest.texts(pager.getChildAt(0)));

        // the news column's rows come without a pull once its page is selected
        pager.setCurrentItem(1);
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how the second page is reached here.
        final PullToRefreshListView list = (PullToRefreshListView) news.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.base_news_pager + ":1").getView()
                .findViewById(R.id.news_pull_refresh_list);
        TestSupport.waitFor(() -> NewsFragmentTest.rows(list).size() == 3);
        assertEquals("沂南县地理位置", NewsFragmentTest.rows(list).get(0));
        pager.setCurrentItem(2);
        // The third column's unknown type falls back to a page holding only the empty-column
        // message.
        assertEquals(Arrays.asList("该栏目暂无内容"), MapTest.texts(news.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.base_news_pager + ":2").getView()));
    }
}
