/*
 * Full-screen player: a ViewPager of player pages with an indicator, a PlayingPlayerView control
 * strip, and toolbar actions for back, wallpaper, sleep timer and a more-options popup. onCreate
 * binds the views and creates PlaylistManager and RingtoneHelper. setupViewPager then builds the
 * pages, adds the controls and asks PlaylistManager to load playlists, which come back through
 * onPlaylistsLoaded and feed the add-to-playlist menu. When the player service connects, the
 * control strip is registered for song callbacks and the launch intent is handled, playing any
 * audio Uri it carries and then clearing it. The current page survives recreation through the
 * saved instance state.
 */
package com.obralix.music.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.obralix.music.AppConfig;
import com.obralix.music.storage.DataManager;
import com.obralix.music.storage.local.preferences.SongProvider;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.helpers.RingtoneHelper;
import com.obralix.music.helpers.SongPopupMenu;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity2;
import com.obralix.music.ui.wallpaper.WallpaperFragment;
import com.obralix.music.utils.FragmentUtils;
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends BaseActivity2 implements PlaylistCallback {

  @BindView(R.id.iv_player_background)
  AppCompatImageView ivPlayerBackground;
  @BindView(R.id.pager_player)
  ViewPager pagerPlayer;
  @BindView(R.id.ib_player_more)
  ImageButton ibPlayerMore;
  @BindView(R.id.view_pager_indicator)
  ViewPagerIndicator viewPagerIndicator;
  @BindView(R.id.fr_player_controls)
  FrameLayout frPlayerControls;
  @BindView(R.id.ll_banner_bottom)
  LinearLayout llBannerBottom;

  private PlayerPagerAdapter pagerAdapter;
  private Context context;
  /**
   * Receives song callbacks only between onServiceConnected and onServiceDisconnected.
   */
  private PlayingPlayerView playingPlayerView;
  // prevents double click
  private static long lastClickTime = 0;

  /**
   * Reports loaded playlists back to this activity and is released in onDestroy.
   */
  private PlaylistManager playlistManager;
  private RingtoneHelper ringtoneHelper;
  private MaterialDialog playlistDialog;
  private PopupWindow popupWindow;
  /**
   * Never null after onPlaylistsLoaded, so addToPlaylist can read its size directly.
   */
  private List<Playlist> playlists = new ArrayList<>();

  /**
   * Static, so the window is shared by all callers: with lastClickTime 10000, a call at 12000
   * gives 2000 < 3000 and is refused, while one at 13500 passes and records 13500.
   */
  public static boolean isClickAllowed() {
    if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
      return false;
    }

    lastClickTime = SystemClock.elapsedRealtime();
    return true;
  }

  /**
   * Opens the player for a result with request code 12, but only when isClickAllowed passes; taps
   * within 3 s of the last allowed one do nothing.
   */
  public static void start(Activity activity) {
    if (isClickAllowed()) {
      Intent intent = new Intent(activity, PlayerActivity.class);
      activity.startActivityForResult(intent, 12);
    }
  }

  private void setupViewPager(int position) {
    // hide pagerPlayer, then fade it in
    ViewCompat.animate(pagerPlayer)
        .alpha(0)
        .setDuration(0)
        .start();
    // The pager stays invisible until the delayed step below has moved it to position, so the jump
    // from the first page is not seen.
    pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
    pagerPlayer.setAdapter(pagerAdapter);
    viewPagerIndicator.setupWithViewPager(pagerPlayer);
    // init player control
    DebugLog.logd("init mPlayingPlayerView");
    // The controls are created here but only get song callbacks once onServiceConnected registers
    // them.
    playingPlayerView = new PlayingPlayerView(context);
    frPlayerControls.addView(playingPlayerView);
    //load playlists
    playlistManager.loadPlaylists();
    // auto set current item
    new Handler().postDelayed(() -> {
      // Runs 50 ms after the adapter is set, then fades the pager in over 500 ms.
      pagerPlayer.setCurrentItem(position);
      // show pagerPlayer
      ViewCompat.animate(pagerPlayer)
          .alpha(1)
          .setDuration(500)
          .start();
    }, 50);
    setupKeyboardListener();
  }

  @Override
  protected ViewGroup getBannerContainer() {
    return llBannerBottom;
  }

  public void setupKeyboardListener() {
    // No listener is added when AppConfig.isPremium is set.
    if (AppConfig.isPremium) {
      return;
    }
    // Hides the bottom banner while the soft keyboard is shown, such as for the playlist name
    // input, and shows it again 250 ms after the keyboard closes.
    KeyboardUtils.addKeyboardToggleListener(this, isVisible -> {
      if (isVisible) {
        if (llBannerBottom != null) {
          llBannerBottom.setVisibility(View.GONE);
        }
      } else {
        new Handler().postDelayed(() -> {
          if (llBannerBottom != null) {
            llBannerBottom.setVisibility(View.VISIBLE);
          }
        }, 250);
      }
    });
  }

  public void openEqualizer() {
    try {
      // Asks the system audio effect panel to act on the player's audio session; if starting it
      // throws, such as when no app handles the action, a toast reports that effects are not
      // supported.
      Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
      intent.putExtra("android.media.extra.AUDIO_SESSION", MusicPlayer.getAudioSessionId());
      startActivityForResult(intent, 11);
    } catch (Exception exception) {
      ImageLoader.showToast(context, R.string.msg_no_support_sound_effect);
    }
  }

  public void showAddPlaylistDialog() {
    // A dialog that is already showing is not opened a second time.
    if (playlistDialog != null && playlistDialog.isShowing()) {
      return;
    }
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title(R.string.add_new_playlist_title);
    builder.cancelable(false);
    builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    // The input callback is empty because the name is read in onPositive instead.
    builder.input(context.getString(R.string.add_new_playlist_hint), "",
        (dialog, input) -> {
        });

    builder.negativeText(R.string.msg_cancel);
    builder.onNegative((dialog, which) -> {
      UtilsLib.hideKeyboard(context, dialog.getInputEditText());
      dialog.dismiss();
    });
    builder.positiveText(R.string.msg_add);
    // With autoDismiss off, an empty or duplicate name only shows a toast and keeps the dialog
    // open for a retry; each button dismisses it explicitly.
    builder.autoDismiss(false);
    builder.onPositive((materialDialog, dialogAction) -> {
      String playlistName = materialDialog.getInputEditText().getText().toString().trim();
      if (playlistName.isEmpty()) {
        ImageLoader.showToast(context, R.string.msg_playlist_name_empty);
        return;
      }
      if (playlistManager.isPlaylistExist(playlistName)) {
        ImageLoader.showToast(context, R.string.msg_playlist_name_exist);
      } else {
        // A new playlist is created and the playing song added to it in the same step.
        playlistManager.createPlaylist(playlistName);
        playlistManager.addSongToPlaylist(MusicPlayer.getPlayingSong(), playlistName);
        materialDialog.dismiss();
      }
    });
    playlistDialog = builder.build();
    playlistDialog.show();
  }

  public void addToPlaylist(View view) {
    PopupMenu menu = new PopupMenu(this, view);
    final Menu popupMenu = menu.getMenu();

    // Every item uses id 0, so clicks are told apart by position and title; the order argument
    // puts a favorite playlist at 0, ahead of the others at i + 1.
    if (playlists.size() > 0) {
      for (int i = 0; i < playlists.size(); i++) {
        Playlist playlist = playlists.get(i);
        popupMenu.add(0, 0, playlist.getFavorite() ? 0 : i + 1, playlist.getShowedPlaylistName());
      }
    } else {
      // With no playlists, a disabled, centered red line says so, leaving only the add entry to
      // tap.
      SpannableString textNoPlaylist;
      MenuItem subMenuItem = popupMenu.add(0, 0, 0, "");
      textNoPlaylist = new SpannableString(context.getString(R.string.tab_playlist_no_playlist));
      textNoPlaylist.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, textNoPlaylist.length(), 0);
      textNoPlaylist.setSpan(new RelativeSizeSpan(1.0f), 0, textNoPlaylist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      textNoPlaylist.setSpan(new ForegroundColorSpan(Color.RED), 0, textNoPlaylist.length(), 0);
      subMenuItem.setTitle(textNoPlaylist);
      subMenuItem.setEnabled(false);
    }

    // The add entry takes the current item count as its order so it sorts after the playlists; its
    // title is padded with two spaces on each side to widen the green background.
    MenuItem menuItem = popupMenu.add(0, 0, popupMenu.size(), "+");
    SpannableString itemAdd;
    String itemAddString = "  " + context.getString(R.string.btn_add_new_playlist) + "  ";
    itemAdd = new SpannableString(itemAddString);
    itemAdd.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.green_common)), 0, itemAdd.length(), 0);
    itemAdd.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, itemAdd.length(), 0);
    itemAdd.setSpan(new RelativeSizeSpan(1.2f), 0, itemAdd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    itemAdd.setSpan(new ForegroundColorSpan(Color.WHITE), 0, itemAdd.length(), 0);
    menuItem.setTitle(itemAdd);

    menu.show();

    menu.setOnMenuItemClickListener(menuItem1 -> {
      // The last item in the menu is treated as the add entry; any other item's title is used as
      // the playlist name for adding the playing song.
      if (menu.getMenu().getItem(popupMenu.size() - 1).equals(menuItem1)) {
        showAddPlaylistDialog();
      } else {
        String playlistName = menuItem1.getTitle().toString();
        playlistManager.addSongToPlaylist(MusicPlayer.getPlayingSong(), playlistName);
      }
      return true;
    });
  }

  @Override
  public void onPlayingMetaChanged() {
    super.onPlayingMetaChanged();
  }

  @Override
  public void onPlaylistsLoaded(List<Playlist> playlists) {
    // A null result becomes an empty list, so readers never see null.
    this.playlists = playlists;
    if (this.playlists == null) {
      this.playlists = new ArrayList<>();
    }
  }

  @Override
  public void onShuffleModeChanged() {
    super.onShuffleModeChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);
    // Only results with request code 10 are forwarded to ringtoneHelper.
    if (requestCode == 10 && ringtoneHelper != null) {
      ringtoneHelper.onActivityResult(requestCode, resultCode, resultData);
    }
  }

  @OnClick(R.id.ib_player_back)
  void onBack() {
    onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);
    context = this;
    ButterKnife.bind(this);
    // The views must be bound and the manager created before setupViewPager, which uses the pager
    // and calls loadPlaylists.
    playlistManager = new PlaylistManager(context);
    playlistManager.setCallback(this);
    ringtoneHelper = new RingtoneHelper(context);

    // Restores the saved page, falling back to page 1 both when the key is missing and when
    // nothing was saved.
    if (savedInstanceState != null) {
      setupViewPager(savedInstanceState.getInt("position", 1));
    } else {
      setupViewPager(1);
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the playlist manager before the base teardown runs.
    playlistManager.release();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new intent reaching the running activity is handled at once; the first intent waits for
    // onServiceConnected.
    handleIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Resetting the shared timestamp lets start open the player again right after this screen
    // pauses, without waiting out the 3 s window.
    lastClickTime = 0;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back by onCreate after recreation.
    outState.putInt("position", pagerPlayer.getCurrentItem());
  }

  @OnClick(R.id.ib_player_wallpaper)
  void onSetBackground() {
    // Shows the wallpaper picker in the fr_fragment_choose_wallpaper container under the tag
    // CHOOSE_WALLPAPER.
    FragmentUtils.addFragment(WallpaperFragment.newInstance(), true, "CHOOSE_WALLPAPER",
        getSupportFragmentManager(), R.id.fr_fragment_choose_wallpaper);
  }

  @OnClick(R.id.ib_player_timer)
  void onSetTimer() {
    TimerDialog timerDialog = new TimerDialog();
    // The dialog reads and stores the sleep timer, in seconds, through SongProvider with this
    // activity as context.
    timerDialog.setTimerListener(new TimerDialog.TimerListener() {

      @Override
      public long getTimer() {
        return SongProvider.getSleepTimer(PlayerActivity.this);
      }

      @Override
      public void setTimer(long seconds) {
        SongProvider.setSleepTimer(PlayerActivity.this, seconds);
      }
    });
    timerDialog.show(getSupportFragmentManager(), "Timer Dialog");
  }

  @OnClick(R.id.ib_player_more)
  void onShowMoreOptions() {
    // Closes a popup still open from an earlier tap before a new one is built.
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
    View popupView = LayoutInflater.from(context).inflate(R.layout.popup_player, null);
    // The popup is shown before its listeners are attached; each item closes it first and then
    // acts on the song that is playing at tap time.
    showPopupMenu(ibPlayerMore, popupView);
    popupView.findViewById(R.id.mi_add_to_playlist).setOnClickListener(v -> {
      popupWindow.dismiss();
      addToPlaylist(ibPlayerMore);
    });
    popupView.findViewById(R.id.mi_add_to_favorite).setOnClickListener(v -> {
      popupWindow.dismiss();
      MusicPlayer.addToFavorites(MusicPlayer.getPlayingSong());
    });
    popupView.findViewById(R.id.mi_ringtone).setOnClickListener(v -> {
      popupWindow.dismiss();
      ringtoneHelper.setAsRingtone(MusicPlayer.getPlayingSong());
    });
    popupView.findViewById(R.id.mi_effect).setOnClickListener(v -> {
      popupWindow.dismiss();
      openEqualizer();
    });
    popupView.findViewById(R.id.mi_song_share).setOnClickListener(v -> {
      popupWindow.dismiss();
      ImageLoader.shareSong(context, MusicPlayer.getPlayingSong());
    });
    popupView.findViewById(R.id.mi_song_properties).setOnClickListener(v -> {
      popupWindow.dismiss();
      SongPopupMenu.show(context, MusicPlayer.getPlayingSong());
    });
    // The favorite entry and its separator are shown only when the playing song is not yet a
    // favorite; any failure, such as having no playing song, is logged and leaves their visibility
    // as the layout sets it.
    try {
      if (!DataManager.getInstance().getSongDao().isExistSongInFavorites(MusicPlayer.getPlayingSong().getId())) {
        popupView.findViewById(R.id.mi_add_to_favorite).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.sp_favorite).setVisibility(View.VISIBLE);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onServiceConnected() {
    DebugLog.logd("onServiceConnected");
    // Registers the control strip before the base handling, then processes the launch intent now
    // that the service is connected.
    addSongsChangedListener(playingPlayerView);
    super.onServiceConnected();
    handleIntent(getIntent());
  }

  @Override
  public void onPlayStateChanged() {
    super.onPlayStateChanged();
  }

  @Override
  public void onQueueChanged() {
    super.onQueueChanged();
  }

  @Override
  public void onMediaStoreChanged() {
    super.onMediaStoreChanged();
  }

  @Override
  public void onServiceDisconnected() {
    DebugLog.logd("onServiceDisconnected");
    super.onServiceDisconnected();
    // Unregisters the strip so it stops receiving song callbacks while the service is gone.
    removeSongsChangedListener(playingPlayerView);
  }

  private void showPopupMenu(View anchorView, View popupView) {
    // Focusable popup that closes on an outside touch, drawn on a transparent background.
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    int[] location = new int[2];
    // Anchor bounds in screen coordinates, compared below against the space needed above the
    // anchor and against the screen height.
    anchorView.getLocationOnScreen(location);
    Rect anchorRect = new Rect(
        location[0],
        location[1],
        location[0] + anchorView.getWidth(),
        location[1] + anchorView.getHeight());

    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    // space needed above the anchor for four popup items
    int oneSizePopup = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
    int threshold = oneSizePopup * 4;
    int arrowLength = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
    // Opens below the anchor when there is too little room above, otherwise above it. With a 50 px
    // item size the threshold is 200, so a 48 px button at top 100 gives 100 < 248 and the popup's
    // top is placed at 148 minus the arrow length. Either way it sits half the anchor width from
    // the right edge and overlaps the anchor by the arrow length.
    if (anchorRect.top < threshold + anchorView.getHeight()) {
      popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth() / 2,
          anchorRect.bottom - arrowLength);
    } else {
      popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, anchorView.getWidth() / 2,
          displayMetrics.heightPixels - anchorRect.top - arrowLength);
    }
  }

  @Override
  public void onRepeatModeChanged() {
    super.onRepeatModeChanged();
  }

  @Override
  public void setBackgroundImage(int resId) {
    // Loads the drawable resId into the background view through ImageLoader.
    ImageLoader.loadImage(this, "", resId, ivPlayerBackground);
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    boolean preventOpenActivity = false;

    // Play audio opened from another app
    Uri data = intent.getData();
    if (data != null && data.toString().length() > 0) {
      MusicPlayer.playFromUri(data);
      preventOpenActivity = true;
    }

    // Replacing the activity's intent with an empty one keeps a later service reconnect, which
    // calls handleIntent(getIntent()), from playing the same Uri again.
    if (preventOpenActivity) {
      intent = new Intent();
      setIntent(intent);
    }
  }
}
