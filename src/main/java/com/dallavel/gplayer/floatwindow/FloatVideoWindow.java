/*
 * Keeps at most one overlay window in static fields. Its presence is marked by windowView being
 * non-null. The first show() builds the WindowManager params, inflates the layout, wires drag and
 * button handlers, adds the view and binds PlaybackController's player listeners. Every show()
 * then plays the uri in videoView. The buttons only send package-scoped broadcasts (".PLAY",
 * ".PAUSE", ".STOP_SERVICE") and never touch the player directly. dismiss() removes the view and
 * clears the statics, so the next show() builds everything again.
 */
package com.dallavel.gplayer.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.services.MediaPlayerService;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A small draggable overlay window with a video, a play/pause button and a close button. The
 * buttons talk to MediaPlayerService through its broadcasts; the service sets the button level.
 */
public class FloatVideoWindow {
    /**
     * Public so other code can reach the video area and button; both are null while no window is
     * shown.
     */
    public static FloatVideoView videoView;
    public static ImageView playButton;
    private static View windowView;
    private static Uri uri;
    private static int type;
    private static int[] tracks;

    /**
     * Must run on the main thread with the overlay permission granted. A second call reuses the
     * window and plays the new uri in it.
     */
    public static void show(Context ctx, Uri uri, int type, int[] tracks) {
        // Stored on every call, including calls that reuse an existing window.
        FloatVideoWindow.uri = uri;
        FloatVideoWindow.type = type;
        FloatVideoWindow.tracks = tracks;
        if (windowView == null) {
            String pkg = ctx.getPackageName();
            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays.
            // FLAG_NOT_FOCUSABLE leaves key input to the window below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With TOP|START gravity, params.x and params.y are offsets from the top-left corner,
            // and DragListener changes exactly these.
            params.gravity = Gravity.TOP | Gravity.START;
            // A parent keeps the layout's size, which the window then takes.
            windowView = LayoutInflater.from(ctx).inflate(R.layout.float_video_window, new FrameLayout(ctx), false);
            // The window takes the root layout's own width and height instead of WRAP_CONTENT.
            params.width = windowView.getLayoutParams().width;
            params.height = windowView.getLayoutParams().height;
            windowView.setOnTouchListener(new DragListener(windowManager, params));
            videoView = windowView.findViewById(R.id.floatVideoView);
            playButton = windowView.findViewById(R.id.floatPlayBtn);
            playButton.setOnClickListener(v -> {
                IMediaPlayer player = MediaPlayerService.getPlayer();
                // A missing shared player counts as not playing, so the tap sends ".PLAY".
                String action = player != null && player.isPlaying() ? ".PAUSE" : ".PLAY";
                // setPackage keeps the broadcast inside this app.
                ctx.sendBroadcast(new Intent(pkg + action).setPackage(pkg));
            });
            windowView.findViewById(R.id.floatCloseBtn).setOnClickListener(
                    v -> ctx.sendBroadcast(new Intent(pkg + ".STOP_SERVICE").setPackage(pkg)));
            windowManager.addView(windowView, params);
            // Runs only when a window is created, after videoView exists, so the controller can
            // set its listeners on it.
            PlaybackController.getInstance(ctx.getApplicationContext()).bindPlayerListeners();
        }
        videoView.play(uri);
    }

    /**
     * playerHandled false (the close action) also releases the shared player; true means the
     * caller takes care of it.
     */
    public static void dismiss(boolean playerHandled) {
        if (windowView != null) {
            WindowManager windowManager = (WindowManager) windowView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // windowView's own context is used because the ctx given to show() is not kept.
            windowManager.removeView(windowView);
            windowView = null;
            videoView = null;
            playButton = null;
            if (!playerHandled) {
                // The shared player is cleared only on the close path; hand-over callers pass
                // true.
                MediaPlayerService.setPlayer(null);
            }
        }
    }

    /**
     * Moves the window with the finger.
     */
    private static class DragListener implements View.OnTouchListener {
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private float lastX;
        private float lastY;

        DragListener(WindowManager windowManager, WindowManager.LayoutParams params) {
            this.windowManager = windowManager;
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // lastX and lastY are updated on every event, including ACTION_DOWN, so the first move
            // is measured from the touch-down point. For example, a down at rawX 100 then a move
            // to 130 adds 30 to params.x.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                params.x += (int) (event.getRawX() - lastX);
                params.y += (int) (event.getRawY() - lastY);
                windowManager.updateViewLayout(v, params);
            }
            lastX = event.getRawX();
            lastY = event.getRawY();
            // Consuming every event keeps the whole gesture on this view, so ACTION_MOVE keeps
            // arriving.
            return true;
        }
    }
}
