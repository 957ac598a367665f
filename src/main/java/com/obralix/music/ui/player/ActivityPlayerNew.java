/*
 * Hosts the full-screen player: a three-page ViewPager (queue at 0, songs at 1, lyrics at 2) with
 * matching tab views, a toolbar whose constraints and backgrounds follow the stored PlayerTheme,
 * and a native ad container. onCreate binds views, runs any playback request carried by the
 * Intent, reads the theme, then builds the pager and selects a start page after a 50 ms delay. Tab
 * clicks and page swipes both clear every tab before selecting one, so one tab at a time shows as
 * selected. A CHANGE_PLAYER_THEME event from EventBus reapplies the theme at runtime. Vertical
 * moves of the ad container make the queue page recompute its margin.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.WriteSettingsHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.player.player_theme_manager.PlayerThemeManagerActivity;
import com.utility.DebugLog;

import app.ads.FullScreenAdHelper;
import app.base.LazyView;
import app.base.PlaybackActivity;
import app.event.EventType;
import app.listitem.CountedTextItem;
import app.songlist.SongMenu;
import app.util.FeatureGate;
import app.util.SongUtils;
import ads.FirebaseEventTracker;
import adsmanager.AdManager;
import billing.PremiumManager;
import callbacks.Callback;
import playlistdialog.AddToPlaylistPresenter;
import adapter.SearchType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class ActivityPlayerNew extends PlaybackActivity implements LazyView {

    @BindView(R.id.layout_toolbar)
    ConstraintLayout layoutToolbar;
    @BindView(R.id.tab_queue)
    TextView tabQueue;
    @BindView(R.id.tab_song)
    TextView tabSong;
    @BindView(R.id.tab_lyrics)
    TextView tabLyrics;
    @BindView(R.id.tabLayout)
    ViewGroup tabLayout;
    @BindView(R.id.btn_close)
    AppCompatImageView btnClose;
    @BindView(R.id.btn_more)
    AppCompatImageView btnMore;
    @BindView(R.id.pager_player)
    ViewPager pagerPlayer;
    @BindView(R.id.container)
    ViewGroup mainContainer;
    @BindView(R.id.iv_main_bg)
    ImageView ivBg;
    @BindView(R.id.native_ads_container)
    ViewGroup nativeAdsContainer;
    @BindView(R.id.progress_bar)
    ProgressBar mLoading;
    @BindView(R.id.iv_check_lyric)
    ImageView ivCheckLyric;

    /**
     * Views in queue, song, lyrics order, so an index into this list equals the pager page it
     * stands for.
     */
    @BindViews({R.id.tab_queue, R.id.tab_song, R.id.tab_lyrics})
    List<View> tabs;

    private Context context;
    public boolean hasPendingUpdate;
    private WriteSettingsHelper activityResultHelper;
    private SearchType pagerAdapter;
    private PlayerTheme playerTheme;
    /**
     * Bound to the main looper; every delayed or posted UI step goes through it so onDestroy can
     * cancel them all at once.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only after the service connects, so listeners added later in addListener still receive
     * the connected callback.
     */
    boolean serviceConnected = false;

    /**
     * Reacts to vertical shifts of the ad container only: oldTop 400 to top 300 is a 100 px move
     * and refreshes the queue margin, while a 30 px move is ignored.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // refresh the queue once the ads container has moved noticeably
            if (Math.abs(oldTop - top) > 50) {
                refreshQueueFragment();
            }
        }
    };

    /**
     * THEME_3 gets dedicated drawables for the tab strip and both buttons; every other theme falls
     * back to the platform borderless ripple.
     */
    private void applyThemeBackgrounds() {
        if (playerTheme == PlayerTheme.THEME_3) {
            tabLayout.setBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.bg_player_playing_tab_layout));
            btnClose.setBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.bg_player_playing_button));
            btnMore.setBackground(ContextCompat.getDrawable(getActivityContext(), R.drawable.bg_player_playing_button));
        } else {
            // Resolves the theme attribute to a resource id, which is then shared by all three
            // views.
            TypedValue outValue = new TypedValue();
            getActivityContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            tabLayout.setBackgroundResource(outValue.resourceId);
            btnClose.setBackgroundResource(outValue.resourceId);
            btnMore.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * The given position is selected on its tab immediately, but the pager itself moves only later
     * in restorePagerPosition, once the adapter is attached.
     */
    private void setupViewPager(int position) {
        tabs.get(position).setSelected(true);
        for (View t : tabs) {
            // Every tab shares one handler that picks the page from the clicked view's id.
            t.setOnClickListener(this::onTabClicked);
        }
        pagerAdapter = new SearchType(getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);
        pagerPlayer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets all tabs, then marks only the tab at the selected index and moves the
                // marquee to it.
                deselectAllTabs();
                updateTabEllipsize(position);
                tabs.get(position).setSelected(true);
                if (pagerAdapter != null && pagerAdapter.getSongFragment() != null) {
                    // The song fragment is told whether lyrics is showing: true only on page 2.
                    pagerAdapter.getSongFragment().setLyricsPageSelected(position == 2);
                }
                // Going back to the queue page recomputes its margin and schedules a scroll to the
                // playing entry.
                if (position == 0 && pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
                    pagerAdapter.getQueueFragment().updatePlayerMargin();
                    pagerAdapter.getQueueFragment().scheduleScrollToCurrent();
                }
                if (position == 2) {
                    FirebaseEventTracker.logExtraValueEvent("playing_player_screen", "focus_tab_lyrics");
                } else if (position == 0) {
                    FirebaseEventTracker.logExtraValueEvent("playing_player_screen", "focus_tab_queue");
                } else if (position == 1) {
                    FirebaseEventTracker.logExtraValueEvent("playing_player_screen", "focus_tab_songs");
                }
            }
        });

        // Deferred by 50 ms and run on the main handler; onDestroy removes it if the activity dies
        // first.
        uiHandler.postDelayed(() -> restorePagerPosition(position), 50);
    }

    private void selectSongsPage() {
        if (pagerPlayer != null) {
            pagerPlayer.setCurrentItem(1);
        }
    }
    private void selectQueuePage() {
        if (pagerPlayer != null) {
            pagerPlayer.setCurrentItem(0);
        }
    }

    /**
     * Page counts are checked against the pager's current child count, so a tab whose page view is
     * not yet created does not move the pager, though the tab still shows as selected.
     */
    private void onTabClicked(View tab) {
        deselectAllTabs();
        tab.setSelected(true);
        if (tab.getId() == R.id.tab_lyrics && pagerPlayer.getChildCount() > 2) {
            pagerPlayer.setCurrentItem(2);
        } else if (tab.getId() == R.id.tab_song && pagerPlayer.getChildCount() > 1) {
            pagerPlayer.setCurrentItem(1);
        } else if (tab.getId() == R.id.tab_queue && pagerPlayer.getChildCount() > 0) {
            pagerPlayer.setCurrentItem(0);
        }
    }

    /**
     * Returns silently if views were cleared or the adapter is missing, which can happen if the
     * delayed post outlives the bindings.
     */
    private void restorePagerPosition(int startPosition) {
        if (pagerAdapter == null || pagerPlayer == null || mLoading == null) {
            return;
        }
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate fragments.
        pagerPlayer.setOffscreenPageLimit(3);
        pagerPlayer.setCurrentItem(startPosition, false);
        // The progress bar stays visible until this first page jump, hiding the pager setup.
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Codes 102 and 100 match the items built locally in onButtonMoreClicked; 15, 16 and 17 open
     * the theme manager, the volume and speed dialog and the sleep timer; any other code does
     * nothing here.
     */
    private void onMoreMenuAction(int action) {
        if (action == 102) {
            SongUtils.openEqualizer(getActivityContext());
        } else if (action == 100) {
            ActivityShapeOfImage.launch(this);
        } else if (action == 15) {
            openThemeManager();
        } else if (action == 16) {
            VolumeAndSpeedDialog.show(this);
        } else if (action == 17) {
            SongUtils.showSleepTimer(this);
        }
    }

    private void registerLayoutListener() {
        if (nativeAdsContainer != null) {
            nativeAdsContainer.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void unregisterLayoutListener() {
        if (nativeAdsContainer != null) {
            nativeAdsContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    private void deselectAllTabs() {
        for (View t : tabs) {
            t.setSelected(false);
        }
    }

    /**
     * For position 1, the song tab scrolls as a marquee while the queue and lyrics tabs are cut
     * with an ending ellipsis; any position other than 0 or 1 is treated as lyrics.
     */
    private void updateTabEllipsize(int position) {
        if (position == 0) {
            setMarqueeTab(tabQueue);
            tabSong.setEllipsize(TextUtils.TruncateAt.END);
            tabLyrics.setEllipsize(TextUtils.TruncateAt.END);
        } else if (position == 1) {
            tabQueue.setEllipsize(TextUtils.TruncateAt.END);
            setMarqueeTab(tabSong);
            tabLyrics.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            tabQueue.setEllipsize(TextUtils.TruncateAt.END);
            tabSong.setEllipsize(TextUtils.TruncateAt.END);
            setMarqueeTab(tabLyrics);
        }
    }

    /**
     * A marquee runs only on a single-line TextView; a repeat limit of -1 keeps it scrolling
     * without end.
     */
    private void setMarqueeTab(TextView tabActive) {
        tabActive.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tabActive.setSingleLine(true);
        tabActive.setMarqueeRepeatLimit(-1);
    }

    /**
     * Requires mainContainer to be a ConstraintLayout because of the casts. THEME_3 pins the pager
     * top to the container top so it runs under the toolbar; other themes start it below the
     * toolbar.
     */
    private void applyToolbarConstraints() {
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) mainContainer);
        if (playerTheme == PlayerTheme.THEME_3) {
            set.connect(pagerPlayer.getId(), ConstraintSet.TOP, mainContainer.getId(), ConstraintSet.TOP);
        } else {
            set.connect(pagerPlayer.getId(), ConstraintSet.TOP, layoutToolbar.getId(), ConstraintSet.BOTTOM);
        }
        set.applyTo((ConstraintLayout) mainContainer);
    }

    private void handleIntentActions() {
        Intent intent = getIntent();
        if (intent == null) return;

        // If both flags are set, only the continue-play happens; shuffle-all runs only without the
        // continue flag. This needs context, so onCreate assigns it first.
        if (intent.getBooleanExtra("EXTRA_CONTINUE_PLAY_SONG", false)) {
            MusicPlayer.startPlayback();
        } else if (intent.getBooleanExtra("EXTRA_SHUFFLE_ALL_AND_PLAY_SONG", false)) {
            MusicPlayer.playAllSongs(context);
        }
    }

    /**
     * Only the queue fragment's margin is refreshed; nothing happens before the pager adapter
     * exists.
     */
    private void refreshQueueFragment() {
        if (pagerPlayer != null && pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
            pagerAdapter.getQueueFragment().updatePlayerMargin();
        }
    }

    /**
     * Acts only while the songs page (index 1) is current.
     */
    public void scrollToCurrentSong() {
        if (pagerAdapter != null && pagerPlayer != null &&
                pagerAdapter.getSongFragment() != null &&
                pagerPlayer.getCurrentItem() == 1) {
            pagerAdapter.getSongFragment().scrollToCurrentSong();
        }
    }

    /**
     * Posted rather than run directly, so the page change happens after any pending layout work on
     * the main thread.
     */
    public void goToSongsPage() {
        if (pagerPlayer != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            uiHandler.post(this::selectSongsPage);
        }
    }

    public void goToQueuePage() {
        if (pagerPlayer != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            uiHandler.post(this::selectQueuePage);
        }
    }

    /**
     * Reports 0 when the feature gate is off, so callers skip reserving space for the ad
     * container.
     */
    public int getNativeAdsHeight() {
        if (nativeAdsContainer != null && FeatureGate.isFeatureAvailable(this)) {
            return nativeAdsContainer.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 once bindings are cleared, instead of failing.
     */
    public int getToolbarHeight() {
        return layoutToolbar == null ? 0 : layoutToolbar.getHeight();
    }

    public void onPlaybackReset() {

    }

    public void openThemeManager() {
        Intent intent = new Intent(this, PlayerThemeManagerActivity.class);
        startActivity(intent);
    }

    public void setLyricCheckVisible(boolean isVisible) {
        if (ivCheckLyric != null) ivCheckLyric.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void onPageHidden() {
    }

    public void onPageShown() {
    }

    /**
     * Relies on context being this activity, which must be a BaseActivity for the cast to succeed;
     * the presenter is tied to the inherited disposables.
     */
    public void addToPlaylist(View view) {
        new AddToPlaylistPresenter((BaseActivity) context, disposables).showForSongs(MusicPlayer.getCurrentSong());
    }

    @Override
    public void finish() {
        // Runs the ad helper before the activity starts finishing.
        FullScreenAdHelper.showAdsOnStart(this);
        super.finish();
    }

    /**
     * A listener added after the service is already connected is told so on the next main-loop
     * pass instead of waiting for a reconnect.
     */
    @Override
    public void addListener(Callback callback) {
        super.addListener(callback);
        if (serviceConnected && callback != null) uiHandler.post(callback::onMusicServiceConnected);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is forwarded to the write-settings helper; other codes stop at the
        // superclass.
        if (requestCode == 10) {
            if (activityResultHelper != null) {
                activityResultHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing() && isDestroyed()) return;
        super.onBackPressed();
    }

    @OnClick(R.id.btn_close)
    public void onButtonCloseClicked() {
        finish();
    }

    /**
     * On the queue page the queue fragment shows its own menu; elsewhere a menu is built from the
     * current theme. Example, THEME_4 on API 23+: theme, blacklist, cover, add to playlist, sleep
     * timer, speed, equalizer, ringtone, shape of image, delete. THEME_3 drops add to playlist,
     * sleep timer and shape of image.
     */
    @OnClick(R.id.btn_more)
    public void onButtonMoreClicked(View v) {
        if (pagerPlayer.getCurrentItem() == 0) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                pagerAdapter.getQueueFragment().showMoreMenu();
            }
            return; // handle in fragment
        }
        SongMenu menu = new SongMenu(this, disposables);
        List<CountedTextItem> items = new ArrayList<>();
        if (playerTheme == PlayerTheme.THEME_2) {
            items.add(menu.createBlacklistItem(context));
            items.add(menu.createCoverItem(context));
            // The speed item is offered only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(menu.createSpeedItem(context));
            }
        } else if (playerTheme == PlayerTheme.THEME_3 || playerTheme == PlayerTheme.THEME_4 || playerTheme == PlayerTheme.THEME_5) {
            items.add(menu.createThemeItem(context));
            items.add(menu.createBlacklistItem(context));
            items.add(menu.createCoverItem(context));
            if (playerTheme != PlayerTheme.THEME_3) {
                items.add(menu.createAddToPlaylistItem(context));
                items.add(menu.createSleepTimerItem(context));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(menu.createSpeedItem(context));
            }
            items.add(CountedTextItem.create(102,
                    getString(R.string.str_equalizer_menu),            // title
                    R.drawable._ic_player_equalizer   // icon
            ));
        } else {
            items.add(menu.createThemeItem(context));
            items.add(menu.createBlacklistItem(context));
            items.add(menu.createCoverItem(context));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(menu.createSpeedItem(context));
            }
        }
        // Ringtone and delete are added for every theme; shape of image is added for every theme
        // except THEME_3.
        items.add(menu.createRingtoneItem(context));
        if (playerTheme != PlayerTheme.THEME_3) {
            items.add(CountedTextItem.create(100,
                    getString(R.string.str_shape_of_img_txt),
                    R.drawable._ic_player_shape_of_image));
        }
        items.add(menu.createDeleteItem(context));
        Song item = MusicPlayer.getCurrentSong();
        // Chosen items report their action codes back through onMoreMenuAction.
        menu.setActionListener(this::onMoreMenuAction);
        menu.showMenu(item, items);
    }

    /**
     * Order matters: context is set before handleIntentActions uses it, views are bound before any
     * field is touched, and playerTheme is read before the constraint and background steps that
     * branch on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a second registration of the same subscriber is avoided.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        setContentView(R.layout.activity_player_new);
        context = this;
        ButterKnife.bind(this);
        handleIntentActions();
        updateTheme(mainContainer);
        if (FeatureGate.isFeatureAvailable(this)) {
            registerLayoutListener();
        }
        activityResultHelper = new WriteSettingsHelper(context);
        // For non-premium users PlayerTheme.DEFAULT is stored before playerTheme is read.
        if (!PremiumManager.Companion.getInstance(getActivityContext()).isPremium()) {
            PreferenceHelper.setPlayerTheme(context, PlayerTheme.DEFAULT);
        }
        playerTheme = PreferenceHelper.getShapeOrTheme(this);
        applyToolbarConstraints();
        // Keeps the toolbar drawn above the pager, which THEME_3 lets extend under it.
        layoutToolbar.bringToFront();
        applyThemeBackgrounds();
        // Start page priority: saved "position", then EXTRA_QUEUE_PAGE_KEY from the Intent, then 1
        // (songs). An Intent with that key set to 0 opens the queue page.
        if (savedInstanceState != null) {
            setupViewPager(savedInstanceState.getInt("position", 1));
        } else if (getIntent().getExtras() != null) {
            setupViewPager(getIntent().getExtras().getInt("EXTRA_QUEUE_PAGE_KEY", 1));
        } else {
            setupViewPager(1);
        }
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "playing_player_screen");
        tabQueue.setMaxLines(1);
        tabSong.setMaxLines(1);
        tabLyrics.setMaxLines(1);
    }

    /**
     * Clearing the handler cancels the delayed restorePagerPosition and pending page switches; the
     * EventBus subscription ends here, matching its registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterLayoutListener();
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        nativeAdsContainer = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        // Rereads the theme and reapplies backgrounds and constraints, then asks the adapter to
        // refresh its pages.
        if (EventType.CHANGE_PLAYER_THEME == event) {
            playerTheme = PreferenceHelper.getShapeOrTheme(getActivityContext());
            applyThemeBackgrounds();
            applyToolbarConstraints();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // hide the bottom banner when a lyrics page was restored
        List<Fragment> tempFragments = getSupportFragmentManager().getFragments();
        // Stops at the first LyricsFragment found; one match is enough to hide the banner.
        for (Fragment fragment : tempFragments) {
            if (fragment instanceof LyricsFragment) {
                View bottomBar = findViewById(R.id.ll_banner_bottom);
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener registration and the native ad load both run on each resume, but only while the
        // feature gate is on.
        if (FeatureGate.isFeatureAvailable(this)) {
            registerLayoutListener();
            AdManager.getInstance().showNativeAd(nativeAdsContainer);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "position", the same key onCreate reads to restore the page.
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onMusicServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onMusicServiceDisconnected();
    }

    @Override
    public void onMusicServiceConnected() {
        DebugLog.logd("onServiceConnected");
        super.onMusicServiceConnected();
        // Set after the superclass has handled the connection, so addListener only replays it once
        // the service is ready.
        serviceConnected = true;
    }
}
