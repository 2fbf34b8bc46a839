/*
 * Builds the ongoing playback notification that MediaPlayerService shows. On Android O and later
 * it first registers a low-importance channel. A content intent reopens VideoPlayerActivity with
 * extras describing what is playing, and four broadcast actions go back to the service's receiver.
 * The play/pause action is chosen by asking MediaPlayerService's player whether it is playing at
 * build time, and getPlayPauseAction is package-visible so that one action can be rebuilt alone.
 * Every PendingIntent uses FLAG_UPDATE_CURRENT, so a rebuild with the same request code and intent
 * replaces the extras of the earlier one.
 */
package com.dallavel.gplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.player.PlaybackController;
import com.dallavel.gplayer.player.VideoPlayerActivity;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Builds the playback notification of MediaPlayerService. Its four actions are always previous,
 * play/pause, next and stop, in that order: the service replaces actions[1] on every refresh.
 */
public class NotificationHelper {
    /**
     * Used both to create the channel and to build with it; calling createNotificationChannel
     * again with an existing id does not add a second channel, so creating it on every build only
     * costs a system call.
     */
    private static final String CHANNEL_ID = "playback";

    /**
     * With fromType 2 outside file mode, the extras come from PlaybackController's current album
     * state and title and uri are used only for the visible text. In every other case the extras
     * come from the arguments. timeText becomes the notification's second line as given.
     */
    static Notification createPlaybackNotification(Context ctx, String title, String timeText,
            String videoPath, Uri uri, boolean fromThirdParty, boolean isFileMode, int fromType) {
        String pkg = ctx.getPackageName();
        Notification.Builder builder;
        // Channels exist only from API 26, so older devices get a builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }

        // The content intent reopens the player with the launch extras of what is playing.
        Intent content = new Intent(ctx, VideoPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This is the branch the album lists rely on: the player gets from_type 2 with the index
        // in the album, the current VideoFileData and the music flag. The music key is the package
        // name directly followed by "isMusic", with no separator, and any reader must build the
        // same string.
        if (fromType == 2 && !isFileMode) {
            // The controller is a singleton, so the application context is passed rather than ctx.
            PlaybackController controller = PlaybackController.getInstance(ctx.getApplicationContext());
            content.putExtra(pkg + ".from_type", 2)
                    .putExtra(pkg + ".positionInAlbum", controller.getCurrentIndex())
                    .putExtra(pkg + ".videoData", controller.getCurrentVideo())
                    .putExtra(pkg + "isMusic", controller.isFavoriteMode());
        } else {
            // A given uri wins; otherwise a file uri is built from videoPath. If both are null,
            // new File(null) throws a NullPointerException.
            content.putExtra(pkg + ".from_type", fromType)
                    .putExtra(pkg + ".uriType", uri != null ? uri : Uri.fromFile(new File(videoPath)))
                    .putExtra(pkg + ".title", title);
        }

        // The content intent always uses request code 0, so with FLAG_UPDATE_CURRENT each rebuild
        // refreshes the same PendingIntent's extras. The actions use codes 1 to 4, one per button.
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title == null ? "" : title)
                .setContentText(timeText)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, content, pendingFlags()))
                .addAction(createAction(ctx, ".PREVIOUS", 1, R.drawable.ic_prev, R.string.previous))
                .addAction(getPlayPauseAction(ctx))
                .addAction(createAction(ctx, ".NEXT", 3, R.drawable.ic_next, R.string.next))
                .addAction(createAction(ctx, ".STOP_SERVICE", 4, R.drawable.ic_close, R.string.close))
                .build();
    }

    /**
     * A null player, meaning no playback has been set up, gives the Play action just as a paused
     * player does.
     */
    static Notification.Action getPlayPauseAction(Context ctx) {
        IMediaPlayer player = MediaPlayerService.getPlayer();
        if (player != null && player.isPlaying()) {
            return createAction(ctx, ".PAUSE", 2, R.drawable.ic_pause, R.string.pause);
        }
        return createAction(ctx, ".PLAY", 2, R.drawable.ic_play, R.string.play);
    }

    /**
     * A broadcast to the service's receiver; the action is the package name plus the suffix.
     */
    private static Notification.Action createAction(Context ctx, String suffix, int requestCode, int icon, int label) {
        String pkg = ctx.getPackageName();
        // setPackage limits delivery of the broadcast to this app's own receivers.
        Intent intent = new Intent(pkg + suffix).setPackage(pkg);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, requestCode, intent, pendingFlags());
        return new Notification.Action.Builder(icon, ctx.getString(label), pi).build();
    }

    /**
     * FLAG_IMMUTABLE only exists from API 23; Android 12 and later refuse a PendingIntent that
     * states no mutability, so it must be set where available.
     */
    private static int pendingFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
