/*
 * Robolectric test of push notices, using a local news server and a push server. setUp stores the
 * push server's address and port in app_config. The welcome screen asks for NotificationService,
 * and the test creates and starts that service from the recorded intent. It waits until the push
 * server lists this device, has the server send two notices, and checks the notifications they
 * produce and the screen their content intent opens. Destroying the service must make the server
 * drop the client.
 */
package com.caldanor.dangzheng.yinan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.yinan.home.HomeActivity;
import com.caldanor.tuisong.client.NotificationService;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.notice.Network;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.NewsServer;
import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {
    private NewsServer server;
    private PushServer push;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
        push = PushServer.start(0);
        // The notification service connects to the address and port kept in app_config, so these
        // point it at the push server started just above; commit() writes them synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("push_server_address", "127.0.0.1").putInt("push_server_port", push.port()).commit();
    }

    @After
    public void tearDown() {
        // Network is a singleton shared across tests, so its listeners and receive monitor are
        // cleared here, keeping one test's receiver from handling a later test's messages.
        Network.getInstance().clearAllMessageReceiveListener();
        Network.getInstance().stopReceiveMonitor();
        push.stop();
        server.stop();
    }

    @Test
    public void noticesFromTheServerBecomeNotificationsThatOpenTheNoticeScreen() throws Exception {
        Robolectric.buildActivity(YiNanWelcomeActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service start, so the test builds the service itself from
        // that intent and starts it with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start)
                .create().startCommand(0, 1);
        // Registration is confirmed once the push server lists this device's id among its clients.
        TestSupport.waitFor(() -> push.clients().contains(DeviceParamters.getInstance().getDeviceId()));

        push.sendNotices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notices must give two notifications. Their order is not assumed, so the texts are
        // gathered and checked by membership, and each must use the launcher icon.
        TestSupport.waitFor(() -> shadowOf(manager).size() == 2);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(shadowOf(n).getContentText().toString());
            assertEquals(R.drawable.ic_launcher, n.icon);
        }
        assertTrue(texts.contains("县政府通知：本周六上午九点在县广场举行义务植树活动。"));
        assertTrue(texts.contains("沂南县气象台：明天有中到大雨，请市民出行注意安全。"));

        // Sending the first notification's content intent must open HomeActivity.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Destroying the service sends the quit: the server forgets the client.
        service.destroy();
        // The quit is sent asynchronously, so the test waits for the client list to empty.
        TestSupport.waitFor(() -> push.clients().isEmpty());
    }
}
