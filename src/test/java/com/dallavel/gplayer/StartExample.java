/*
 * Runs the app from its launcher entry and saves what its second screen shows. It first registers
 * a storage volume and three MediaStore rows through the Host helpers. It then resolves the launch
 * intent to an activity class, builds that activity, and advances the main clock so it starts its
 * successor. The successor is built from the intent that was recorded. The second screen's visible
 * texts are printed by a depth-first walk, and its decor view is measured, laid out and drawn at
 * 720 by 1280 into a PNG.
 */
package com.dallavel.gplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app in its host: `mvn -B test -Dtest=StartExample`. The host's part is a storage
 * volume with a few media files and their MediaStore rows; the rest is the app: the launcher
 * intent opens the splash, which hands over to the dashboard. Prints the dashboard's texts and
 * writes its picture to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = new File(app.getFilesDir(), "storage/emulated/0");
        Host.addVolume(app, storage, "Internal storage", true, "mounted");
        HostMediaStore media = HostMediaStore.install();
        // All three media paths are built from the volume root registered above, so their rows
        // point inside that volume.
        media.addMedia(storage + "/Movies/holiday.mp4", "video/mp4", "Movies", 60_000, 1_700_000_000);
        media.addMedia(storage + "/Movies/concert.mp4", "video/mp4", "Movies", 240_000, 1_700_100_000);
        media.addMedia(storage + "/Music/song.mp3", "audio/mpeg", "Songs", 180_000, 1_700_200_000);

        // The component of the launcher intent names the class to build, so the first screen's
        // class is never written out here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advancing 500 ms runs the posts that fall due in that window. If the handover were
        // delayed longer, next would be null and the line after this one would throw.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Robolectric only records started intents. Building the next activity from the recorded
        // intent gives it the same extras it was sent.
        Activity dashboard = Robolectric.buildActivity(home, next).setup().get();
        // One more second lets the dashboard's delayed posts run before its views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View root = dashboard.getWindow().getDecorView();
        System.out.println("Screen: " + dashboard.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        printTexts(root);
        // Views have no size until they are measured and laid out. Drawing before this would leave
        // the bitmap blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if target is
        // missing, and a Maven build creates that directory before tests run.
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and prints the text of each visible, non-empty TextView. A hidden
     * group is skipped with all its children, even children that are themselves marked visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
