/*
 * Starts the app the way the launcher does, under Robolectric at a 360 by 640 dp xhdpi screen with
 * native graphics. The splash is built from the manifest's launch intent, and the intent it starts
 * is used to build Home. The test waits for a feed title from the StubServer, then checks that the
 * splash fragment is gone. It prints Home's visible text and the server log, and saves the screen
 * as a PNG before its last assertion.
 */
package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.jallalix.video.presentation.entry.SplashScreenActivity;
import com.jallalix.video.presentation.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Starts the program as a phone would: the backend stand-in, then the manifest's launcher. It
 * idles past the splash, checks that Home shows the stand-in's feed, prints the visible text and
 * leaves a picture of the screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherReachesHomeWithTheFeed() throws Exception {
        StubServer server = StubServer.start(0);
        StubServer.pointJvmAtMe(server);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Null when the manifest declares no launcher activity for this package, which the
            // next assertion catches.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names a launcher", launch);
            Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
            // Three seconds of looper time run past the splash's timer, so it has started the next
            // screen.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // The application's shadow records the activity started from the splash.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull("the splash opens the next screen", next);
            assertTrue(next.getComponent().getClassName().equals(HomeActivity.class.getName()));
            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // A missing title is not asserted until the end, so the text dump, the log and the
            // screenshot are still produced when the feed does not show.
            String feedTitle = waitForText(home, "猫咪日常 cat daily");
            // Two more seconds give Home time to dismiss its own splash fragment.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertNull("the splash is dismissed", ((androidx.fragment.app.FragmentActivity) home)
                    .getSupportFragmentManager().findFragmentById(com.zaldator.video.R.id.home_splash));
            System.out.println("Home's visible text: " + visibleText(home.getWindow().getDecorView()));
            System.out.println("Server log: " + server.log());
            saveScreen(home, new File("target/home.png"));
            assertNotNull("the feed shows a video from the stand-in", feedTitle);
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper while the app's network threads answer, until {@code part} shows. */
    private static String waitForText(Activity activity, String part) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus 100 ms real sleep; it returns the first
        // visible text that contains the part, or null.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (String t : visibleText(activity.getWindow().getDecorView())) {
                if (t.contains(part)) return t;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(visibleText(group.getChildAt(i)));
        }
        return out;
    }

    private static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Under GraphicsMode NATIVE this draw produces real pixels.
        root.draw(new Canvas(bitmap));
        // The feed's TextureView leaves its area clear for the video layer, which the window
        // shows under it: black before the first frame.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(android.graphics.Color.BLACK);
        new Canvas(screen).drawBitmap(bitmap, 0, 0, null);
        bitmap = screen;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
