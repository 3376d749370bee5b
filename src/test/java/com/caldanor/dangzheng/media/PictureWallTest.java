/*
 * Exercises the picture wall, opened through NewsActionBarTabActivity for a column of type 7 (the
 * public wall) or type 8 (the user's own wall), against a test news server started before each
 * test and stopped after it. The helpers read the wall cell by cell from the container view: each
 * cell's indicator title, its net image, its review icon, and the pull-to-refresh scroll view
 * around the grid. Together the tests check several behaviours. Page one replaces the local
 * picture cache and page two is only appended on screen. Going offline falls back to the cache
 * with a toast. Image loading follows the scroll position, tapping a set opens the browser, and
 * the own wall shows review states, deletes after confirmation, and has its cache emptied from the
 * user screen. Loads finish off the main thread, so checks go through TestSupport.waitFor instead
 * of reading the screen at once.
 */
package com.caldanor.dangzheng.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.login.UserInfoActivity;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class PictureWallTest {
    /**
     * Titles of the ten pictures the server returns as page one of the public wall, in display
     * order; package-visible so code outside this class can wait for the same list.
     */
    static final List<String> PAGE_ONE = Arrays.asList("荷塘", "雪后县城", "广场舞", "麦收时节", "新修的村道",
            "集市一角", "蒙山秋色", "界湖夜景", "红嫂家乡", "竹泉村");
    /**
     * A fresh server per test, so no request state carries from one test to the next.
     */
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tab screen of a column of the given type, as a home menu item opens it. */
    static Activity open(String type) {
        // Stores one column under parent "p" + type, so the tab activity started with that parent
        // id finds exactly this column; the column's type decides which wall it hosts.
        Column column = new Column();
        column.setId("c" + type);
        column.setParentId("p" + type);
        column.setTitle("拍客播客");
        column.setType(type);
        new MenuManager().insertColumns(Arrays.asList(column));
        // setup() runs create, start and resume, so the wall's first load has already been started
        // when the activity is returned.
        return Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "p" + type)).setup().get();
    }

    private static ViewGroup grid(Activity a) {
        // Each child of container_view is one picture cell, in the order the wall shows them.
        return (ViewGroup) a.findViewById(R.id.container_view);
    }

    private static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<String>();
        // The grid is looked up again on each pass and a null grid ends the loop, so a screen
        // without the grid yields an empty list rather than an exception.
        for (int i = 0; grid(a) != null && i < grid(a).getChildCount(); i++) {
            titles.add(((TextView) grid(a).getChildAt(i).findViewById(R.id.indicator_text_view)).getText().toString());
        }
        return titles;
    }

    static void waitForTitles(Activity a, List<String> titles) throws Exception {
        // Polls until the shown titles equal the expected list exactly, order and count included,
        // so a partial or reordered wall keeps waiting.
        TestSupport.waitFor(() -> titles.equals(titles(a)));
    }

    private static ImageView image(Activity a, int cell, int id) {
        // Cell indexes count from the top of the grid; the id picks which image inside that cell.
        return (ImageView) grid(a).getChildAt(cell).findViewById(id);
    }

    /** True when the cell shows its downloaded picture (60x80) rather than the default image. */
    private static boolean showsPicture(Activity a, int cell) {
        BitmapDrawable d = (BitmapDrawable) image(a, cell, R.id.net_image_page_view).getDrawable();
        return d.getBitmap().getHeight() == 80;
    }

    private static boolean showsIcon(Activity a, int cell, int drawable) {
        BitmapDrawable d = (BitmapDrawable) image(a, cell, R.id.checkimageview).getDrawable();
        // sameAs compares pixels with a freshly decoded copy of the resource, so the check holds
        // for the same picture even though the instances differ; a cell with no icon set gives
        // false.
        return d != null && d.getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), drawable));
    }

    private static PullToRefreshBase<ScrollView> ptr(Activity a) {
        // The cast is unchecked; the view is the pull-to-refresh wrapper whose refreshable view is
        // the ScrollView.
        return (PullToRefreshBase<ScrollView>) a.findViewById(R.id.pull_refresh_scrollview);
    }

    /** Scrolls the wall and lifts the finger, then lets the scroll-stop check run. */
    private static void scrollTo(Activity a, int y) {
        ScrollView sv = ptr(a).getRefreshableView();
        sv.scrollTo(0, y);
        long now = SystemClock.uptimeMillis();
        // Only the lift matters for the scroll-stop check, so the event uses the current time for
        // both down and event time and zero coordinates.
        sv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling the main looper for 100 ms runs the delayed messages the lift posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Activity browse(Activity a, int cell) {
        grid(a).getChildAt(cell).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is checked and then used to build the browser by hand.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void publicWallReplacesCacheWithPageOneAndAppendsPageTwo() throws Exception {
        // A stale cached picture with one image is stored first, so the test can see page one
        // replace it.
        Picture cached = new Picture();
        cached.setId("99");
        cached.setTitle("旧的缓存");
        cached.setImages(new ArrayList<Image>(Arrays.asList(new Image())));
        new PictureManager().insertPicture(Arrays.asList(cached));
        Activity a = open("7");
        waitForTitles(a, PAGE_ONE);
        List<Picture> stored = new PictureManager().getLocalCachePictures();
        // Page one has ten pictures; eleven would mean the stale entry "99" survived. The first
        // stored picture carries its two images.
        assertEquals(10, stored.size());
        assertEquals(2, stored.get(0).getImages().size());

        // The pull-up listener is read from the private field mOnRefreshListener2 and called
        // directly, which fires a page-two load without a touch gesture.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ScrollView>>getField(ptr(a), "mOnRefreshListener2")
                .onPullUpToRefresh(ptr(a));
        // Page two adds two titles after the ten of page one, for twelve cells in all.
        List<String> both = new ArrayList<String>(PAGE_ONE);
        both.addAll(Arrays.asList("马泉花海", "汶河晨雾"));
        waitForTitles(a, both);
        // The footer loading layout is still enabled after page two, so pulling up for a further
        // page stays possible.
        assertTrue(ptr(a).getMode().showFooterLoadingLayout());
        // The cache still holds ten pictures: page two is shown but not stored.
        assertEquals(10, new PictureManager().getLocalCachePictures().size());

        // The type 7 column hosts the own wall too; logged out, the server's code 13 shows nothing.
        a.findViewById(R.id.my_picture).performClick();
        // A full second of idling lets the own-wall request and its reply run; the wall then stays
        // empty and no toast is raised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new ArrayList<String>(), titles(a));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publicWallShowsCacheAndNetworkErrorWhenOffline() throws Exception {
        // Two cached pictures are stored, one of them with no images, to show that both still
        // appear when the network fails.
        Picture cached = new Picture();
        cached.setId("99");
        cached.setTitle("旧的缓存");
        cached.setImages(new ArrayList<Image>(Arrays.asList(new Image())));
        Picture bare = new Picture();
        bare.setId("98");
        bare.setTitle("无图");
        bare.setImages(new ArrayList<Image>());
        new PictureManager().insertPicture(Arrays.asList(bare, cached));
        // Points the server address at a port where the connection fails, as the network-error
        // toast below shows.
        ServerAddress.getInstance().setServerAddress("http://127.0.0.1:1/app/");
        Activity a = open("7");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接错误，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The cached pictures appear in the order they were inserted, and the one with no images
        // is listed too.
        assertEquals(Arrays.asList("无图", "旧的缓存"), titles(a));
        // The refresh indicator is stopped after the failure, so the user is not left with a
        // spinner.
        assertFalse(ptr(a).isRefreshing());
    }

    @Test
    public void offScreenCellsFallBackToDefaultImageUntilScrolledIntoView() throws Exception {
        Activity a = open("7");
        waitForTitles(a, PAGE_ONE);
        // Waits until all ten cells carry a tag under R.string.image_border_bottom on their net
        // image before any scrolling.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < 10; i++) {
                if (image(a, i, R.id.net_image_page_view).getTag(R.string.image_border_bottom) == null) {
                    return false;
                }
            }
            return true;
        });
        // The drawable of cell 0 is kept so a reload can be told apart by identity, not by
        // content.
        Object loaded = image(a, 0, R.id.net_image_page_view).getDrawable();
        scrollTo(a, 0);
        // cell 0 loads again; the next scroll waits for that load to land
        TestSupport.waitFor(() -> image(a, 0, R.id.net_image_page_view).getDrawable() != loaded
                && showsPicture(a, 0) && !showsPicture(a, 9));
        // ScrollView clamps scrollTo to its range, so a very large y scrolls to the bottom
        // whatever the wall's height.
        scrollTo(a, 100000);
        // At the bottom, cell 0 falls back to the default image while cell 9 shows its picture.
        TestSupport.waitFor(() -> !showsPicture(a, 0) && showsPicture(a, 9));
    }

    @Test
    public void tappingASetBrowsesItsImages() throws Exception {
        Activity a = open("7");
        waitForTitles(a, PAGE_ONE);
        Activity browser = browse(a, 0);
        ViewPager pager = (ViewPager) browser.findViewById(R.id.image_browser_viewpager);
        // The first set has two images, and the page label starts at "1/2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", text(browser, R.id.image_browser_page_number_text_view));
        // Changing the page updates both the page label and the caption to those of the second
        // image.
        pager.setCurrentItem(1);
        assertEquals("2/2", text(browser, R.id.image_browser_page_number_text_view));
        assertEquals("澳柯玛大道旁的荷塘。", text(browser, R.id.image_browser_text_view));
        // The review panel is hidden for the public wall; the own-wall test below expects it
        // shown.
        assertFalse(browser.findViewById(R.id.checkview).isShown());
    }

    @Test
    public void ownWallShowsReviewStateAndDeletesAfterConfirmation() throws Exception {
        // A logged-in user is needed for the own-wall request; logged out, the first test sees the
        // server answer with nothing.
        User user = new User();
        user.setAccount("zhangsan");
        user.setPassword("123456");
        UserManager.getInstance().setUser(user);
        Activity a = open("8");
        waitForTitles(a, Arrays.asList("模糊的夜景", "春耕", "新修的村道", "界湖夜景"));
        assertEquals(4, new PictureManager().getLocalCacheMyPictures().size());
        // Cell 0 shows the check_no icon and cell 2 the check_ok icon, following each picture's
        // review state.
        assertTrue(showsIcon(a, 0, R.drawable.check_no));
        assertTrue(showsIcon(a, 2, R.drawable.check_ok));
        assertEquals(View.VISIBLE, grid(a).getChildAt(0).findViewById(R.id.deleteview).getVisibility());
        assertEquals(View.VISIBLE, grid(a).getChildAt(1).findViewById(R.id.deleteview).getVisibility());
        // The approved cell 2 has no delete button, while cells 0 and 1 keep theirs.
        assertEquals(View.GONE, grid(a).getChildAt(2).findViewById(R.id.deleteview).getVisibility());

        Activity browser = browse(a, 0);
        // Opened from the own wall, the browser shows the review panel with the reviewer's remark
        // for that set.
        assertTrue(browser.findViewById(R.id.checkview).isShown());
        assertEquals("审核意见：照片太模糊，请重新拍摄", text(browser, R.id.checktextview));

        grid(a).getChildAt(1).findViewById(R.id.deleteview).performClick();
        // Deletion waits for the positive button of the confirmation dialog; only then does the
        // wall drop from four cells to three.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTitles(a, Arrays.asList("模糊的夜景", "新修的村道", "界湖夜景"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Clicking quite_bt on UserInfoActivity empties the own-picture cache, from four entries
        // to none.
        Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.quite_bt).performClick();
        assertEquals(0, new PictureManager().getLocalCacheMyPictures().size());
    }
}
