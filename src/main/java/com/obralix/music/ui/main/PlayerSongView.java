/*
 * Mini player strip that shows the song the MusicPlayer is playing, with its cover, title, artist,
 * a progress bar and play, next and previous buttons. init inflates the layout, binds the views,
 * registers with EventBus and fills the strip through setPlayingSongInfo. The service-connect,
 * song, queue and media store callbacks call setPlayingSongInfo again. It hides the strip when the
 * song's file is gone or nothing is queued, and starts a Handler loop that polls the play position
 * every 250 ms while playback runs. onDestroy unregisters from EventBus and drops any pending
 * polls.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.events.MessageEvent;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listeners.OnSongsChangedListener;
import com.obralix.music.ui.base.views.BaseView;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerSongView extends BaseView implements OnSongsChangedListener {

  @BindView(R.id.pb_playing_song)
  ProgressBar pbPlayingSong;
  @BindView(R.id.iv_cover_playing_song)
  CircleImageView ivCoverPlayingSong;
  @BindView(R.id.tv_playing_song_title)
  TextView tvPlayingSongTitle;
  @BindView(R.id.tv_playing_song_author)
  TextView tvPlayingSongAuthor;
  @BindView(R.id.pb_progressbar)
  ProgressBar pbProgressbar;
  @BindView(R.id.iv_playing_play)
  AppCompatImageView ivPlayingPlay;
  @BindView(R.id.iv_playing_next)
  AppCompatImageView ivPlayingNext;
  @BindView(R.id.iv_playing_prev)
  AppCompatImageView ivPlayingPrev;

  /**
   * Set in init from getBaseActivity; onOpenPlayerScreen casts it to Activity, so it must be one.
   */
  private Context context;
  private View layoutView;
  private Song currentSong;
  /**
   * Total used by the progress calculation for currentSong; it stays 0 when no playable song is
   * set.
   */
  private long duration;
  private Handler handler = new Handler();
  /**
   * Created on the first startProgressUpdate and reused afterwards, so removeCallbacks always
   * targets the same instance.
   */
  private Runnable progressRunnable = null;

  public PlayerSongView(Context context) {
    super(context);
  }

  /**
   * Max 100 is the scale that the values from ImageLoader.calculateProgress are drawn against.
   */
  private void resetProgressBar() {
    pbPlayingSong.setProgress(0);
    pbPlayingSong.setMax(100);
  }

  @Override
  public void onRepeatModeChanged() {
    DebugLog.logd("onRepeatModeChanged");
  }

  @Override
  public void onDestroy() {
    // Unregisters first, then clears every queued progress poll so the runnable no longer touches
    // the views after teardown.
    EventBus.getDefault().unregister(this);
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onServiceDisconnected() {
    DebugLog.logd("onServiceDisconnected");
  }

  @Override
  public void onPlayingMetaChanged() {
    DebugLog.logd("onPlayingMetaChanged");
    setPlayingSongInfo();
  }

  @Override
  public void onShuffleModeChanged() {
    DebugLog.logd("onShuffleModeChanged");
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Landscape shrinks the cover and play button to 32dp and next/previous to 28dp; portrait uses
    // 42dp and lets next/previous size to their content.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
      ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
      ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
      ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
    } else {
      ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
      ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
      ivPlayingNext.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      ivPlayingPrev.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    // ThreadMode.MAIN makes EventBus deliver this on the main thread; the event carries its own
    // handling.
    event.handle();
  }

  @OnClick(R.id.rl_home_player_container)
  void onOpenPlayerScreen() {
    // The cast requires context, set in init from getBaseActivity, to be an Activity.
    PlayerActivity.start((Activity) context);
  }

  @OnClick(R.id.iv_playing_play)
  void onPlay() {
    // Taps are ignored while ImageLoader.hasPermission reports false; otherwise the button toggles
    // between pause and play.
    if (!ImageLoader.hasPermission()) {
      return;
    }
    if (MusicPlayer.isPlaying()) {
      MusicPlayer.pause();
    } else {
      MusicPlayer.play();
    }
  }

  @OnClick(R.id.iv_playing_next)
  void onPlayNext() {
    MusicPlayer.next();
  }

  @OnClick(R.id.iv_playing_prev)
  void onPlayPrev() {
    MusicPlayer.previous();
  }

  @Override
  public void onServiceConnected() {
    DebugLog.logd("onServiceConnected");
    setPlayingSongInfo();
  }

  public void setPlayingSongInfo() {
    DebugLog.loge("setPlayingSongInfo - Playing queue: " + MusicPlayer.getPlayingQueue().size());
    currentSong = MusicPlayer.getPlayingSong();
    // Reset before the checks so that a missing song leaves the progress total at 0.
    duration = 0;
    if (currentSong != null && currentSong.data != null && !currentSong.data.isEmpty()) {
      try {
        File file = new File(currentSong.data);
        // A song whose file no longer exists is removed from the player and the strip hidden; the
        // early return also skips updatePlayButton.
        if (!file.exists()) {
          setVisibility(View.GONE);
          MusicPlayer.removeCurrentSong();
          return;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      duration = currentSong.duration;
      setVisibility(VISIBLE);
      tvPlayingSongTitle.setText(currentSong.title);
      tvPlayingSongAuthor.setText(currentSong.getArtistName());
      ImageLoader.loadImage(context, currentSong.data, R.drawable.ic_img_song_default, ivCoverPlayingSong);
      startProgressUpdate();
    } else if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty()) {
      setVisibility(GONE);
    }
    updatePlayButton();
  }

  @Override
  public void onPlayStateChanged() {
    DebugLog.logd("onPlayStateChanged");
    updatePlayButton();
    startProgressUpdate();
  }

  public void startProgressUpdate() {
    if (handler == null) {
      handler = new Handler();
    }
    if (progressRunnable == null) {
      progressRunnable = new Runnable() {
        @Override
        public void run() {
          int currentPosition = MusicPlayer.getCurrentPosition();
          pbPlayingSong.setProgress(ImageLoader.calculateProgress(currentPosition, duration));
          if (MusicPlayer.isPlaying()) {
            handler.postDelayed(this, 250);
          }
        }
      };
    }
    // Removing before posting keeps at most one pending poll, so repeated calls from the callbacks
    // never stack parallel loops.
    handler.removeCallbacks(progressRunnable);
    handler.postDelayed(progressRunnable, 250);
  }

  public void updatePlayButton() {
    if (MusicPlayer.isPlaying()) {
      ivPlayingPlay.setImageResource(R.drawable.ic_pause_min);
    } else {
      ivPlayingPlay.setImageResource(R.drawable.ic_play_min);
    }
  }

  @Override
  public void onQueueChanged() {
    DebugLog.logd("onQueueChanged");
    setPlayingSongInfo();
  }

  @Override
  public void onMediaStoreChanged() {
    DebugLog.logd("onMediaStoreChanged");
    setPlayingSongInfo();
  }

  @Override
  public void init() {
    // Order matters here: the views must be inflated and bound before resetProgressBar and
    // setPlayingSongInfo touch them.
    context = getBaseActivity();
    layoutView = LayoutInflater.from(context).inflate(R.layout.subview_home_player, null);
    addView(layoutView);
    ButterKnife.bind(this, layoutView);
    EventBus.getDefault().register(this);
    resetProgressBar();
    setPlayingSongInfo();
  }
}
