/*
 * Robolectric tests for the welcome screen and the WelcomeXml parser. A local news server supplies
 * the menu columns and receives device reports. A fixed position is set as system properties in
 * setUp and cleared in tearDown. Some tests check the columns that get stored and the device
 * details that get sent. Others check that the home screen starts exactly once when the user skips
 * on the last page, that nothing starts when the screen goes away, and that bad replies raise
 * ServerResponseException.
 */
package com.caldanor.dangzheng.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.yinan.R;
import com.caldanor.dangzheng.yinan.YiNanWelcomeActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.NewsActions;
import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
        // These coordinates come back in the device report formatted to six decimals, as
        // 118.460000 and 35.550000.
        System.setProperty("location.latitude", "35.55");
        System.setProperty("location.longitude", "118.46");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    @Test
    public void storesMenuColumnsAndSendsDeviceDetails() throws Exception {
        Robolectric.buildActivity(YiNanWelcomeActivity.class).setup();
        final MenuManager menus = new MenuManager();
        // Both conditions are awaited together: the two map columns must be stored and at least
        // one device report must have reached NewsActions.DEVICES.
        TestSupport.waitFor(() -> menus.getNewsColumns("map").size() == 2 && !NewsActions.DEVICES.isEmpty());

        List<Column> columns = menus.getNewsColumns("56e93c11f8b94af9bd11f66859630e4c");
        assertEquals(2, columns.size());
        assertEquals("沂南概况", columns.get(0).getTitle());
        assertEquals("0", columns.get(0).getType());
        assertEquals("1", columns.get(1).getType());
        assertEquals(server.fileUrl("ynjj.html"), columns.get(1).getUrl());
        // The column stored under parent 168 keeps type 168.
        assertEquals("168", menus.getNewsColumns("168").get(0).getType());

        // The report is XML text. The checks cover package name, version code and name, a
        // resolution of the form widthxheight, and the position with longitude (jd) before
        // latitude (wd).
        String device = NewsActions.DEVICES.get(0);
        assertTrue(device.contains("<package_name>com.caldanor.dangzheng.yinan</package_name>"));
        assertTrue(device.contains("<version_code>1</version_code><version_name>1.0</version_name>"));
        assertTrue(device.matches("(?s).*<resolution>\\d+x\\d+</resolution>.*"));
        assertTrue(device.contains("<jd>118.460000</jd><wd>35.550000</wd>"));
    }

    @Test
    public void skipOnTheLastPageStartsHomeOnce() {
        YiNanWelcomeActivity welcome = Robolectric.buildActivity(YiNanWelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        // Going to the last page, back one, and to it again reaches the last page twice. The skip
        // click and a 3-second idle must then have started exactly one activity, since a second
        // getNextStartedActivity returns null.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.skipButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void leftOnTheLastPageStartsNothing() {
        ActivityController<YiNanWelcomeActivity> controller = Robolectric.buildActivity(YiNanWelcomeActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
        // The activity is paused, stopped and destroyed while on the last page. Idling 3 seconds
        // afterwards covers any delayed move on, and nothing may start.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void errorCodeOrBrokenReplyIsAnErrorNotAnEmptyList() {
        WelcomeXml xml = new WelcomeXml();
        // The first reply carries a response code other than 00 and the second is cut off
        // mid-element. Both converters must throw for either reply rather than return an empty
        // list.
        for (String reply : new String[] { "<root><response>14</response></root>",
                "<root><response>00</response><column id=\"a\" title=\"地图\"><child id=\"b\"/><child" }) {
            assertThrows(ServerResponseException.class, () -> xml.convertResponseToMenuItems(reply));
            assertThrows(ServerResponseException.class, () -> xml.convertResponseToWelcomeImages(reply));
        }
    }
}
