/*
 * Starts a local PushServer, points the app_config preferences at it, and checks that Network
 * hands a pushed notice only to the listeners still registered when it arrives. setUp must store
 * the address and port before the test body touches Network. The test logs in, waits for the
 * server to see the client, then pushes one notice and waits for it. tearDown undoes on the
 * Network instance what the test set up, then stops the server.
 */
package org.caldanor.android.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caldanor.dangzheng.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private PushServer push;

    @Before
    public void setUp() throws Exception {
        // The app is pointed at whatever push.port() reports for this server, not at the 0 passed
        // here.
        push = PushServer.start(0);
        // commit() writes synchronously, so the settings are stored before the test body runs;
        // apply() would write them in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("push_server_address", "127.0.0.1").putInt("push_server_port", push.port()).commit();
    }

    @After
    public void tearDown() {
        // Listeners and the receive monitor live on the instance from getInstance(), so they are
        // cleared and stopped here before the server goes away.
        Network.getInstance().clearAllMessageReceiveListener();
        Network.getInstance().stopReceiveMonitor();
        push.stop();
    }

    @Test
    public void aRemovedListenerHearsNothingWhileTheOthersHearEachNotice() throws Exception {
        final List<String> kept = new ArrayList<String>();
        final List<String> removed = new ArrayList<String>();
        OnMessageReceiveListener gone = new OnMessageReceiveListener() {
            public void onMessageReceive(String message) {
                removed.add(message);
            }
        };
        Network network = Network.getInstance();
        network.addOnMessageReceiveListener(new OnMessageReceiveListener() {
            public void onMessageReceive(String message) {
                kept.add(message);
            }
        });
        // Adding and then removing the same listener before the monitor starts is the case under
        // test: gone must hear nothing.
        network.addOnMessageReceiveListener(gone);
        network.removeOnMessageReceiveListener(gone);
        network.startReceiveMonitor();
        // Logs in, then waits until the server lists exactly one client, so the notice below is
        // not sent before the server knows of this one.
        network.sendStatusPkg(Network.CLIENT_LOGIN);
        TestSupport.waitFor(() -> push.clients().size() == 1);

        push.send("停水通知");
        // Delivery is asynchronous, so the assertions wait for the kept listener's first notice
        // before checking its text and the removed listener's empty list.
        TestSupport.waitFor(() -> kept.size() == 1);
        assertEquals("停水通知", kept.get(0));
        assertTrue(removed.isEmpty());
    }
}
