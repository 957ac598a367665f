package com.obralix.music.ui.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.helper.MediaActionHelper;
import com.obralix.music.helper.SongMenuAction;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.ShortcutDataLoader;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.base.BaseLazyFragment;
import app.base.PlaybackActivity;
import app.event.Event;
import app.event.EventType;
import app.locale.LocaleItem;
import app.ui.home.LibraryPresenter;
import app.ui.home.MainPagerAdapter;
import app.ui.home.SetupThemeDialog;
import app.util.ScreenNavigator;
import callbacks.Callback;
import dialogs.ShortcutDialog;
import dialogs.VideoSuggestedDialog;
import dialogs.WidgetsDialog;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import rx.AndroidSchedulers;

/**
 * Base of the main screen. It builds the tab pager and its tab strip, shows the splash overlay and
 * then the first-run dialogs, hosts the mini player, stacks detail screens over the tabs and asks
 * for the exit on back. The subclass supplies its bound views through the getters below.
 */
public abstract class MainActivityBase extends PlaybackActivity {
    /**
     * Extra of the notification intents: true opens the player screen over the main screen.
     */
    public static final String openPlayingPlayerKey = "OPEN_PLAYING_PLAYER";
    /**
     * True from the main screen's creation until its splash ends.
     */
    public static boolean appLaunching = false;
    public static boolean isLargeScreen = false;

    /**
     * True while the consent flow runs; permission requests wait until it turns false.
     */
    public final MutableLiveData<Boolean> consentLiveData = new MutableLiveData<>(false);
    public AppBarLayout appBarLayout;
    /**
     * Set when the theme screen is opened from the setup dialog; the next resume goes on with the
     * video tip.
     */
    public boolean videoSuggestPending = false;
    /**
     * Set when a setting changes how the song lists look; the next page change tells the lists.
     */
    public boolean songListChanged = false;
    protected LibraryPresenter adController;
    protected MainPagerAdapter pagerAdapter;
    protected MiniPlayerView miniPlayerView;
    private SplashLottieFragment splashFragment;
    /**
     * Page to select after the tabs are reloaded, -1 for none.
     */
    private int pendingPage = -1;

    protected abstract int getLayoutResId();

    protected abstract ViewGroup getRootLayout();

    protected abstract ViewGroup getMiniPlayerContainer();

    protected abstract View getThemeRootView();

    protected abstract ViewPager getViewPager();

    protected abstract SmartTabLayout getTabLayout();

    protected abstract View getBannerView();

    public abstract void initViews();

    protected abstract void setupToolbar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLaunching = true;
        isLargeScreen = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        setContentView(getLayoutResId());
        initViews();
        appBarLayout = findViewById(R.id.app_bar);
        updateTheme(getThemeRootView());
        setupToolbar();
        setupPager();

        miniPlayerView = new MiniPlayerView(this);
        getMiniPlayerContainer().addView(miniPlayerView);
        addListener(miniPlayerView);

        EventBus.getDefault().register(this);
        SetupThemeDialog.incrementSetupCounter(this);
        if (savedInstanceState == null) {
            splashFragment = SplashLottieFragment.FACTORY.create();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, splashFragment)
                    .commitAllowingStateLoss();
        } else {
            appLaunching = false;
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateFragmentsVisibility);
        openPlayerIfAsked(getIntent());
        playShortcutIfAsked(getIntent());
        ShortcutHelper.getInstance().addAppShortcuts(this);
        onReady();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPlayerIfAsked(intent);
        playShortcutIfAsked(intent);
    }

    /**
     * A pinned shortcut (ShortcutHelper) opens the main screen with its item's type and id: the
     * item's songs play.
     */
    private void playShortcutIfAsked(Intent intent) {
        if (intent == null || !"com.obralix.music.shortcut.ACTION_SHORTCUT".equals(intent.getAction())) return;
        intent.setAction(null);
        int type = intent.getIntExtra("EXTRA_SHORTCUT_TYPE", -1);
        String id = intent.getStringExtra("EXTRA_ID");
        if (type == ShortcutHelper.ShortcutType.E_ALL_SONG.getCode()) {
            MusicPlayer.playAllSongs(this);
            return;
        }
        disposables.add(Single.fromCallable(() -> ShortcutDataLoader.findShortcutItem(this, type, id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> new MediaActionHelper(this).handleAction(item, SongMenuAction.PLAY), DebugLog::loge));
    }

    private void openPlayerIfAsked(Intent intent) {
        if (intent != null && intent.getBooleanExtra(openPlayingPlayerKey, false)) {
            intent.removeExtra(openPlayingPlayerKey);
            ScreenNavigator.openPlayer(this);
        }
    }

    /**
     * The remembered page opens when the setting is on; otherwise the first tab.
     */
    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.collectFragments();
        ViewPager viewPager = getViewPager();
        viewPager.setAdapter(pagerAdapter);
        getTabLayout().setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        int page = PreferenceHelper.isRememberTabPosition(this) ? PreferenceHelper.getCurrentTabPosition(this) : 0;
        if (page < 0 || page >= pagerAdapter.getCount()) {
            page = 0;
        }
        viewPager.setCurrentItem(page, false);
        viewPager.post(this::updateFragmentsVisibility);
    }

    private void onPageChanged(int position) {
        if (PreferenceHelper.isRememberTabPosition(this)) {
            PreferenceHelper.setCurrentTabPosition(this, position);
        }
        if (songListChanged) {
            songListChanged = false;
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }
        updateFragmentsVisibility();
    }

    public int getCurrentPage() {
        return getViewPager() != null ? getViewPager().getCurrentItem() : 0;
    }

    /**
     * Keeps the page shown now selected in the new tab list: its position among the new list's
     * enabled tabs is selected once the tabs reload (MAIN_TAB_CHANGE).
     */
    public void selectPageFromList(List<LocaleItem> tabs) {
        pendingPage = -1;
        if (pagerAdapter == null || pagerAdapter.getCount() == 0 || tabs == null) return;
        int kind = pagerAdapter.tabs.get(getCurrentPage()).kind % 30;
        int position = 0;
        for (LocaleItem item : tabs) {
            if (!item.isEnabled()) continue;
            if (item.kind % 30 == kind) {
                pendingPage = position;
                return;
            }
            position++;
        }
    }

    private void reloadTabs() {
        int page = pendingPage >= 0 ? pendingPage : getCurrentPage();
        pendingPage = -1;
        pagerAdapter.reloadTabs(this);
        pagerAdapter.notifyDataSetChanged();
        getTabLayout().setViewPager(getViewPager());
        getViewPager().setCurrentItem(page < pagerAdapter.getCount() ? page : 0, false);
        updateFragmentsVisibility();
    }

    private void selectPage(int position) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            getViewPager().setCurrentItem(position, true);
        }
    }

    public void goToSongPage() {
        selectPage(pagerAdapter.getSongsTabIndex());
    }

    public void goToVideoPage() {
        selectPage(pagerAdapter.getNowPlayingPosition());
    }

    /**
     * The first tab that is not the home tab.
     */
    public void goToDefaultPage() {
        selectPage(pagerAdapter.getHomeTabIndex() == 0 ? 1 : 0);
    }

    public void refreshSettingsFragment() {
        if (pagerAdapter != null) {
            pagerAdapter.collectFragments();
        }
    }

    /**
     * Only the page on screen counts as visible to the user, and none while a screen is stacked
     * over the tabs. A lazy page inflates its list when it becomes visible. The screen stacked last
     * covers the tabs and the screens stacked before it, and the main mini player where it lies over
     * it or brings its own; the theme background stays under it.
     */
    public void updateFragmentsVisibility() {
        if (pagerAdapter == null || pagerAdapter.getCount() == 0 || isActivityGone()) return;
        boolean covered = getSupportFragmentManager().getBackStackEntryCount() > 0;
        Fragment current = pagerAdapter.getItem(getCurrentPage());
        Fragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != current && fragment instanceof BaseLazyFragment && pagerAdapter.getItemPosition(fragment) >= 0) {
                ((BaseLazyFragment) fragment).setUserVisible(false);
            }
            int id = fragment.getId();
            if (covered && fragment.getView() != null && (id == android.R.id.content || id == R.id.fragment_main_container || id == R.id.fr_container)) {
                if (top != null) top.requireView().setVisibility(View.INVISIBLE);
                (top = fragment).requireView().setVisibility(View.VISIBLE);
            }
        }
        appBarLayout.setVisibility(covered ? View.GONE : View.VISIBLE);
        getViewPager().setVisibility(covered ? View.INVISIBLE : View.VISIBLE);
        getMiniPlayerContainer().setVisibility(covered && (top == null || top.getId() != R.id.fragment_main_container
                || top.requireView().findViewById(R.id.fr_mini_player_container) != null
                || top.requireView().findViewById(R.id.fr_player_controls) != null) ? View.GONE : View.VISIBLE);
        // The page may not be added yet: the flag is kept and its view inflates when created.
        if (current instanceof BaseLazyFragment) {
            ((BaseLazyFragment) current).setUserVisible(!covered);
        }
    }

    // region Screens stacked over the tabs

    public void openFragment(Fragment fragment) {
        addDetailFragment(fragment, true, true);
    }

    public void addMainFragment(Fragment fragment) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_main_container, false, true);
    }

    public void addFragmentContainer(Fragment fragment) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fr_container, false, true);
    }

    public void showFragment(Fragment fragment) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, android.R.id.content, false, true);
    }

    public void addDetailFragment(Fragment fragment, boolean animate, boolean addToBackStack) {
        if (animate) {
            FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_main_container, addToBackStack,
                    R.anim.slide_in_from_right, R.anim.fade_out);
        } else {
            FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_main_container, false, addToBackStack);
        }
    }

    public void replaceFragment(Fragment fragment, boolean animate, boolean addToBackStack) {
        if (animate) {
            FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.fragment_main_container, addToBackStack,
                    R.anim.slide_in_from_right, R.anim.fade_out);
        } else {
            FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.fragment_main_container, addToBackStack);
        }
    }

    /**
     * Closes the detail screen on top.
     */
    public void handleDetailBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * False when there are no fragments or the back stack is empty. Only simple class names are
     * compared, so two instances of the same class count as the same screen.
     */
    public boolean isDifferentTopFragment(BaseFragment fragment) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (UtilsLib.isEmptyList(fragments) || getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return false;
        }
        String topFragmentName = fragments.get(fragments.size() - 1).getClass().getSimpleName();
        return !TextUtils.equals(fragment.getClass().getSimpleName(), topFragmentName);
    }

    /**
     * True when a BaseFragment is stacked over the tabs.
     */
    public boolean isTopFragmentBase() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount() > 0 && FragmentUtils.getTopInStack(fm) instanceof BaseFragment;
    }

    // endregion

    public void registerFragment(Callback fragment) {
        addListener(fragment);
    }

    public void unregisterFragment(Callback fragment) {
        removeListener(fragment);
    }

    /**
     * Lifts the mini player by the bottom offset of a snackbar showing under it.
     */
    public void setBottomMargin(int bottomMargin) {
        ViewGroup container = getMiniPlayerContainer();
        if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin = bottomMargin;
            container.requestLayout();
        }
    }

    public boolean isShortcutAdded(ShortcutHelper.ShortcutType type) {
        for (ShortcutInfoCompat info : ShortcutManagerCompat.getShortcuts(this, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
            if (info.getId().startsWith(type.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the tab of the shortcut's kind is hidden, so its section is left out.
     */
    public boolean isShortcutTabHidden(ShortcutHelper.ShortcutType type) {
        switch (type) {
            case E_ALBUM:
                return pagerAdapter.isAlbumTabAbsent();
            case E_ARTIST:
                return pagerAdapter.isArtistTabAbsent();
            case E_PLAYLIST:
                return pagerAdapter.isPlaylistTabAbsent();
            case E_FOLDER:
                return pagerAdapter.isFolderTabAbsent();
            case E_GENRE:
                return pagerAdapter.isGenreTabAbsent();
            default:
                return pagerAdapter.isSongsTabAbsent();
        }
    }

    // region Splash and first-run dialogs

    /**
     * The splash ends: the first-run dialogs follow, each one's dismissal leading to the next,
     * and the last one to the permission check and the library scan.
     */
    public void onSplashFinished() {
        appLaunching = false;
        splashFragment = null;
        if (SetupThemeDialog.shouldShowSetupThemeDialog(this)) {
            new SetupThemeDialog().showSetupDialog(this);
        } else if (WidgetsDialog.shouldShowWidgetsDialog(this)) {
            new WidgetsDialog().createWidgetsDialog(this);
        } else if (ShortcutDialog.shouldShowShortcutDialog(this)) {
            new ShortcutDialog().createShortcutDialog(this);
        } else {
            showVideoSuggestIfNeeded();
        }
    }

    public void showVideoSuggestIfNeeded() {
        if (VideoSuggestedDialog.shouldShowVideoSuggestedDialog(this)) {
            new VideoSuggestedDialog().createVideoSuggestedDialog(this);
        } else {
            checkOverlayOrPerms();
        }
    }

    public void checkOverlayOrPerms() {
        if (adController != null) {
            adController.checkPermissionAndScan(this);
        }
    }

    public void openThemeManagement() {
        startActivity(new Intent(this, ThemeManagementActivity.class));
    }

    /**
     * Removes the splash at once, e.g. when the user comes back from an ad or the video player.
     */
    public void releaseAdAndSplash() {
        if (splashFragment != null) {
            splashFragment.dismiss();
            onSplashFinished();
        }
    }

    public void onReturnFromAd() {
        releaseAdAndSplash();
    }

    // endregion

    // region MainListView

    public boolean isReadyToScan() {
        return resumed && !appLaunching;
    }

    public void showPermissionRationale() {
        new MaterialDialog.Builder(this)
                .content(R.string.str_lbl_permission_storage_denied)
                .positiveText(R.string.str_lbl_grant)
                .onPositive((dialog, which) -> adController.requestStoragePermission())
                .negativeText(R.string.str_text_close)
                .show();
    }

    public void onPermissionGranted() {
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    public void onSongsRefreshed() {
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    public boolean isScanning() {
        return adController != null && adController.isScanning();
    }

    // endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkOverlayOrPerms();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {
        if (type == EventType.MAIN_TAB_CHANGE) {
            reloadTabs();
        } else if (type == EventType.CHANGE_THEME) {
            updateTheme(getThemeRootView());
        } else if (type == EventType.LANGUAGE_CHANGE) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoSuggestPending) {
            videoSuggestPending = false;
            showVideoSuggestIfNeeded();
        } else if (!appLaunching && adController != null) {
            adController.notifyNewAudio();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLargeScreen = newConfig.smallestScreenWidthDp >= 600;
    }

    /**
     * Back goes first to the screen stacked on top, which may use it, then closes that screen; on the
     * tabs it asks before exiting, unless the user chose never to be asked.
     */
    @Override
    public void onBackPressed() {
        Fragment top = FragmentUtils.getTopInStack(getSupportFragmentManager());
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (SharedPreference.getBoolean(this, ".EXIT_APP_PREF", false)) {
            finishWithMusicReset();
        } else {
            getRootLayout().setVisibility(View.GONE);
            ExitDialogView.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (miniPlayerView != null) {
            miniPlayerView.detach();
        }
        if (adController != null) {
            adController.detachView();
        }
        appLaunching = false;
        super.onDestroy();
    }
}
