/*
 * Robolectric tests for the settings menu fragment and the home screen's weather panel, run
 * against a local news server and a weather server that are started before each test and stopped
 * after it. A position comes from the system properties location.latitude and location.longitude.
 * The weather service address comes from the weather_url entry of the app_config preferences. Each
 * test sets these before it builds its activity, and tearDown clears the properties. Other tests
 * check that the clear-data dialog empties the SQLite cache tables and the image cache folder, and
 * that settings lead on to the about and version screens.
 */
package com.caldanor.dangzheng.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.yinan.home.HomeActivity;

import java.io.File;
import java.time.Duration;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.NewsServer;
import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Tables the clear-data action must empty; favorite is not listed, and the clear-data test
     * checks that its row survives.
     */
    private static final String[] CACHES = { "news", "top_news", "picture", "image", "my_picture", "my_image",
            "forum", "forum_image", "forum_reply" };
    private NewsServer server;
    private WeatherServer weatherServer;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
        weatherServer = WeatherServer.start(0);
    }

    @After
    public void tearDown() {
        // Clearing both properties keeps a position set by menuAt from reaching a later test that
        // sets none.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        weatherServer.stop();
        server.stop();
    }

    /** The settings menu, as the home screen places it. */
    private static FragmentActivity menu() {
        // A plain FragmentActivity hosts the fragment in its content view;
        // executePendingTransactions makes the commit take effect at once, so the fragment's views
        // can be found when this returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** The home screen's menu with a location fix at the given position and the weather service at weatherUrl. */
    private static HomeActivity menuAt(String latitude, String longitude, String weatherUrl) {
        // The position and the preference are written before the activity is built, so they are in
        // place when it starts. commit() writes the preference synchronously, unlike apply().
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("weather_url", weatherUrl).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long rows(String table) {
        // Opens a readable database from the shared helper and closes it after counting, so each
        // call gets a fresh count.
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        long n = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    @Test
    public void menuShowsWeatherOfTheNearestCity() throws Exception {
        // Coordinates 35.56/118.45 must resolve to 沂南 and 36.60/117.00 to 济南, which shows the city
        // is chosen from the position. Waiting on the place name covers the asynchronous reply;
        // once it shows, the weather and temperature fields are filled as well.
        HomeActivity menu = menuAt("35.56", "118.45", weatherServer.url());
        TestSupport.waitFor(() -> "沂南".equals(text(menu, R.id.didiantextview)));
        assertEquals("晴", text(menu, R.id.tianqitextview));
        assertEquals("12℃~25℃", text(menu, R.id.wendutextview));
        ImageView icon = (ImageView) menu.findViewById(R.id.tianqiimageview);
        // getCreatedFromResId tells which drawable resource was put on the icon, here the one for
        // 晴.
        assertEquals(R.drawable.tianqi_qing, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // "多云转小雨": the icon follows the part before 转
        HomeActivity other = menuAt("36.60", "117.00", weatherServer.url());
        TestSupport.waitFor(() -> "济南".equals(text(other, R.id.didiantextview)));
        assertEquals("多云转小雨", text(other, R.id.tianqitextview));
        icon = (ImageView) other.findViewById(R.id.tianqiimageview);
        assertEquals(R.drawable.tianqi_duoyun, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedWeatherRequestKeepsPlaceholders() throws Exception {
        // The address is read before the server stops, so the activity is pointed at a port where
        // nothing answers and the request fails.
        String url = weatherServer.url();
        weatherServer.stop();
        HomeActivity menu = menuAt("35.56", "118.45", url);
        // With no success state to wait for, the loop idles the main looper twenty times with 50
        // ms sleeps, about one second, so that a failed request has been delivered before the
        // placeholders are checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("未得到", text(menu, R.id.tianqitextview));
        assertEquals("未得到", text(menu, R.id.wendutextview));
        assertEquals("未得到", text(menu, R.id.didiantextview));
    }

    @Test
    public void locatingStopsWhenTheMenuGoesBeforeAFix() throws Exception {
        // The weather address is stored before the fragment is created, and no position exists
        // yet.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .edit().putString("weather_url", weatherServer.url()).commit();
        FragmentActivity host = menu();
        SettingFragment menu = (SettingFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment is removed first, and the position appears only afterwards. Idling two
        // seconds gives any locator still running a chance to report; wd staying at -1.000000
        // shows nothing was accepted after removal.
        host.getSupportFragmentManager().beginTransaction().remove(menu).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        System.setProperty("location.latitude", "35.56");
        System.setProperty("location.longitude", "118.45");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("-1.000000", menu.wd);
    }

    @Test
    public void clearDataAsksFirstAndRemovesOnlyCachesOnConfirm() throws Exception {
        FragmentActivity menu = menu();
        // Inserts one default row into each cache table and into favorite, plus an empty file in
        // the image cache folder, so both the cancel path and the confirm path can be measured.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        for (String table : CACHES) {
            db.execSQL("insert into " + table + " default values");
        }
        db.execSQL("insert into favorite default values");
        db.close();
        File image = new File(DeviceParamters.getInstance().getDataFolder() + NetImageView.IMAGE_CACHE_FOLDER, "a.png");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());

        menu.findViewById(R.id.clear).performClick();
        // Choosing the negative button must remove nothing: news keeps its single row and the file
        // stays. idle() runs any posted work before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows("news"));
        assertTrue(image.exists());

        menu.findViewById(R.id.clear).performClick();
        // Confirming must take every cache table to 0 rows and delete the cached image, while
        // favorite still holds its 1 row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String table : CACHES) {
            assertEquals(table, 0, rows(table));
        }
        assertEquals(1, rows("favorite"));
        assertFalse(image.exists());
    }

    @Test
    public void settingsLeadToAboutAndVersion() {
        FragmentActivity menu = menu();
        menu.findViewById(R.id.setting).performClick();
        // Each click only records the intent it starts; the next activity is built from that
        // intent so it gets the same extras.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        settings.findViewById(R.id.about).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(Resource.getInstance().getSettingsResource().getAboutUs(), text(about, R.id.about_us_tv));

        settings.findViewById(R.id.banben).performClick();
        Activity version = Robolectric.buildActivity(BanbenActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The version screen reuses the about_us_tv view for its text.
        assertEquals("版本：1.0", text(version, R.id.about_us_tv));
    }
}
