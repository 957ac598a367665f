/*
 * Shows the music player's current queue in a list that can be reordered by dragging, and lets the
 * user play, reorder, save, extend or clear the queue. Most playback callbacks from the base
 * activity, and EventBus list events, go through refreshQueue. That method copies MusicPlayer's
 * queue into the songs list shared with PlayingQueueAdapter, then redraws the empty view, the size
 * text and the shuffle and repeat icons. The mini player is built only after the music service
 * connects, after a short delay. EventBus registration, delayed handler work and the disposable
 * container opened by the song menu are released in onDestroy.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MiniPlayerView;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsmanager.AdManager;
import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;
import app.base.PlaybackActivity;
import app.event.Event;
import app.event.EventType;
import app.listitem.CountedTextItem;
import app.listitem.SpacingItem;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongCallbacks;
import app.songlist.SongItemListener;
import app.songlist.SongMenu;
import app.source.QueueSource;
import app.util.FeatureGate;
import app.util.SongUtils;
import playlistdialog.NewPlaylistDialog;
import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that shows and edits the current playing queue.
 */
public class ActivityPlayingQueue extends PlaybackActivity implements SongItemListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_playing_songs)
    RecyclerView rvPlayingSongs;

    @BindView(R.id.ll_content)
    ViewGroup layoutContent;

    @BindView(com.utility.R.id.container)
    ViewGroup mainContainer;

    @BindView(R.id.iv_play_queue_more)
    View ivQueueMore;

    @BindView(R.id.ll_no_song)
    View llNoSong;

    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @BindView(R.id.tv_queue_size)
    TextView tvQueueSize;

    @BindView(R.id.ib_shuffle)
    AppCompatImageView btnShuffle;

    @BindView(R.id.bt_change_repeat_mode)
    AppCompatImageView btnRepeat;

    /**
     * The same object as this. It is set in onCreate before setupViews, which reads strings
     * through it.
     */
    private Context context;
    /**
     * The list handed to the adapter at construction. refreshQueue refills it in place rather than
     * replacing it. It starts empty, so the size text reads zero songs until the queue is first
     * loaded.
     */
    private List<Song> songs = new ArrayList<>();
    private PlayingQueueAdapter playingQueueAdapter;
    private MiniPlayerView miniPlayerView;
    private SongMenu songOptionsPopup;

    /**
     * Runs the delayed mini player setup. Its queued work is cleared in onDestroy so it cannot
     * fire after the screen is destroyed.
     */
    private Handler handler5 = new Handler(Looper.myLooper());
    /**
     * Created on the first song menu and disposed in onDestroy. It stays null until then.
     */
    private io.reactivex.disposables.CompositeDisposable playlistManager;

    /**
     * True when the launching intent carries the FROM_PLAYER_ACT key, whatever its value. It
     * decides how returnToPlayer goes back.
     */
    private boolean openedFromPlayer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue_new);
        // Binding must come before setupViews, which reads the bound views.
        ButterKnife.bind(this);
        context = this;

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("FROM_PLAYER_ACT")) {
            openedFromPlayer = true;
        }

        setupViews();
        applyTheme2();

        // This registration is undone in onDestroy. Subscribed events arrive on the main thread.
        EventBus.getDefault().register(this);
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "playing_queue_screen");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops a pending setupMiniPlayer post so it cannot add a view after destruction.
        handler5.removeCallbacksAndMessages(null);
        if (playlistManager != null) {
            playlistManager.dispose();
        }
        super.onDestroy();
    }

    /**
     * Draws the first state from the still empty songs list. Real data arrives through
     * refreshQueue once the service connects.
     */
    private void setupViews() {
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        setupRecyclerView();
        updateQueueSizeText();
        updateShuffleIcon();
        updateRepeatIcon();
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    @OnClick(R.id.iv_add_songs)
    void onAddSongsClicked() {
        openAddSongsScreen();
    }

    /**
     * Opens a bottom sheet with a leading spacer and three actions. The selected value is checked
     * against 1, 2 and 3. These match both the numbers given to the items and their positions
     * after the spacer at index 0.
     */
    @OnClick(R.id.iv_play_queue_more)
    void onMoreQueueClick() {
        List<Object> items = Arrays.asList(
                SpacingItem.create().setEndOffset(16),
                CountedTextItem.create(1, getString(R.string.str_save_as_new_playlist), R.drawable._ic_save_white),
                CountedTextItem.create(2, getString(R.string.str_add_song_to_queue), R.drawable._ic_all_add_white),
                CountedTextItem.create(3, getString(R.string.str_clear_queue), R.drawable._ic_all_delete_white));

        BottomMenuDialogs.show(this,
                new BottomMenuConfig
                        .BottomMenuConfigBuilder()
                        .setTitleRes(R.string.more)
                        .setItems(items)
                        .setDataSource((view, dialog, selectedItem, selectedIndexList) -> {
                            // A null selection returns without dismissing the dialog.
                            if (selectedIndexList == null) return;
                            int positionItem = (Integer) selectedIndexList.get(0);
                            if (positionItem == 1) {
                                this.showSaveQueueDialog();
                            } else if (positionItem == 2) {
                                this.openAddSongsScreen();
                            } else if (positionItem == 3) {
                                MusicPlayer.stopAndResetQueue();
                            }
                            dialog.dismiss();
                        })
                        .build());
    }

    private void applyTheme2() {
        updateTheme(mainContainer);
    }

    /**
     * The remote flag chooses between a collapsible banner in the top container and a regular
     * banner in the ads container, never both.
     */
    private void loadAds() {
        if (RemoteAdsConfig.Companion.getInstance().isCollapsibleBempaEnabled()) {
            AdManager.getInstance().loadCollapsibleBanner((ViewGroup) findViewById(R.id.fr_ad_top_container));
        } else {
            AdManager.getInstance().setupAdBanner((ViewGroup) findViewById(R.id.ll_ads_container));
        }
    }

    /**
     * Does a full redraw, and is skipped before the list and adapter exist.
     */
    private void notifyQueueChanged() {
        if (rvPlayingSongs != null && playingQueueAdapter != null) {
            playingQueueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAdsWhenPermitted();
    }

    /**
     * Builds text such as "3 <plural word> [total]". The singular word is used for 0 or 1 songs,
     * and the summed duration is appended only for queues under 500 songs.
     */
    private void updateQueueSizeText() {
        if (tvQueueSize != null) {
            String strSong = (songs.size() <= 1) ? context.getString(R.string.str_song) : context.getString(R.string.str_tab_song_title);
            String strSongSize = songs.size() + " " + strSong;
            if (songs.size() < 500) {
                long totalPlayDuration = 0;
                for (Song item : songs) {
                    // Entries whose duration equals 9999999 are left out of the total.
                    if (item.duration != 9999999L)
                        totalPlayDuration += item.duration;
                }
                strSongSize += " [" + SongUtils.formatDuration(totalPlayDuration) + "]";
            }
            tvQueueSize.setText(strSongSize);
        }
    }

    /**
     * Runs once, since later calls see a non-null adapter and skip the work, so refreshQueue can
     * call it freely. A null songs list is replaced before the adapter takes it. The drag wrapper
     * feeds an ItemTouchHelper that is both given to the adapter and attached to the list.
     */
    private void setupRecyclerView() {
        if (playingQueueAdapter == null && rvPlayingSongs != null) {
            if (songs == null) {
                songs = new ArrayList<>();
            }
            playingQueueAdapter = new PlayingQueueAdapter(this, songs, this);
            rvPlayingSongs.setLayoutManager(new WrapContentLinearLayoutManager(ActivityPlayingQueue.this));
            rvPlayingSongs.setAdapter(playingQueueAdapter);
            DragAdapterWrapper adapter = new DragAdapterWrapper(playingQueueAdapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(adapter);
            playingQueueAdapter.setItemTouchHelper(mItemTouchHelper);
            mItemTouchHelper.attachToRecyclerView(rvPlayingSongs);
        }
    }

    private void loadAdsWhenPermitted() {
        if (FeatureGate.isFeatureAvailable(this)) {
            // Posting defers ad loading until the current onResume work has finished. new
            // Handler() binds to the calling thread's looper.
            new Handler().post(this::loadAds);
        }
    }

    /**
     * If the adapter's count differs from the player's queue size, the adapter replaces its songs
     * itself. Otherwise, including when no adapter exists, the local list is cleared, refilled and
     * redrawn.
     */
    private void refreshQueue(boolean scrollToPlayingSong) {
        setupRecyclerView();

        if (playingQueueAdapter != null && playingQueueAdapter.getItemCount() != MusicPlayer.getPlayingQueue().size()) {
            playingQueueAdapter.replaceSongs(MusicPlayer.getPlayingQueue());
        } else {
            songs.clear();
            songs.addAll(MusicPlayer.getPlayingQueue());
            notifyQueueChanged();
        }

        // Scrolls the playing song to the top unless it lies strictly inside the visible rows.
        // Example with rows 5 to 15 visible: for index 10, 15 < 11 and 5 > 9 are both false, so no
        // scroll; for index 15, 15 < 16, so it scrolls. Index 0 is never scrolled here.
        if (scrollToPlayingSong && rvPlayingSongs != null) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
            if (mLayoutManager != null) {
                int currentSongIndex = MusicPlayer.getCurrentQueueIndex();
                if (currentSongIndex > 0) {
                    if (mLayoutManager.findLastVisibleItemPosition() < currentSongIndex + 1
                            || mLayoutManager.findFirstVisibleItemPosition() > currentSongIndex - 1) {
                        mLayoutManager.scrollToPositionWithOffset(currentSongIndex, 0);
                    }
                }
            }
        }
        updateEmptyView();
        updateQueueSizeText();
        updateShuffleIcon();
        updateRepeatIcon();

        if (miniPlayerView != null) {
            miniPlayerView.updateVisibility();
        }
    }

    private void openAddSongsScreen() {
        AddAudioBookActivity.start(context, null, QueueSource.PLAYING_QUEUE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade-out replaces the default exit animation. It follows super so it applies to the
        // finishing transition.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (miniPlayerView != null) {
            miniPlayerView.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        EventType type = event.getType();
        // Uses the same visibility check as refreshQueue but also accepts index 0.
        // SONG_LIST_CHANGED reloads without scrolling.
        if (type == EventType.FOCUS_CURRENT_SONG) {
            if (rvPlayingSongs != null) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
                if (mLayoutManager != null) {
                    int currentSongIndex = MusicPlayer.getCurrentQueueIndex();
                    if (currentSongIndex >= 0) {
                        if (mLayoutManager.findLastVisibleItemPosition() < currentSongIndex + 1
                                || mLayoutManager.findFirstVisibleItemPosition() > currentSongIndex - 1) {
                            mLayoutManager.scrollToPositionWithOffset(currentSongIndex, 0);
                        }
                    }
                }
            }
        } else if (type == EventType.SONG_LIST_CHANGED) {
            refreshQueue(false);
        }
    }

    @Override
    public void onQueueChanged() {
        refreshQueue(false);
    }

    @Override
    public void onPlayStateChanged() {
        refreshQueue(false);
    }

    @Override
    public void onMusicServiceConnected() {
        super.onMusicServiceConnected();
        refreshQueue(true);
        handler5.postDelayed(this::setupMiniPlayer, 250);
    }

    @Override
    public void onMusicServiceDisconnected() {
        super.onMusicServiceDisconnected();

        // Hides the mini player and removes it from the playback listeners, then reloads the
        // queue.
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
            removeListener(miniPlayerView);
        }

        refreshQueue(true);
    }

    @Override
    public void hideRestoreLoading() {
        super.hideRestoreLoading();
        refreshQueue(true);
    }

    @Override
    public void onRepeatModeChanged() {
        refreshQueue(false);
    }

    @Override
    public void onQueueChangedEmpty() {
        super.onQueueChangedEmpty();

        if (miniPlayerView != null) {
            miniPlayerView.setVisibility(View.GONE);
        }

        finish();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
        refreshQueue(false);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();

        if (playingQueueAdapter != null) {
            //update songs list of queue
            playingQueueAdapter.replaceSongs(MusicPlayer.getPlayingQueue());
            //update queue size text
            updateQueueSizeText();
        }

        if (miniPlayerView != null) {
            if (songs != null && !songs.isEmpty()) {
                miniPlayerView.setVisibility(View.VISIBLE);
            } else {
                miniPlayerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guarded so at most one mini player is built. Its queue button is hidden on this queue
     * screen, and addListener registers it for playback callbacks until onMusicServiceDisconnected
     * removes it.
     */
    private void setupMiniPlayer() {
        if (miniPlayerView == null && frPlayerControls != null) {
            miniPlayerView = new MiniPlayerView(context);
            miniPlayerView.enabled = true;
            frPlayerControls.addView(miniPlayerView);
            miniPlayerView.hideQueueButton();
            miniPlayerView.updateVisibility();
            addListener(miniPlayerView);
        }
    }

    @Override
    public void onSongMoreClick(View view, Song song, int position) {
        if (songOptionsPopup == null) {
            if (playlistManager == null) {
                playlistManager = new io.reactivex.disposables.CompositeDisposable();
            }
            songOptionsPopup = new SongMenu(ActivityPlayingQueue.this, playlistManager);
        }
        songOptionsPopup.showQueueMenu(song);
    }

    @Override
    public void onSongClick(Song item, int position) {
        MusicPlayer.playSongAt(position);
    }

    @Override
    public void onSongLongClick(Song item, int position) {
        SongCallbacks.onSongAction(this, item, position);
    }

    @Override
    public void onSongOrderChanged() {
        SongCallbacks.onSongAction(this);
    }

    @Override
    public void onSelectionChanged(int total) {

    }

    private void updateEmptyView() {
        if (llNoSong != null && rvPlayingSongs != null && songs != null) {
            if (songs.size() == 0) {
                llNoSong.setVisibility(View.VISIBLE);
                rvPlayingSongs.setVisibility(View.GONE);
            } else {
                if (!rvPlayingSongs.isShown()) {
                    rvPlayingSongs.setVisibility(View.VISIBLE);
                }
                llNoSong.setVisibility(View.GONE);
            }
        }
    }

    private void updateRepeatIcon() {
        if (btnRepeat != null) {
            btnRepeat.setImageResource(MusicPlayer.getRepeatIconRes());
        }
    }

    private void updateShuffleIcon() {
        if (btnShuffle != null) {
            btnShuffle.setImageResource(MusicPlayer.getShuffleIconRes());
        }
    }

    @OnClick(R.id.ib_shuffle)
    void onShuffleClick() {
        MusicPlayer.toggleShuffle();
        updateShuffleIcon();
    }

    @OnClick(R.id.bt_change_repeat_mode)
    void onRepeatClick() {
        MusicPlayer.cycleRepeatMode();
        updateRepeatIcon();
    }

    /**
     * When opened from the player, going back returns to it. Otherwise a new player screen is
     * started with FROM_QUEUE_ACT and this one finishes, so the queue does not stay beneath it.
     */
    public void returnToPlayer() {
        if (openedFromPlayer) {
            onBackPressed();
        } else {
            Intent returnPlayerActIntent = new Intent(context, ActivityPlayerNew.class);
            returnPlayerActIntent.putExtra("FROM_QUEUE_ACT", 1);
            context.startActivity(returnPlayerActIntent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (rvPlayingSongs != null) {
            rvPlayingSongs.stopScroll();
        }
    }

    /**
     * Offers to save the local songs list as a new playlist, sharing playlistManager with the song
     * menu.
     */
    void showSaveQueueDialog() {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog(this, playlistManager);
        newPlaylistDialog.createForSongs(songs, "pqa3");
    }
}
