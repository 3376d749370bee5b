/*
 * Covers the logged-in branch of the home menu's login entry against a NewsServer started around
 * the test. Stored credentials make home log in at start; the entry then opens UserInfoActivity,
 * which shows the user's name, account and phone. Pressing quite_bt logs out: it returns result
 * 102, empties the stored account and password and the current user, and clears the my_picture
 * table. Home, given that result, shows the login prompt again.
 */
package com.caldanor.dangzheng.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.yinan.home.HomeActivity;

import org.caldanor.android.base.DatabaseHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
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
    public void loggedInMenuShowsUserInfoAndLogoutClearsTheUser() throws Exception {
        UserManager.getInstance().getEditor().putString("account", "zhangsan").putString("password", "123456")
                .putBoolean("checked", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the automatic login to finish; clicking the entry earlier would open the login
        // screen instead of the user info screen.
        TestSupport.waitFor(() -> "张三".equals(LoginActivityTest.menuLoginText(home)));
        home.findViewById(R.id.login).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), request.getComponent().getClassName());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, request).setup().get();
        assertEquals("张三", ((TextView) info.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("zhangsan", ((TextView) info.findViewById(R.id.account_tv)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.phoneNumber_tv)).getText().toString());

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Inserts one row with default values so the logout's emptying of my_picture can be seen;
        // the database is closed again before the click.
        db.execSQL("insert into my_picture default values");
        db.close();
        info.findViewById(R.id.quite_bt).performClick();
        // Logout completes within the click, so its effects are checked at once without waiting.
        assertEquals(102, shadowOf(info).getResultCode());
        // A null default makes this pass only if the key was rewritten with an empty string rather
        // than removed.
        assertEquals("", UserManager.getInstance().getSharedPreferences().getString("account", null));
        assertEquals("", UserManager.getInstance().getSharedPreferences().getString("password", null));
        assertEquals("", UserManager.getInstance().getUser().getAccount());
        db = DatabaseHelper.getInstance().getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "my_picture"));
        db.close();
        // Hands home the logout result directly with no data, as the activity would on return.
        shadowOf(home).receiveResult(request, 102, null);
        assertEquals("点击登录", LoginActivityTest.menuLoginText(home));
    }
}
