/*
 * Tests the login screen and the home menu's login entry against a NewsServer started around each
 * test. The login helper fills the account and password fields and presses the button, and
 * menuLoginText reads the menu's login label; both are package-level static helpers that the
 * register and user-info tests reuse. The cases cover an empty-field refusal checked before any
 * request, a server-side refusal, and a truncated reply. They also cover the success result code
 * handed back to home, the remember checkbox kept in UserManager's preferences, and automatic
 * login at start from those preferences.
 */
package com.caldanor.dangzheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.yinan.home.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.caldanor.android.base.ServerAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the account and password into a login screen and presses the button. */
    static void login(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account_et)).setText(account);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        // The click returns at once: local validation toasts are visible right away, but anything
        // depending on the server reply has to be awaited with TestSupport.waitFor.
        activity.findViewById(R.id.login_bt).performClick();
    }

    static String menuLoginText(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.loginTv)).getText().toString();
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "zhangsan", "");
        // An empty password is refused before any request is made, so the toast is checked without
        // waiting.
        assertEquals("请填写用户名密码", ShadowToast.getTextOfLatestToast());

        login(activity, "zhangsan", "wrong");
        // A wrong password goes to the server, so the refusal toast appears only once the reply is
        // handled.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After a refused login the user's name is the empty string, not null.
        assertEquals("", UserManager.getInstance().getUser().getName());
    }

    @Test
    public void cutOffReplyFailsTheLogin() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an XML body cut off after its opening elements, so the reply cannot be parsed.
        HttpServer cutOff = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cutOff.createContext("/", exchange -> {
            byte[] body = "<root><response>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cutOff.start();
        // Points the ServerAddress singleton at the cut-off server, so the login request goes
        // there instead of to the NewsServer.
        ServerAddress.getInstance().setServerAddress("http://127.0.0.1:" + cutOff.getAddress().getPort() + "/");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "zhangsan", "123456");
        TestSupport.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // Stopped with no delay only after the failure toast shows that the reply has been
        // consumed.
        cutOff.stop(0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginFromMenuShowsNameAndRemembersOnlyWhenChecked() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("点击登录", menuLoginText(home));
        home.findViewById(R.id.login).performClick();
        // The same intent is used to build LoginActivity and later passed to receiveResult, so
        // home matches the result to its own request.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        login(activity, "zhangsan", "123456");
        // Success finishes the login screen once the reply is handled, so the test polls
        // isFinishing.
        TestSupport.waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        // 101 is the result code home handles after a successful login; logout returns 102 in
        // UserInfoActivityTest.
        assertEquals(101, shadow.getResultCode());
        // The two activities are built separately, so the result is delivered to home's
        // onActivityResult by hand.
        shadowOf(home).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("张三", menuLoginText(home));

        // checked (the default): the next login screen holds the account; unchecked clears it
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The earlier successful login stored both fields because the checkbox starts checked.
        assertEquals("zhangsan", ((EditText) activity.findViewById(R.id.account_et)).getText().toString());
        assertEquals("123456", ((EditText) activity.findViewById(R.id.password_et)).getText().toString());
        // Clicking the checkbox row unchecks it; the login then reuses the prefilled fields, and
        // the next login screen must come up empty.
        activity.findViewById(R.id.checkBox_ll).performClick();
        activity.findViewById(R.id.login_bt).performClick();
        TestSupport.waitFor(activity::isFinishing);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.account_et)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void rememberedAccountLogsInAtStart() throws Exception {
        // Writes the same keys LoginActivity stores. commit is synchronous, so the values are in
        // place before HomeActivity is created.
        UserManager.getInstance().getEditor().putString("account", "lisi").putString("password", "654321")
                .putBoolean("checked", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The automatic login runs against the server in the background, so the label is polled
        // until it shows the stored user's name.
        TestSupport.waitFor(() -> "李四".equals(menuLoginText(home)));
    }
}
