/*
 * Robolectric test of the launch path against a local news server. The welcome activity must move
 * on to HomeActivity by itself and finish. The home screen built from the intent it started must
 * show all eleven menu tiles and its action bar.
 */
package com.caldanor.dangzheng.yinan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.yinan.home.HomeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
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
    public void launcherMovesOnToHomeWithItsMenuTiles() throws Exception {
        YiNanWelcomeActivity welcome = Robolectric.buildActivity(YiNanWelcomeActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times, idling 500 ms of looper time on each pass (at most 50 s), until
        // the welcome screen has started something.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes itself when it hands over, so back does not return to it.
        assertTrue(welcome.isFinishing());

        // The home screen is built from the very intent the welcome screen started, so any extras
        // it carries are used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        int[] tiles = { R.id.home_menu_item_zou_jin_yi_nan, R.id.home_menu_item_xin_wen_zi_xun,
                R.id.home_menu_item_zhen_wu_gong_kai, R.id.home_menu_item_te_se_jing_ji,
                R.id.home_menu_item_yi_nan_lv_you, R.id.home_menu_item_shi_pin_tian_di,
                R.id.home_menu_item_hu_dong_tian_di, R.id.home_menu_item_you_hui_da_zhe,
                R.id.home_menu_item_bian_ming_cha_xun, R.id.home_menu_item_xiu_xian_sheng_huo,
                R.id.home_menu_item_zhong_guo_wang_shi };
        for (int id : tiles) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(home.getSupportActionBar().isShowing());
    }
}
