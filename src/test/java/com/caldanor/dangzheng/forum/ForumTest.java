/*
 * Runs the forum screens against a news server started anew for each test. open stores a column of
 * the given type, starts the tab screen for it and waits for the list. The helpers read rows from
 * the unwrapped ForumListAdapter and fire the list's refresh listener directly. Type 2 shows the
 * public list, and type 3, used after login, shows the user's posts. The tests cover paging and
 * the local cache, review states and deletion, sending a post with pictures through UploadService,
 * and replying.
 */
package com.caldanor.dangzheng.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.news.NewsActionBarTabActivity;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private NewsServer server;
    /**
     * Its shadow records the bound and started services the tests read.
     */
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so posts sent or deleted in one test are unseen by the
        // next, and the user starts logged out.
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The forum column of the given type in the app's tab screen, its list loaded to count rows. */
    private Activity open(String type, int count) throws Exception {
        Column column = new Column();
        // The ids derive from the type, so opening type 2 and type 3 in one test stores two
        // distinct columns under different parents.
        column.setId("c" + type);
        column.setParentId("p" + type);
        column.setTitle("社情民意");
        column.setType(type);
        new MenuManager().insertColumns(Arrays.asList(column));
        Activity activity = Robolectric.buildActivity(NewsActionBarTabActivity.class,
                new Intent().putExtra("parent_id", "p" + type)).setup().get();
        // Window focus and 100 ms of main-looper time are given before waiting for count rows with
        // no refresh running.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(activity, count);
        return activity;
    }

    private static PullToRefreshBase<ListView> ptr(Activity activity) {
        return (PullToRefreshBase<ListView>) activity.findViewById(R.id.news_pull_refresh_list);
    }

    private static ForumListAdapter adapter(Activity activity) {
        ListAdapter a = ptr(activity).getRefreshableView().getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
        // views; both cases are handled.
        return (ForumListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static void waitFor(Activity activity, int count) throws Exception {
        // The view and adapter may not exist yet, hence the null checks. Requiring the refresh to
        // have ended stops a matching count left over from earlier data from ending the wait
        // early.
        TestSupport.waitFor(() -> ptr(activity) != null && adapter(activity) != null
                && adapter(activity).getCount() == count && !ptr(activity).isRefreshing());
    }

    private static View row(Activity activity, int position) {
        // A null convertView makes the adapter build a new row from its current data instead of
        // reusing one the list laid out.
        return adapter(activity).getView(position, null, ptr(activity).getRefreshableView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the list's refresh listener gets when the user pulls down (or up). */
    private static void pull(Activity activity, boolean down) throws Exception {
        // Unlike PullSupport.pull, there is no mode check and no fallback: the list must have a
        // two-way listener set.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr(activity));
        if (down) {
            listener.onPullDownToRefresh(ptr(activity));
        } else {
            listener.onPullUpToRefresh(ptr(activity));
        }
    }

    /**
     * Screens built after this see a logged-in user; a screen already open has to be built again
     * to notice.
     */
    private static void login() {
        User user = new User();
        user.setAccount("zhangsan");
        user.setPassword("123456");
        UserManager.getInstance().setUser(user);
    }

    @Test
    public void publicListPagesShowsPostsAndOpensLargeImage() throws Exception {
        Activity activity = open("2", 10);
        // BOTH lets both pull directions below reach the listener.
        assertEquals(PullToRefreshBase.Mode.BOTH, ptr(activity).getMode());
        View row = row(activity, 0);
        assertEquals("公园健身器材损坏", text(row, R.id.forum_title));
        assertEquals("王五", text(row, R.id.forum_author));
        assertEquals("2013-05-13 19:05", text(row, R.id.forum_datetime));
        assertEquals("滨河公园的两台健身器材松动了，老人锻炼有危险。", text(row, R.id.forum_content));
        // Public rows show the image area but hide the shenhe bar.
        assertEquals(View.VISIBLE, row.findViewById(R.id.forum_ll).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.shenhe).getVisibility());
        ViewGroup replies = (ViewGroup) row.findViewById(R.id.replay_container);
        // There is one reply, with a colon appended to its author label, and the item holds the
        // post's four images.
        assertEquals(1, replies.getChildCount());
        assertEquals("县城管局:", text(replies.getChildAt(0), R.id.reply_author));
        assertEquals(4, ((Forum) adapter(activity).getItem(0)).getImages().size());

        // Tapping an image slot opens NetImageViewActivity with that image's large url in
        // larger_image_url.
        row.findViewById(R.id.net_image_3).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.fileUrl("sqmy11_2.png"), image.getStringExtra("larger_image_url"));
        // The row reused for a post with two images, then for one whose image list is null.
        adapter(activity).getView(1, row, ptr(activity).getRefreshableView());
        // Reusing the row must reset the slots from the four-image post. With two images, slot 2
        // shows and slot 3 becomes INVISIBLE, keeping its space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.net_image_2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.net_image_3).getVisibility());
        // Only the image list is left null. A separate adapter draws this post into the same row,
        // which must hide the whole image area with GONE.
        Forum bare = new Forum();
        bare.setReplys(new ArrayList<Reply>());
        ForumListAdapter plain = new ForumListAdapter(activity);
        plain.addForumList(Arrays.asList(bare));
        plain.getView(0, row, ptr(activity).getRefreshableView());
        assertEquals(View.GONE, row.findViewById(R.id.forum_ll).getVisibility());

        // Pulling up appends the next page: an eleventh row arrives while the first row stays the
        // same post.
        pull(activity, false);
        waitFor(activity, 11);
        assertEquals("青驼镇集市路灯不亮", text(row(activity, 10), R.id.forum_title));
        assertEquals("公园健身器材损坏", text(row(activity, 0), R.id.forum_title));

        // Pulling down reloads only the first page. The cache tables then hold 10 posts, not 11,
        // with 6 image rows in all.
        pull(activity, true);
        waitFor(activity, 10);
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery("select (select count(*) from forum), (select count(*) from forum_image)", null);
        c.moveToFirst();
        assertEquals(10, c.getInt(0));
        assertEquals(6, c.getInt(1));
        c.close();
        db.close();
        // ForumManager reads the same cache back with each post's images and replies attached.
        List<Forum> cached = new ForumManager().getForums();
        assertEquals(10, cached.size());
        assertEquals("公园健身器材损坏", cached.get(0).getTitle());
        assertEquals(4, cached.get(0).getImages().size());
        assertEquals("县城管局", cached.get(0).getReplys().get(0).getAuthor());

        // With the server stopped the refresh fails. HttpClient turns the failure into its 404
        // reply, and the screen shows the network-error toast.
        server.stop();
        pull(activity, true);
        TestSupport.waitFor(() -> "网络连接错误，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownPostsShowReviewStateAndDeleteAfterConfirmation() throws Exception {
        // Own posts need a user, so login comes before open.
        login();
        Activity activity = open("2", 10);
        // forum_my_picture switches the list to the user's own posts, three here.
        activity.findViewById(R.id.forum_my_picture).performClick();
        waitFor(activity, 3);
        View rejected = row(activity, 0);
        // Each review state has its own text, and the rejected one quotes the reviewer's opinion.
        // Only posts that have not passed offer delete.
        assertEquals("未通过审核，审核意见：内容与社情民意无关", text(rejected, R.id.shenhetextview));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.delete).getVisibility());
        View pending = row(activity, 1);
        assertEquals("审核状态：待审核", text(pending, R.id.shenhetextview));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.delete).getVisibility());
        View passed = row(activity, 2);
        assertEquals("审核状态：通过审核", text(passed, R.id.shenhetextview));
        assertEquals(View.GONE, passed.findViewById(R.id.delete).getVisibility());

        pending.findViewById(R.id.delete).performClick();
        // The negative button closes the dialog without deleting; after idling, the three rows
        // remain.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter(activity).getCount());
        pending.findViewById(R.id.delete).performClick();
        // Confirming sends the delete; the list reloads to two rows, and a toast confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity, 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deleted pending post is gone, and the other two keep their order.
        assertEquals("出售二手农机", text(row(activity, 0), R.id.forum_title));
        assertEquals("感谢维修自来水管", text(row(activity, 1), R.id.forum_title));
    }

    @Test
    public void sendPostUploadsPicturesUnderItsId() throws Exception {
        Activity tab = open("2", 10);
        ((NewsActionBarTabActivity) tab).onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(tab, 0, 1, 0, 0, "发言"));
        // Selecting menu item id 1, titled 发言, has started SendForumActivity.
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(SendForumActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services. So the test creates UploadService itself and
        // makes binding to it return this instance's binder, which means the activity and the
        // later onStartCommand calls share one service.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(null));

        // Built while logged out, the screen shows the login prompt; built again after login, it
        // hides it, so the login state is read at creation.
        SendForumActivity prompt = Robolectric.buildActivity(SendForumActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.picture_login_ll).getVisibility());
        login();
        SendForumActivity send = Robolectric.buildActivity(SendForumActivity.class, intent).setup().get();
        assertEquals(View.GONE, send.findViewById(R.id.picture_login_ll).getVisibility());

        ((EditText) send.findViewById(R.id.title_et)).setText("路口红绿灯");
        // A title alone is refused with a toast, and the screen stays open.
        send.findViewById(R.id.send_forum_submit).performClick();
        assertEquals("请填写内容后再发送", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        ArrayList<byte[]> pictures = new ArrayList<byte[]>();
        ViewGroup slots = (ViewGroup) send.findViewById(R.id.picture_ll);
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("pic", ".png");
            file.deleteOnExit();
            // Each picture's third byte is its index, so every uploaded image can be matched to
            // its file.
            pictures.add(new byte[] { 1, 2, (byte) i, 4 });
            Files.write(file.toPath(), pictures.get(i));
            // Tapping slot i opens a chooser. Its first entry starts an activity for result, and
            // the reply given here is the file's uri.
            slots.getChildAt(i).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
        }
        ((EditText) send.findViewById(R.id.content_et)).setText("县医院路口的红绿灯坏了。");
        send.findViewById(R.id.send_forum_submit).performClick();
        // Submitting closes the screen and leaves the upload to the service, as the toast says.
        TestSupport.waitFor(() -> send.isFinishing());
        assertEquals("已将上传任务转为后台运行", ShadowToast.getTextOfLatestToast());
        Intent[] job = new Intent[1];
        // Started-service records are consumed one at a time, so earlier ones without the files
        // extra are skipped. The one-element array lets the lambda hand the intent out.
        TestSupport.waitFor(() -> (job[0] = shadowOf(app).getNextStartedService()) != null && job[0].hasExtra("files"));
        // The job is delivered by hand, since Robolectric does not run started services.
        service.onStartCommand(job[0], 0, 1);
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        login();
        // Listing type 3 now shows four posts, with the new one first and flag 0.
        Activity mine = open("3", 4);
        Forum post = (Forum) adapter(mine).getItem(0);
        assertEquals("路口红绿灯", post.getTitle());
        assertEquals("0", post.getCheckflag());
        assertEquals(2, post.getImages().size());
        for (int i = 0; i < 2; i++) {
            // Each image url on the new post serves exactly the bytes written to its file, in the
            // order the slots were filled.
            try (InputStream in = new URL(post.getImages().get(i).getLarger_image_url()).openStream()) {
                assertArrayEquals(pictures.get(i), in.readAllBytes());
            }
        }

        // The same job under id 999 makes the upload fail, shown by the 上传失败 toast.
        service.onStartCommand(new Intent(job[0]).putExtra("id", "999"), 0, 2);
        TestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyIsSentAndShownAfterReload() throws Exception {
        login();
        Activity activity = open("3", 3);
        // The third post's reply area opens ReplyForumActivity.
        row(activity, 2).findViewById(R.id.reply_ll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ReplyForumActivity reply = Robolectric.buildActivity(ReplyForumActivity.class, intent).setup().get();
        // An empty reply is refused with a toast.
        reply.findViewById(R.id.reply_bt).performClick();
        assertEquals("请填写回复信息", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.reply_et)).setText("水压还是偏低。");
        reply.findViewById(R.id.reply_bt).performClick();
        // Sending closes the reply screen and shows the success toast.
        TestSupport.waitFor(() -> reply.isFinishing());
        assertEquals("回复成功，等待审核。", ShadowToast.getTextOfLatestToast());

        // The reply screen's RESULT_OK, delivered by hand, makes the tab screen reload. The wait
        // ends when the third post has two replies.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> ((Forum) adapter(activity).getItem(2)).getReplys().size() == 2);
        ViewGroup replies = (ViewGroup) row(activity, 2).findViewById(R.id.replay_container);
        // The new reply comes second, under the logged-in user's name plus a colon, and its text
        // is followed by a suffix in parentheses.
        assertEquals("张三:", text(replies.getChildAt(1), R.id.reply_author));
        assertTrue(text(replies.getChildAt(1), R.id.reply_content).startsWith("水压还是偏低。 ("));
    }
}
