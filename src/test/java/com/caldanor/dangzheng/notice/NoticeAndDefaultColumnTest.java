/*
 * Opens the tab screen for parent "tz" with a notice column of type "4" and a column of unknown
 * type "9". It checks that the tab titles follow the column order and that the notice page lists
 * items fetched from the test server. It also checks that the unknown type's page holds only the
 * empty-column message.
 */
package com.caldanor.dangzheng.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.map.MapTest;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndDefaultColumnTest {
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
    public void noticeColumnListsItsItemsAndUnknownTypeShowsMessage() throws Exception {
        new MenuManager().insertColumns(Arrays.asList(MapTest.column("notice", "tz", "通知公告", "4"),
                MapTest.column("other", "tz", "其他", "9")));
        NewsActionBarTabActivity news = Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "tz")).setup().get();
        assertEquals(Arrays.asList("通知公告", "其他"), MapTest.texts(news.findViewById(R.id.tab_indicator)));

        final ViewPager pager = (ViewPager) news.findViewById(R.id.tab_view_pager);
        // Focus shows the first tab, and 100 ms of idling lets its request start.
        news.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The wait ends once one notice title is listed; the second title comes from the same
        // reply, so it is checked directly.
        TestSupport.waitFor(() -> MapTest.texts(pager.getChildAt(0)).contains("关于春节放假安排的通知"));
        assertTrue(MapTest.texts(pager.getChildAt(0)).contains("关于开展人口普查的公告"));

        pager.setCurrentItem(1);
        // Selecting the second page brings up the page for type "9", which holds only the
        // empty-column message.
        assertEquals(Arrays.asList("该栏目暂无内容"), MapTest.texts(pager.getChildAt(1)));
    }
}
