/*
 * Tests AddPictureActivity: a grid of LocalImage slots ending in an add slot, picture titles and
 * descriptions, the login prompt, and the hand-off to UploadService. Helpers act as the user
 * would. tapSlot clicks a grid position and picks a dialog item (0 opens the gallery, 1 the
 * camera, 2 deletes), and pick writes a 40x30 PNG to the cache dir and returns it as the gallery
 * result. ownSets posts a request straight to the NewsServer and parses the reply with PictureXml,
 * so the tests see what the server holds regardless of the UI. Wall screens come from
 * PictureWallTest.open and waitForTitles.
 */
package com.caldanor.dangzheng.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.TestSupport;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.tab.ActionBarTabActivity;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AddPictureTest {
    private NewsServer server;
    /**
     * The test application provides the cache dir for picked files, and its shadow is used to bind
     * UploadService and to read started services.
     */
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startNewsServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in by setting the user on UserManager directly, with only account and password set and
     * no request to the server.
     */
    private static void login() {
        User user = new User();
        user.setAccount("zhangsan");
        user.setPassword("123456");
        UserManager.getInstance().setUser(user);
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.picture_gv);
    }

    private static LocalImage slot(Activity a, int position) {
        // Grid items are LocalImage objects whose path and isAddButton fields are read directly.
        return (LocalImage) grid(a).getAdapter().getItem(position);
    }

    /** Taps a grid slot and picks the given item of its dialog. */
    private static void tapSlot(Activity a, int position, int item) {
        // No row view is passed, and the position doubles as the id.
        grid(a).performItemClick(null, position, position);
        // The dialog opened by the tap is the latest AlertDialog, and the item index chooses its
        // action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Adds a picture from the gallery through the add button, as the user does. */
    private File pick(Activity a, String name) throws Exception {
        File file = new File(app.getCacheDir(), name + ".png");
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // While the grid holds fewer than six pictures, its last position is the add slot.
        tapSlot(a, grid(a).getCount() - 1, 0);
        // The gallery is opened for a result, so the request is read from the started-for-result
        // queue.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returns RESULT_OK with the file's Uri as data, as the gallery would, through the
        // activity's onActivityResult.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static void type(Activity a, String title, String description) {
        ((EditText) a.findViewById(R.id.picture_title_text)).setText(title);
        ((EditText) a.findViewById(R.id.picture_description_text)).setText(description);
    }

    private static byte[] post(String url, String xml) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(xml.getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        // getInputStream throws for HTTP error statuses, so a failing request fails the test
        // instead of returning an error body.
        return in.readAllBytes();
    }

    /** The logged-in user's sets as the server holds them. */
    private List<Picture> ownSets() throws Exception {
        PictureXml xml = new PictureXml();
        // Builds the request and parses the reply with the same PictureXml class, so the format
        // matches what the app itself sends and reads.
        return xml.convertResponseToObject(new String(post(server.baseUrl() + "phoneClient/piker_findMyPikerList.do",
                xml.generatePictureRequest("10", "1", "0")), "UTF-8"));
    }

    @Test
    public void uploadMenuOpensAddPictureWhichAsksToLogIn() throws Exception {
        Activity wall = PictureWallTest.open("7");
        ((ActionBarTabActivity) wall).onOptionsItemSelected(new ActionMenuItem(wall, 0, 1, 0, 0, "上传"));
        Intent intent = shadowOf(wall).getNextStartedActivity();
        assertEquals(AddPictureActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(AddPictureActivity.class, intent).setup().get();
        // With no user logged in, the login panel is shown in place of the form.
        assertTrue(a.findViewById(R.id.picture_login_ll).isShown());
        a.findViewById(R.id.picture_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPictureTitleOrDescriptionShowsToastAndSendsNothing() throws Exception {
        login();
        Activity a = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.picture_login_ll).isShown());
        type(a, "标题", "描述");
        a.findViewById(R.id.picture_upload_btn).performClick();
        // The picture check comes first: with a title and description but no picture, only the
        // picture toast is shown.
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        pick(a, "p");
        type(a, "", "描述");
        a.findViewById(R.id.picture_upload_btn).performClick();
        assertEquals("填写标题和描述", ShadowToast.getTextOfLatestToast());
        type(a, "标题", "");
        a.findViewById(R.id.picture_upload_btn).performClick();
        assertEquals("填写标题和描述", ShadowToast.getTextOfLatestToast());
        // The pause gives any request that was wrongly sent time to reach the server. The server
        // holds four sets for zhangsan beforehand, so a count of 4 means nothing was uploaded.
        Thread.sleep(200);
        assertEquals(4, ownSets().size());
    }

    @Test
    public void uploadAnnouncesTheSetAndUploadsEveryPictureToIt() throws Exception {
        login();
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Makes bindService for UploadService return this instance's binder, so the activity talks
        // to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(null));
        Activity a = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        File first = pick(a, "first");
        pick(a, "second");
        type(a, "县城新貌", "新建的文化广场");
        a.findViewById(R.id.picture_upload_btn).performClick();
        // The activity finishes once the job is handed to the service in the background.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("已将上传任务转为后台运行", ShadowToast.getTextOfLatestToast());
        // Until its pictures arrive the new set has none; the user's other sets still follow it.
        PictureWallTest.waitForTitles(PictureWallTest.open("8"), Arrays.asList("县城新貌", "模糊的夜景", "春耕", "新修的村道", "界湖夜景"));

        // A one-element array lets the lambda below store the intent it finds.
        Intent[] job = new Intent[1];
        // Each poll takes one started-service intent off the queue, and intents without a files
        // extra are skipped and dropped.
        TestSupport.waitFor(() -> (job[0] = shadowOf(app).getNextStartedService()) != null && job[0].hasExtra("files"));
        // Robolectric does not run started services itself, so the job is passed to onStartCommand
        // by hand with start id 1.
        service.onStartCommand(job[0], 0, 1);
        // The set exists before its pictures; polling until it has two images waits for both
        // uploads.
        TestSupport.waitFor(() -> ownSets().get(0).getImages().size() == 2);
        Picture set = ownSets().get(0);
        assertEquals("县城新貌", set.getTitle());
        assertEquals("新建的文化广场", set.getDescription());
        assertEquals("0", set.getCheckflag());
        URL url = new URL(set.getImages().get(0).getLargerImageUrl());
        // The first image's large URL must serve exactly the bytes of the first picked file.
        assertArrayEquals(Files.readAllBytes(first.toPath()), url.openStream().readAllBytes());
    }

    @Test
    public void gridHoldsAtMostSixPicturesWhichCanBeRemovedAndSurviveRecreation() throws Exception {
        login();
        // The controller is kept so each recreate acts on the same activity record and its saved
        // state.
        ActivityController<AddPictureActivity> controller = Robolectric.buildActivity(AddPictureActivity.class).setup();
        for (int i = 0; i < 6; i++) {
            pick(controller.get(), "p" + i);
        }
        // Recreation restores the grid from saved state. With six pictures there is no add slot,
        // so the last slot holds p5.
        controller.recreate();
        Activity a = controller.get();
        assertEquals(6, grid(a).getCount());
        assertFalse(slot(a, 5).isAddButton);
        assertTrue(slot(a, 5).path.endsWith("p5.png"));

        // Deleting slot 0 shifts p1 to the front and brings back the add slot as the sixth entry,
        // so the count stays 6.
        tapSlot(a, 0, 2);
        assertEquals(6, grid(a).getCount());
        assertTrue(slot(a, 5).isAddButton);
        assertTrue(slot(a, 0).path.endsWith("p1.png"));

        type(a, "标题", "描述");
        // A second recreation keeps the shifted order and the typed title.
        controller.recreate();
        Activity b = controller.get();
        assertEquals(6, grid(b).getCount());
        assertTrue(slot(b, 4).path.endsWith("p5.png"));
        assertTrue(slot(b, 5).isAddButton);
        assertEquals("标题", ((EditText) b.findViewById(R.id.picture_title_text)).getText().toString());

        // A photo fills the add slot; after a delete and a recreation it is there once, then the add slot.
        tapSlot(b, 5, 1);
        Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] { 1 });
        // RESULT_OK with null data: the activity takes the photo from the output path it chose.
        shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
        // Deleting p1 moves the photo to slot 4, and after recreation it appears once, followed by
        // the add slot.
        tapSlot(b, 0, 2);
        controller.recreate();
        assertEquals(photo.getPath(), slot(controller.get(), 4).path);
        assertTrue(slot(controller.get(), 5).isAddButton);
    }
}
