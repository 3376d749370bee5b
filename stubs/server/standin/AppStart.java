package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does it, with Robolectric as the host on this machine: the manifest's
 * Application, then its launcher activity, against the stand-in servers, which it starts on
 * 127.0.0.1 and points the app's settings at. It prints what each screen holds and saves a
 * screenshot of it (target/screens/) as the welcome screen moves on to the home screen by itself,
 * then has the push server send the notices of data/notices.txt. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sets the native graphics runtime up on the main thread, before the image loader's pool
        // threads first use its buffer classes at once.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        NewsServer news = NewsServer.start(0);
        WeatherServer weather = WeatherServer.start(0);
        PushServer push = PushServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("base_url", news.baseUrl())
                .putString("weather_url", weather.url())
                .putString("push_server_address", "127.0.0.1")
                .putInt("push_server_port", push.port())
                .commit();
        System.setProperty("location.latitude", "35.55");
        System.setProperty("location.longitude", "118.46");
        System.out.println("news server " + news.baseUrl() + ", weather " + weather.url() + ", push udp 127.0.0.1:" + push.port());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Services the app starts are created as Android would.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                service = shadowOf(app).getNextStartedService()) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
        run(1000);
        show("welcome", welcome);

        Intent next = null;
        while (next == null) {
            run(500);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        run(3000);
        show("home", home);

        push.sendNotices();
        run(2000);
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(n).getContentText());
        }
        push.stop();
        weather.stop();
        news.stop();
    }

    /** Lets the app run for the given milliseconds, replies from the servers included. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen: " + activity.getClass().getName());
        printTexts(root);
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
