/*
 * Tests the register screen, reached through the login screen's link, against a NewsServer started
 * around each test. open follows the intent the link starts, and submit fills account, password,
 * name and a fixed phone number before pressing submit. The first test leaves one fault per
 * submit, so each local check shows its own toast. The second registers a new account, logs in
 * with LoginActivityTest.login to confirm the stored name and phone, and then tries an account the
 * server already knows.
 */
package com.caldanor.dangzheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class RegisteActivityTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the register screen from the login screen's link. */
    private RegisteActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // Builds the register screen from the intent the login screen actually started, so any
        // extras it adds are passed along.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisteActivity.class, intent).setup().get();
    }

    private static void submit(RegisteActivity activity, String account, String password, String name) {
        ((EditText) activity.findViewById(R.id.userlogin_et)).setText(account);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        ((EditText) activity.findViewById(R.id.username_et)).setText(name);
        ((EditText) activity.findViewById(R.id.phone_et)).setText("13900000003");
        activity.findViewById(R.id.submit_bt).performClick();
    }

    @Test
    public void missingFieldsAndBadAccountShowTheirToasts() {
        RegisteActivity activity = open();
        // Each of these submits is refused locally without a request, so the toast is read right
        // after the click with no waiting.
        submit(activity, "", "pw", "王五");
        assertEquals("请填写注册账号", ShadowToast.getTextOfLatestToast());
        submit(activity, "wangwu", "", "王五");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "wangwu", "pw", "");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        // A leading digit breaks the account rule shown in the toast: the account must start with
        // a letter and use only letters, digits and underscores.
        submit(activity, "1wangwu", "pw", "王五");
        assertEquals("账号必须以英文开头，由英文数字下划线组成。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newAccountRegistersAndLogsInExistingOneIsRefused() throws Exception {
        RegisteActivity activity = open();
        submit(activity, "wangwu", "pw123", "王五");
        // The screen finishes only after the server accepts the registration, so the test polls
        // before reading the success toast.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "wangwu", "pw123");
        TestSupport.waitFor(login::isFinishing);
        // The new account logs in with the same success code 101 that LoginActivityTest checks.
        assertEquals(101, shadowOf(login).getResultCode());
        assertEquals("王五", UserManager.getInstance().getUser().getName());
        assertEquals("13900000003", UserManager.getInstance().getUser().getPhoneNumber());

        RegisteActivity again = open();
        // zhangsan is the account the other login tests sign in with, so the server refuses to
        // register it again.
        submit(again, "zhangsan", "x", "某人");
        TestSupport.waitFor(() -> "用户已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
