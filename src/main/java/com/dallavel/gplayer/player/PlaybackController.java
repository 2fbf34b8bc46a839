/*
 * Singleton that keeps track of which video in the shared album list is playing, and picks what
 * plays next on next, previous, random and completion events. Each navigation method finds the
 * current album by matching currentVideo.albumName in playList. It then moves currentIndex within
 * that album or across albums and hands the chosen file to playVideo. playVideo either drives the
 * service's player directly, when background play is on and the service is running, or passes the
 * path to the registered PlayerCallback. currentIndex is read as a position inside currentVideo's
 * album, so the two must agree before any navigation call.
 */
package com.dallavel.gplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dallavel.gplayer.R;
import com.dallavel.gplayer.VideoAlbumData;
import com.dallavel.gplayer.VideoAlbumLoader;
import com.dallavel.gplayer.VideoFileData;
import com.dallavel.gplayer.dialog.SettingsHelper;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.dallavel.gplayer.floatwindow.FloatVideoWindow;
import com.dallavel.gplayer.services.MediaPlayerService;
import com.dallavel.gplayer.settings.PlayerPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import top.jaylin.mvparch.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlaybackController {
  /**
   * Static, so it is shared by every caller. It holds whichever loader list setFavoriteMode last
   * assigned.
   */
  public static List<VideoAlbumData> playList = new ArrayList<VideoAlbumData>();
  private static PlaybackController instance;
  private Context context;
  public VideoFileData currentVideo;
  /**
   * -1 means no position yet. A playNext from -1 in a non-empty album moves to file 0.
   */
  private int currentIndex = -1;
  private PlayerPreferences settings;
  private Random random = new Random();
  private PlayerCallback listener;
  private boolean isFavoriteMode;

  private PlaybackController(Context context) {
    this.context = context;
    settings = new PlayerPreferences(context);
  }

  public void setListener(PlayerCallback listener) {
    this.listener = listener;
  }

  public PlayerCallback getListener() {
    return listener;
  }

  /**
   * Persists the choice through SettingsHelper. The navigation methods assign the field directly
   * and leave persisting to playVideo.
   */
  public void setCurrentVideo(VideoFileData video) {
    this.currentVideo = video;
    SettingsHelper.savePlayingVideo(context, video);
  }

  public void setCurrentIndex(int index) {
    this.currentIndex = index;
  }

  public int getCurrentIndex() {
    return this.currentIndex;
  }

  public VideoFileData getCurrentVideo() {
    return currentVideo;
  }

  /**
   * Created on the first call with that call's context. Later calls keep the stored context and
   * replace it only when it is null.
   */
  public static PlaybackController getInstance(Context context) {
    if (instance == null) {
      instance = new PlaybackController(context);
    }

    if (instance.context == null) {
      instance.context = context;

      Logger.log("contextRef new:" + context);
    }
    Logger.log("sInstance:" + instance);
    return instance;
  }

  /**
   * wrapAround true wraps from the end of the last album to the first video of the first album.
   * False stops there, calls onPlayEnd and shows a toast.
   */
  public void playNext(boolean wrapAround) {
    if (currentVideo == null || playList == null) {
      if (context != null) {
        Toast.makeText(context, R.string.no_play_list, Toast.LENGTH_SHORT).show();
      }
      return;
    }

    // 先查询到当前播放列表
    int fdIndex = -1;
    List<VideoFileData> videoFiles = null;
    // Takes the first album whose name equals the current video's album. If none matches, for
    // example after playList was swapped, a toast is shown and no state changes.
    for (int i = 0; i < playList.size(); i++) {
      if (playList.get(i).albumName.equals(currentVideo.albumName)) {
        fdIndex = i;
        videoFiles = playList.get(i).videoFiles;
        break;
      }
    }

    if (videoFiles == null) {
      Toast.makeText(context, R.string.play_list_changed, Toast.LENGTH_SHORT).show();
      return;
    }

    // Example: in an album of 3 files, index 1 advances to 2 and plays the third file. Index 2
    // falls through to the next album.
    if (currentIndex + 1 < videoFiles.size()) {
      // 在当前播放列表里
      currentIndex++;
      currentVideo = videoFiles.get(currentIndex);
      playVideo(currentVideo);
    } else {
      // 下一个播放列表, passing over lists with no files
      do {
        // Starts from the album after the current one and skips albums with no files. fdIndex ends
        // at playList.size() when no later album has files.
        fdIndex++;
      } while (fdIndex < playList.size() && playList.get(fdIndex).videoFiles.isEmpty());
      if (fdIndex < playList.size()) {
        // 有下一个播放列表
        videoFiles = playList.get(fdIndex).videoFiles;
        currentIndex = 0;
        currentVideo = videoFiles.get(currentIndex);
        playVideo(currentVideo);
      } else {
        // Reached only when no later album has a file.
        if (wrapAround) {
          // 取第一个列表的第一个视频
          if (playList.size() > 0) {
            // currentIndex serves as the album index here. Because both indices are 0, it also
            // matches the file picked from that album.
            currentIndex = 0;
            VideoAlbumData currentPlayingFolder = playList.get(currentIndex);
            if (currentPlayingFolder.videoFiles.size() > 0) {
              currentVideo = currentPlayingFolder.videoFiles.get(0);
              playVideo(currentVideo);
            }
          }
        } else {
          // Without wrapping, the end of the last album is reported to the UI through onPlayEnd.
          if (getListener() != null) {
            getListener().onPlayEnd();
          }
          if (context != null) {
            Toast.makeText(context, R.string.play_end, Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  /**
   * Never stops at an end. Before the first file of the first album it wraps to the last file of
   * the last album; otherwise it goes to the last file of the previous album. Albums with no files
   * are passed over.
   */
  public void playPrevious() {
    if (currentVideo == null || playList == null) {
      if (context != null) {
        Toast.makeText(context, R.string.no_play_list, Toast.LENGTH_SHORT).show();
      }

      return;
    }

    // 先查询到当前播放列表
    int fdIndex = -1;
    List<VideoFileData> videoFiles = null;
    for (int i = 0; i < playList.size(); i++) {
      if (playList.get(i).albumName.equals(currentVideo.albumName)) {
        fdIndex = i;
        videoFiles = playList.get(i).videoFiles;
        break;
      }
    }

    // Same lookup as playNext. A current album that is no longer listed stops navigation with a
    // toast.
    if (videoFiles == null) {
      Toast.makeText(context, R.string.play_list_changed, Toast.LENGTH_SHORT).show();
      return;
    }

    if (currentIndex - 1 >= 0) {
      // 在当前album里
      currentIndex--;
      currentVideo = videoFiles.get(currentIndex);
      playVideo(currentVideo);
    } else {
      // 上一个播放列表, passing over lists with no files
      do {
        fdIndex--;
      } while (fdIndex >= 0 && playList.get(fdIndex).videoFiles.isEmpty());
      // fdIndex below 0 means no earlier album has files. The scan restarts from the end, so with
      // album sizes [2,0,3], going back from album 0, file 0 lands on album 2, file 2.
      if (fdIndex < 0) {
        // 最后一个播放列表 that has files
        fdIndex = playList.size();
        do {
          fdIndex--;
        } while (playList.get(fdIndex).videoFiles.isEmpty());
        videoFiles = playList.get(fdIndex).videoFiles;
        currentIndex = videoFiles.size() - 1;
        currentVideo = videoFiles.get(currentIndex);
        playVideo(currentVideo);
      } else {
        if (fdIndex >= 0) {
          videoFiles = playList.get(fdIndex).videoFiles;
          // Entering an earlier album always starts at its last file.
          currentIndex = videoFiles.size() - 1;
          currentVideo = videoFiles.get(currentIndex);
          playVideo(currentVideo);
        }
      }
    }
    Logger.log("currentIndex:" + currentIndex);
  }

  /**
   * Draws one flat index over all files of all albums, so every file is equally likely whatever
   * the album sizes.
   */
  public void playRandom() {
    if (playList == null) {
      if (context != null) {
        Toast.makeText(context, R.string.no_play_list, Toast.LENGTH_SHORT).show();
      }

      return;
    }

    int totalCount = 0;

    for (int i = 0; i < playList.size(); i++) {
      totalCount += playList.get(i).videoFiles.size();
    }

    // nextInt needs a positive bound, so at least one album must contain a file.
    int rIndex = random.nextInt(totalCount);
    int fdIndex = 0;

    int addedSize = 0;
    // rIndex in [addedSize, addedSize + fcount) maps to file rIndex - addedSize. Example with album
    // sizes 3 and 2: rIndex 4 falls outside [0,3), addedSize becomes 3, then [3,5) matches, giving
    // album 1, file 1.
    for (int i = 0; i < playList.size(); i++) {
      int fcount = playList.get(i).videoFiles.size();
      if (rIndex < addedSize + fcount) {
        fdIndex = i;
        currentIndex = rIndex - addedSize;
        Logger.log("\nfdIndex:" + fdIndex + " addedSize:" + addedSize + " rIndex:" + rIndex
            + " fcount:" + fcount + " cpIndex:" + currentIndex);
        break;
      }
      addedSize += fcount;
    }

    VideoAlbumData folder = playList.get(fdIndex);
    // Guards the album lookup against an index that does not fit the chosen album, for example if
    // no album matched and fdIndex stayed 0.
    if (currentIndex >= folder.videoFiles.size()) {
      Logger.log("out of bounds");
      return;
    }

    currentVideo = folder.videoFiles.get(currentIndex);
    playVideo(currentVideo);
    Logger.log("currentIndex:" + currentIndex);
  }

  /**
   * Persists currentVideo rather than data. Every call in this class passes currentVideo itself,
   * so both are the same file there.
   */
  public void playVideo(VideoFileData data) {
    SettingsHelper.savePlayingVideo(context, currentVideo);
    String videoPath = data.path;
    // A null path skips everything, including the recent entry and the title update.
    if (videoPath != null) {
      int recentType = 2;
      VideoLauncher.saveRecentAsync(context, data.name, videoPath, videoPath, false, isFavoriteMode, recentType);
      String videoTitle = data.name == null ? " " : data.name;
      if (getListener() != null) {
        getListener().showTitle(videoTitle);
      }
      // Background route: the service's existing player is reused rather than the UI being asked
      // to open the path.
      if (settings.isBackgroundPlayEnabled() && MediaPlayerService.serviceRunning != null
          && MediaPlayerService.serviceRunning.get()) {
        if (context != null) {
          Intent intent = new Intent(context, MediaPlayerService.class);
          // startService on the running service triggers onStartCommand with no extras, so the
          // service reloads the title and path from this controller's current video for its
          // notification.
          context.startService(intent);
          if (MediaPlayerService.getPlayer() != null) {
            try {
              // reset clears the previous source before setDataSource. Listeners are bound before
              // prepareAsync, so the prepared callback that hands the player to the service is not
              // missed.
              MediaPlayerService.getPlayer().reset();
              MediaPlayerService.getPlayer().setDataSource(videoPath);

              if (FloatVideoWindow.videoView != null) {
                bindPlayerListeners();
              }

              MediaPlayerService.getPlayer().prepareAsync();
              if (FloatVideoWindow.videoView != null) {
                FloatVideoWindow.videoView.setRender(2);
              }
            } catch (Throwable throwable) {
              throwable.printStackTrace();
            }
          } else {
            Logger.log("player is null");
          }
        }
      } else {
        // Foreground route: the UI callback is responsible for loading and playing the path.
        if (getListener() != null) {
          getListener().showVideoPath(videoPath);
        }
      }
    }
  }

  /**
   * Installs each listener only when its slot is empty, so repeated calls neither stack nor
   * overwrite listeners set elsewhere. FloatVideoWindow.videoView must be non-null, as checked by
   * playVideo.
   */
  public void bindPlayerListeners() {
    if (FloatVideoWindow.videoView.onCompletionListener == null) {
      FloatVideoWindow.videoView.setOnCompletionListener(
          player -> PlaybackController.this.onPlaybackComplete(player));
    }
    if (FloatVideoWindow.videoView.onPreparedListener == null) {
      FloatVideoWindow.videoView.setOnPreparedListener(
          player -> onPlayerPrepared(player));
    }
    if (FloatVideoWindow.videoView.onInfoListener == null) {
      FloatVideoWindow.videoView.setOnInfoListener(
          (player, what, extra) -> onPlayerInfo(player, what, extra));
    }
  }

  /**
   * Picks the follow-up from the "key_loop_item" preference. Mode 0 stops the service and saves
   * the position, 1 advances without wrapping, 2 plays a random file, 3 replays the current file,
   * and 4 advances with wrapping. Unknown modes do nothing.
   */
  private void onPlaybackComplete(IMediaPlayer player) {
    if (FloatVideoWindow.playButton != null) {
      FloatVideoWindow.playButton.setImageLevel(0);
    }
    Logger.log("OnComplete");
    if (context == null) {
      Logger.log("context is null");
      return;
    }
    SharedPreferences sharedPreferences = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
    int mode = sharedPreferences.getInt("key_loop_item", 0);
    int timerLooper = 5;
    // When the timer preference equals 5, it is cleared to 0 and this single completion is handled
    // as mode 0.
    if (sharedPreferences.getInt("key_item_timer", 0) == timerLooper) {
      sharedPreferences.edit().putInt("key_item_timer", 0).apply();
      mode = 0;//按一集来，到集后停止
    }

    switch (mode) {
      case 0:
        if (settings.isBackgroundPlayEnabled() && MediaPlayerService.serviceRunning.get()) {
          MediaPlayerService.stopPlayback(context);
        }
        SettingsHelper.savePausePosition(context, MediaPlayerService.getPlayer().getCurrentPosition());
        break;
      case 1:
        this.playNext(false);
        break;
      case 2:
        playRandom();
        break;
      case 3:
        playVideo(currentVideo);
        break;
      case 4:
        this.playNext(true);
        break;
    }
  }

  /**
   * Hands the prepared player to the service, whose setPlayer releases any different previous
   * instance, then switches the float window's button image to level 1.
   */
  private static void onPlayerPrepared(IMediaPlayer player) {
    MediaPlayerService.setPlayer(player);

    Logger.log("OnPrepared");
    if (FloatVideoWindow.playButton != null) {
      FloatVideoWindow.playButton.setImageLevel(1);
    }
  }

  /**
   * Returning true marks every info event as handled.
   */
  private static boolean onPlayerInfo(IMediaPlayer player, int what, int extra) {
    Logger.log("OnInfoListener:");
    return true;
  }

  /**
   * The flag also marks recent entries saved by playVideo. Switching lists does not reset
   * currentIndex or currentVideo.
   */
  public void setFavoriteMode(boolean favoriteMode) {
    this.isFavoriteMode = favoriteMode;
    // 这里是赋值而不是copy
    if (favoriteMode) {
      playList = VideoAlbumLoader.musicAlbums;
    } else {
      playList = VideoAlbumLoader.videoAlbums;
    }
  }

  public boolean isFavoriteMode(){
    return this.isFavoriteMode;
  }
  /**
   * Implemented by the UI. showTitle runs before each play, showVideoPath runs when playback is
   * left to the UI, and onPlayEnd runs when a non-wrapping playNext passes the last album.
   */
  public interface PlayerCallback {
    void showTitle(String title);

    void showVideoPath(String path);

    void onPlayEnd();
  }
}
