// Stand-in implementation of tv.danmaku.ijk.media.player.IMediaPlayer over android.media.MediaPlayer: holds only the members this project calls.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * Forwards each call to one android.media.MediaPlayer and hands its prepared, completion and info
 * callbacks on with this wrapper as the player. The listeners set here survive reset().
 * isPlaying, getCurrentPosition and getDuration answer false/0 in a state where the wrapped
 * player would throw.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
    /**
     * One framework player serves the wrapper's whole life; its callbacks read the volatile
     * listener fields at call time, so listeners set later still take effect.
     */
    private final MediaPlayer player = new MediaPlayer();
    private volatile OnPreparedListener onPreparedListener;
    private volatile OnCompletionListener onCompletionListener;
    private volatile OnInfoListener onInfoListener;

    public AndroidMediaPlayer() {
        bindCallbacks();
    }

    private void bindCallbacks() {
        player.setOnPreparedListener(mp -> {
            OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            OnInfoListener listener = onInfoListener;
            return listener != null && listener.onInfo(this, what, extra);
        });
    }

    @Override
    public void reset() {
        player.reset();
        bindCallbacks();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
