package com.dallavel.gplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The host's part in tests: storage volumes, waiting for background work, and the support
 * library's popup menus, whose list the tests click like a person would.
 */
public final class Host {
    private Host() {
    }

    /** Adds a storage volume at dir with the given state ("mounted", "removed", ...). */
    public static void addVolume(Context context, File dir, String description, boolean primary, String state) {
        dir.mkdirs();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(description, dir, description, Process.myUserHandle(), state)
                        .setIsPrimary(primary).setIsRemovable(!primary).build());
    }

    /** Runs the main looper until condition holds, for work that other threads hand back to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds the app's Schedulers.io() work from now on, until runHeld. */
    public static List<Runnable> holdIo() {
        List<Runnable> held = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(held::add));
        return held;
    }

    /** Runs the held io work on a thread of its own and waits for it; later io work runs as usual. */
    public static void runHeld(List<Runnable> held) throws InterruptedException {
        RxJavaPlugins.setIoSchedulerHandler(null);
        Thread io = new Thread(() -> held.forEach(Runnable::run));
        io.start();
        io.join();
    }

    /** A finger tap on view: down and up, as the touch system delivers them. */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item at position of the popup menu shown last. */
    public static void clickPopupItem(int position) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
