/*
 * Shows the current song's cover in a circular view that spins during playback, and swaps in a
 * native ad when ads are enabled. Cover refreshes come from the activity's song-change callbacks
 * (added in onStart, removed in onStop), from EventBus messages (registered in onCreateView,
 * unregistered in onDestroyView) and from lifecycle steps. Every layout change of the root view
 * rebuilds the rotation. The rotation starts 200 ms later, and only if playback is still running
 * and the cover is visible. The context taken in onCreate is cast to PlayerActivity, so the
 * fragment must be hosted by that activity.
 */
package com.obralix.music.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ads.sdk.core.NativeAdsManager;
import ads.sdk.core.model.NativeAdHolder;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.obralix.music.AppConfig;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.OnSongsChangedListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.AppSettings;
import com.obralix.music.utils.AppUtils;
import com.obralix.music.utils.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerFragment extends BaseFragment implements OnSongsChangedListener {
  @BindView(R.id.iv_song_avatar)
  CircleImageView ivSongAvatar;

  @BindView(R.id.ll_ads_container_empty)
  LinearLayout llAdsContainerEmpty;

  private Context context;
  private Unbinder unbinder;
  /**
   * One full turn every 30 seconds, repeated without end. This stays null until the root view's
   * first layout change.
   */
  private RotateAnimation rotateAnimation;
  /**
   * Created in onCreateView and handed to the ad manager in onResume.
   */
  private AdListener adListener;

  private void initRotation() {
    // The pivot sits at half the view's own width and height, so the cover turns about its centre.
    rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(30000);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setInterpolator(new LinearInterpolator());
  }

  public static PlayingPlayerFragment newInstance() {
    Bundle args = new Bundle();
    PlayingPlayerFragment fragment = new PlayingPlayerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // An ad is requested only when both flags allow it and the fragment is attached; otherwise
      // the cover is simply shown. Any exception is printed and swallowed, so a failed ad request
      // never interrupts the resume.
      if (AppConfig.adsEnabled && !AppUtils.adsDisabled && isAdded()) {
        NativeAdsManager.getInstance().loadNativeAd(null, adListener);
      }
      else {
        ivSongAvatar.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void updateRotation() {
    if (MusicPlayer.isPlaying()) {
      setAvatarSpinning(true);
    }
    else {
      setAvatarSpinning(false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_playing_player, container, false);
    unbinder = ButterKnife.bind(this, view);
    EventBus.getDefault().register(this);

    // Each layout pass builds a fresh animation and reapplies the spin state. This is safe because
    // setAvatarSpinning clears any running animation first.
    view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      initRotation();
      updateRotation();
    });

    adListener = new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        LogUtils.d("onAdLoaded");
        // The ad callback can arrive after unbind has nulled the views, hence the null checks. The
        // cover is hidden while the ad shows, and the lambda passed to showNativeAd makes it
        // visible again when invoked.
        if (ivSongAvatar != null) {
          ivSongAvatar.setVisibility(View.INVISIBLE);
        }
        // The loaded ad is read from the manager's shared holder, not from the callback's
        // arguments.
        NativeAdHolder ad = NativeAdsManager.getInstance().nativeAdHolder;
        if (ad != null && ad.getAdView() != null) {
          AppUtils.showNativeAd(llAdsContainerEmpty, ad.getAdView(),
            view -> ivSongAvatar.setVisibility(View.VISIBLE), AppSettings.getInstance().getNativeAdStyle());
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        LogUtils.d("onAdLoaded");
        if (ivSongAvatar != null) {
          ivSongAvatar.setVisibility(View.VISIBLE);
        }
        // On failure the ad container is emptied and its background removed, leaving only the
        // cover.
        if (llAdsContainerEmpty != null) {
          llAdsContainerEmpty.removeAllViews();
          llAdsContainerEmpty.setBackground(null);
        }
      }
    };
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stored once here; every later cast to PlayerActivity depends on this value.
    this.context = getContext();
  }

  @Override
  public void onServiceConnected() {

  }

  @Override
  public void onServiceDisconnected() {
    setAvatarSpinning(false);
  }

  @Override
  public void onQueueChanged() {
    updateSongAvatar(MusicPlayer.getCurrentSong());
  }

  @Override
  public void onMediaStoreChanged() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind the bound views are null. Unregistering from EventBus right after stops
    // onMessageEvent from running against them.
    unbinder.unbind();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    ((PlayerActivity) context).removeOnSongsChangedListener(this);
  }

  /**
   * Clearing first means repeated calls never stack animations. The start is deferred 200 ms and
   * rechecks playback and visibility at that moment, so a pause, or an ad hiding the cover, during
   * the delay prevents the spin.
   */
  public void setAvatarSpinning(boolean spinning) {
    if (ivSongAvatar != null) {
      ivSongAvatar.clearAnimation();
      if (spinning) {
        new Handler().postDelayed(() -> {
          if (MusicPlayer.isPlaying()) {
            if (ivSongAvatar != null && ivSongAvatar.getVisibility() == View.VISIBLE) {
              ivSongAvatar.startAnimation(rotateAnimation);
            }
          }
        }, 200);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    ((PlayerActivity) context).addOnSongsChangedListener(this);
    // The song listener is removed in onStop, so changes made while stopped are caught up here.
    updateSongAvatar(MusicPlayer.getCurrentSong());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    event.getMessage();
    // Any message redraws the cover from the current song.
    updateSongAvatar(MusicPlayer.getCurrentSong());
  }

  @Override
  public void onPlayingMetaChanged() {
    updateSongAvatar(MusicPlayer.getCurrentSong());
  }

  @Override
  public void onPlayStateChanged() {
    updateRotation();
  }

  @Override
  public void onRepeatModeChanged() {

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateSongAvatar(MusicPlayer.getCurrentSong());
    // onResume is called directly so the ad request or cover visibility happens as soon as the
    // view exists. The lifecycle calls onResume again afterwards, so this work runs twice per view
    // creation.
    onResume();
  }

  @Override
  public void onShuffleModeChanged() {

  }

  public void updateSongAvatar(Song song) {
    // With no current song, the default drawable is used as both the image and the placeholder.
    if (song != null) {
      String path = song.getData();
      ImageLoader.loadImage(getContext(), path, R.drawable.ic_img_song_default_big, ivSongAvatar);
    }
    else {
      ImageLoader.loadImage(getContext(), R.drawable.ic_img_song_default_big, R.drawable.ic_img_song_default_big, ivSongAvatar);
    }
  }
}
