/*
 * Checks that an uncaught exception is reported to the news server before the application's saved
 * default handler runs. It also checks that the report holds the exception message but not the
 * user's password.
 */
package com.caldanor.dangzheng.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NewsActions;
import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class DangZhengApplicationTest {

    @Test
    public void crashIsReportedBeforeTheDefaultHandlerRuns() throws Exception {
        NewsServer server = TestSupport.startNewsServer();
        User user = new User();
        user.setAccount("zhangsan");
        user.setPassword("pw-123456");
        UserManager.getInstance().setUser(user);
        final List<Integer> reportsSeen = new ArrayList<Integer>();
        // Replaces the application's private defaultHandler with a recorder that notes how many
        // reports the server holds at the moment it is called.
        Field defaultHandler = DangZhengApplication.class.getDeclaredField("defaultHandler");
        defaultHandler.setAccessible(true);
        defaultHandler.set(RuntimeEnvironment.getApplication(),
                (Thread.UncaughtExceptionHandler) (t, e) -> reportsSeen.add(NewsActions.EXCEPTIONS.size()));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("列表为空");
        });
        crashing.start();
        // An uncaught exception's handler runs on the dying thread, so join returns only after the
        // reporting and the recorder have run.
        crashing.join();
        server.stop();

        // The recorder was called exactly once, and it saw one report already stored.
        assertEquals(Arrays.asList(1), reportsSeen);
        assertTrue(NewsActions.EXCEPTIONS.get(0).contains("<exception_infor>列表为空"));
        assertFalse(NewsActions.EXCEPTIONS.get(0).contains("pw-123456"));
    }
}
