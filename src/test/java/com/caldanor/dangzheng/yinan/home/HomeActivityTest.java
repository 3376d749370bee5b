/*
 * Robolectric tests for the home screen against a local news server. They cover the top-news
 * carousel going from cached rows to server rows, welcome images downloaded into the data folder,
 * a menu tile opening one tab per stored column, and the version check with its update download.
 * Tests either await server work with TestSupport.waitFor or step the main looper by hand. The
 * download tests run only until the download starts, because the code's later steps would end the
 * process.
 */
package com.caldanor.dangzheng.yinan.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.home.ZakerStyleHomeActivityTest;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.news.NewsFragment;
import com.caldanor.dangzheng.news.TopNewsManager;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.webview.WebViewFragment;
import com.caldanor.dangzheng.yinan.R;
import com.caldanor.dangzheng.yinan.YiNanWelcomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.caldanor.android.base.DeviceParamters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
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
     * Gives the drawable resource id on dot i, which is compared with the selected-dot resource.
     */
    private static int dot(LinearLayout dots, int i) {
        return shadowOf(dots.getChildAt(i).findViewById(R.id.home_top_indicator_iv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void carouselShowsCachedThenServerNewsFollowsPageAndOpensItem() throws Exception {
        News cached = new News();
        cached.setTitle("昨天的头条");
        cached.setType("2");
        // One cached top-news row, so the carousel has a single slide before any server reply.
        new TopNewsManager().insertNews(Arrays.asList(cached));

        // Only created at first: the caption and the single dot then reflect the cached row. After
        // start, resume and visible, the server's five slides arrive and also replace the stored
        // top news, which then holds 5 rows.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        final TextView caption = (TextView) home.findViewById(R.id.home_indicator_text_view);
        final LinearLayout dots = (LinearLayout) home.findViewById(R.id.home_indicator_ll);
        assertEquals("昨天的头条", caption.getText().toString());
        assertEquals(1, dots.getChildCount());

        controller.start().resume().visible();
        TestSupport.waitFor(() -> dots.getChildCount() == 5);
        assertEquals("沂南县召开全县经济工作会议", caption.getText().toString());
        assertEquals(5, new TopNewsManager().getNewsList().size());

        ViewPager pager = (ViewPager) home.findViewById(R.id.home_imge_view_pager);
        // Selecting page 1 must change the caption and move the selected dot from index 0 to index
        // 1.
        pager.setCurrentItem(1);
        assertEquals("沂南县春季植树造林全面展开", caption.getText().toString());
        int selected = Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId();
        assertEquals(selected, dot(dots, 1));
        assertFalse(selected == dot(dots, 0));

        // Clicking the image on pager child 1 must open NewsWebViewActivity with the News of the
        // second slide, whose URL is ynyw02.html.
        pager.getChildAt(1).findViewById(R.id.net_image_page_view).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.fileUrl("ynyw02.html"), ((News) open.getSerializableExtra("news")).getUrl());
    }

    @Test
    public void fewerServerSlidesReplaceSevenCachedWhileTheLastIsShown() throws Exception {
        ZakerStyleHomeActivityTest.assertFewerServerSlidesReplaceSevenCached(HomeActivity.class);
    }

    @Test
    public void welcomeImagesAreDownloadedStaleOnesRemovedAndShownNextStart() throws Exception {
        // A stale file is put in the welcome folder first. The home screen's download must delete
        // it and leave exactly the two server images. Sorting the names gives a fixed order,
        // because File.list promises none.
        File folder = new File(DeviceParamters.getInstance().getDataFolder() + "welcome");
        folder.mkdirs();
        final File stale = new File(folder, "old.png");
        Files.write(stale.toPath(), new byte[] { 1 });

        Robolectric.buildActivity(HomeActivity.class).setup();
        TestSupport.waitFor(() -> !stale.exists());
        String[] names = folder.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].endsWith("files_welcome_1.png") && names[1].endsWith("files_welcome_2.png"));

        // The next welcome screen shows one indicator per downloaded image, 2 here.
        YiNanWelcomeActivity welcome = Robolectric.buildActivity(YiNanWelcomeActivity.class).setup().get();
        assertEquals(2, ((ViewGroup) welcome.findViewById(R.id.welcome_pager_indicator)).getChildCount());
    }

    @Test
    public void tileOpensOneTabPerStoredColumnByType() throws Exception {
        // Two columns under the same parent, a type 0 news list and a type 1 web page with a URL,
        // so the tab screen must build one tab of each kind.
        String parent = "56e93c11f8b94af9bd11f66859630e4c";
        Column news = new Column();
        news.setParentId(parent);
        news.setId("yngk");
        news.setTitle("沂南概况");
        news.setType("0");
        Column page = new Column();
        page.setParentId(parent);
        page.setId("ynjj");
        page.setTitle("沂南简介");
        page.setType("1");
        page.setUrl(server.fileUrl("ynjj.html"));
        new MenuManager().insertColumns(Arrays.asList(news, page));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_menu_item_zou_jin_yi_nan).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        NewsActionBarTabActivity tabs = Robolectric.buildActivity(NewsActionBarTabActivity.class, next).setup().get();

        ViewPager pager = (ViewPager) tabs.findViewById(R.id.tab_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("沂南简介", pager.getAdapter().getPageTitle(1));
        // FragmentPagerAdapter's tag format; the suffix 0 or 1 is the tab position.
        String tag = "android:switcher:" + R.id.tab_view_pager + ":";
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag(tag + 0) instanceof NewsFragment);
        WebViewFragment web = (WebViewFragment) tabs.getSupportFragmentManager().findFragmentByTag(tag + 1);
        // The web fragment's view holds its WebView as the first child, and the stored column URL
        // must be what it loaded.
        assertEquals(server.fileUrl("ynjj.html"), shadowOf((WebView) ((ViewGroup) web.getView()).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void newerVersionShowsItsDescriptionAndUpdateDownloadsIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The version check answers asynchronously; its dialog shows the description of the newer
        // version sent by the server.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1版：新增中国网事栏目，修复已知问题。", shadowOf(dialog).getMessage().toString());

        // The download is expected at the external storage root, named after the app_name string
        // plus .apk.
        File apk = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name) + ".apk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs tasks only until the download has started: its end would exit the process.
        while (!(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The expected bytes are fetched straight from the server for comparison.
        byte[] expected = new java.net.URL(server.fileUrl("yinan-1.1.apk")).openStream().readAllBytes();
        // Waits up to 500 × 20 ms = 10 s for the file to reach the full length. The 300 ms after
        // that gives the last write time to finish before the file is read.
        for (int i = 0; i < 500 && apk.length() < expected.length; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadIsOnlyReported() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server is stopped after the dialog appears, so pressing update makes the download
        // fail.
        server.stop();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Starting the installer after a failure would also exit the process.
        TestSupport.waitFor(() -> "下载失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // No activity may have started: the failure is shown only as a toast.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
