/*
 * Runs the app the way a launcher and a device would: it starts LoadingActivity, then repeatedly
 * advances the main looper in 100 ms steps. Each time the app starts an activity, the current
 * screen is saved as a PNG, and the new activity is built from the started intent and becomes
 * current. The loop stops once no activity has started for 15 seconds, and the last screen is
 * saved too. A showing dialog is saved next to its screen's shot.
 */
package ca.solredor.realtor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import ca.solredor.realtor.activities.LoadingActivity;
import ca.solredor.testsupport.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part, as a launcher and a device do it: creates the Application from the manifest,
 * starts the launcher activity with the launcher's intent, lets the main looper run the requests,
 * follows each activity that starts, and writes a PNG of each screen it reaches to target/screens.
 * Not a test: AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    /**
     * Milliseconds of wall time without a new activity start before the run ends.
     */
    private static final long QUIET_MILLIS = 15000;

    private final File screens = new File("target/screens");
    /**
     * Sequence number for file names, giving for example "01-LoadingActivity" for the first shot.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device with the app's permissions granted at install.
        Api.grantPermissions();
        screens.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
        Activity current = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            // idleFor runs main-looper tasks due within 100 ms of looper time. The short real
            // sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Started intents without a component are skipped and leave the current screen
            // unchanged.
            if (next != null && next.getComponent() != null) {
                screenshot(current);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("started " + type.getSimpleName());
                current = Robolectric.buildActivity(type, next).setup().get();
                // Each new activity resets the quiet period.
                quietSince = System.currentTimeMillis();
            }
        }
        screenshot(current);
    }

    private void screenshot(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        write(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void write(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects zero width or height, so a view that was never laid out gets
        // no file.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}
