/*
 * Robolectric tests for the home screen's menu grid and its top-news carousel, each run against a
 * NewsServer that TestSupport starts before the test and that is stopped after it. SevenMenuHome
 * hands the activity seven menu items and records the last one clicked, so the grid test can check
 * layout, text, icon and click for every slot. The carousel check works in a fixed order: it seeds
 * seven cached slides, holds the server's reply, moves to the last slide, and only then releases
 * the reply. It then waits for the indicator to shrink to the server's count. That check is public
 * and static and takes the activity class, so other home screens can run it too.
 */
package com.caldanor.dangzheng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.TopNewsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ZakerStyleHomeActivityTest {
    /** An app's home screen as it would hand in its menu. */
    public static class SevenMenuHome extends ZakerStyleHomeActivity {
        /**
         * Keeps the list that initHomeMenuItem returns, so the test can index entries 0 to 6 and
         * compare them by identity with what onMenuClick receives.
         */
        List<MenuItem> items = new ArrayList<MenuItem>();
        /**
         * Stays null until a slot is clicked; the test reads it right after performClick, which
         * relies on the click being dispatched synchronously.
         */
        MenuItem clicked;

        @Override
        protected List<MenuItem> initHomeMenuItem() {
            // Titles run from 菜单1 to 菜单7; odd i gets top_default and even i gets news_default, so
            // i=1 is top_default and i=2 is news_default, and the test reads the icon back by
            // resource id.
            for (int i = 1; i <= 7; i++) {
                MenuItem item = new MenuItem();
                item.setTitle("菜单" + i);
                item.setImageResId(i % 2 == 0 ? R.drawable.news_default : R.drawable.top_default);
                items.add(item);
            }
            return items;
        }

        @Override
        protected void onMenuClick(View convertView, MenuItem item) {
            clicked = item;
        }
    }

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
    public void sevenMenuItemsInThreeRowsWithIconsTitlesAndClicks() {
        SevenMenuHome home = Robolectric.buildActivity(SevenMenuHome.class).setup().get();
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.home_menu_ll);
        // Seven items at three per row need ceil(7/3) = 3 rows.
        assertEquals(3, rows.getChildCount());
        int[] slots = { R.id.home_menu_horizontal_rl_1, R.id.home_menu_horizontal_rl_2, R.id.home_menu_horizontal_rl_3 };
        int[] names = { R.id.menu_text_name_1, R.id.menu_text_name_2, R.id.menu_text_name_3 };
        int[] icons = { R.id.menu_image_ic_1, R.id.menu_image_ic_2, R.id.menu_image_ic_3 };
        // Walks all nine slot positions: i / 3 picks the row and i % 3 picks the slot, name and
        // icon ids inside it. For example, i=7 is row 2, second slot. Slots 7 and 8 have no item
        // and must be INVISIBLE rather than GONE, so the last row keeps its layout.
        for (int i = 0; i < 9; i++) {
            View row = rows.getChildAt(i / 3);
            View slot = row.findViewById(slots[i % 3]);
            if (i >= 7) {
                assertEquals(View.INVISIBLE, slot.getVisibility());
                continue;
            }
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals("菜单" + (i + 1), ((TextView) row.findViewById(names[i % 3])).getText().toString());
            // The shadow of the background drawable reports the resource it was created from,
            // which shows that the icon is set as the view's background.
            assertEquals(home.items.get(i).getImageResId(),
                    shadowOf(row.findViewById(icons[i % 3]).getBackground()).getCreatedFromResId());
            slot.performClick();
            assertSame(home.items.get(i), home.clicked);
        }
    }

    /** Top news of type 2 titled 旧0, 旧1, ... stored as the cached carousel. */
    public static void cacheTopNews(int count) {
        List<News> cached = new ArrayList<News>();
        for (int i = 0; i < count; i++) {
            News n = new News();
            n.setTitle("旧" + i);
            n.setType("2");
            cached.add(n);
        }
        // Writes through TopNewsManager, so the activity finds these seven slides as its cached
        // carousel before any server reply.
        new TopNewsManager().insertNews(cached);
    }

    @Test
    public void fewerServerSlidesReplaceSevenCachedWhileTheLastIsShown() throws Exception {
        assertFewerServerSlidesReplaceSevenCached(SevenMenuHome.class);
    }

    /** Seven cached slides, the last shown when the server's five arrive: five dots, the first title. */
    public static void assertFewerServerSlidesReplaceSevenCached(Class<? extends Activity> screen) throws Exception {
        cacheTopNews(7);
        // Requests to gj_findImgList.do are held until the latch is counted down, so the screen is
        // built showing only the cached slides.
        CountDownLatch reply = TestSupport.holdRequests("gj_findImgList.do");
        Activity home = Robolectric.buildActivity(screen).setup().get();
        ((ViewPager) home.findViewById(R.id.home_imge_view_pager)).setCurrentItem(6);
        reply.countDown();
        final LinearLayout dots = (LinearLayout) home.findViewById(R.id.home_indicator_ll);
        // The dot count changes only when the server's list is applied, so polling until it is 5
        // waits for the held reply to be handled.
        TestSupport.waitFor(() -> dots.getChildCount() == 5);
        // The expected text is the first server slide's title, meaning the selection falls back to
        // the start instead of staying on the vanished index 6.
        assertEquals("沂南县召开全县经济工作会议",
                ((TextView) home.findViewById(R.id.home_indicator_text_view)).getText().toString());
    }
}
