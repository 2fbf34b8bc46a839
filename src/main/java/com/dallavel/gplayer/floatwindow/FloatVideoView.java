/*
 * Shows the float window's video on a TextureView and tracks which player draws into it. play()
 * creates a fresh AndroidMediaPlayer whose callbacks read the public listener fields at call time,
 * so listeners set after play() still fire. setRender() instead picks up the player
 * MediaPlayerService holds. The Surface exists only between the texture's available and destroyed
 * callbacks; whichever of player and surface arrives second attaches the two.
 */
package com.dallavel.gplayer.floatwindow;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dallavel.gplayer.services.MediaPlayerService;

import java.io.IOException;

import top.jaylin.mvparch.Logger;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The float window's video area: a TextureView whose surface feeds the player. The public
 * listeners are set by PlaybackController.bindPlayerListeners and called by the players it makes.
 */
public class FloatVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnInfoListener onInfoListener;
    /**
     * The last player made by play() or taken by setRender(); it may be null before either runs.
     */
    private IMediaPlayer player;
    /**
     * Null until the texture is available and again after it is destroyed.
     */
    private Surface surface;

    public FloatVideoView(Context context) {
        this(context, null);
    }

    public FloatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TextureView fills this frame, and this view receives its surface callbacks.
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /**
     * Binds the surface to the shared player, which PlaybackController has just reloaded.
     */
    public void setRender(int renderType) {
        // This can be null when the service holds no player; the surface is then kept for a later
        // player.
        player = MediaPlayerService.getPlayer();
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Plays uri on a new player. Once prepared it starts and is passed to onPreparedListener,
     * which makes it the shared player.
     */
    public void play(Uri uri) {
        player = new AndroidMediaPlayer();
        // The lambdas read onPreparedListener and onCompletionListener when they fire, not when
        // play() runs.
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        // Reports the event as unhandled (false) when no info listener is set.
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        // Without a surface yet, onSurfaceTextureAvailable attaches one when the texture appears.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), uri);
            // Preparation is asynchronous; start() happens in the prepared callback above.
            player.prepareAsync();
        } catch (IOException e) {
            // A bad uri is only logged, and the new player stays unprepared.
            Logger.logError(e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            // Covers the case where play() or setRender() ran before the texture existed.
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Only the shared player is detached here; a player not held by the service keeps its
        // surface reference.
        if (player != null && player == MediaPlayerService.getPlayer()) {
            player.setSurface(null);
        }
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
