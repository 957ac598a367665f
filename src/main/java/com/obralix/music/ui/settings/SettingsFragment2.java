/*
 * Settings screen: ButterKnife binds the layout in onViewInflated, then the headset and audio sub
 * views and the upgrade button are set up. Each settings row click logs an analytics event and
 * then opens a screen, a dialog or an external action. Visibility changes from the host are posted
 * to a main-thread handler and applied later: they show the top banner when eligible, scroll to
 * the top once, and refresh the audio sub view's battery item. Permission and activity results
 * come back through two launchers registered at construction. onDestroyView drops queued handler
 * work, then releases the bindings and language dialogs.
 */
package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.base.BaseLazyFragment;
import app.locale.TestConfigFragment;
import app.language.LanguageSelector;
import app.navigation.MainActivityProvider;
import app.util.AppShareHelper;
import app.util.ColorUtils;
import app.util.FeatureGate;
import app.util.ScreenNavigator;
import app.util.SongUtils;
import adsconfig.FeatureFlags;
import adsmanager.AdManager;
import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;
import billing.PremiumManager;
import faq.FaqFragment;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.add.AddShortcutFragment;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;
import com.obralix.music.ui.settings.subView.AudioSettingSubView;
import com.obralix.music.ui.settings.subView.HeadsetSettingSubView;
import com.obralix.music.ui.settings.widget.SettingWidgetsFragment;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.obralix.music.ui.trash.ActivityTrash;
import com.obralix.music.ui.upgrade.UpgradePremiumFragment;
import com.utility.UtilsLib;

import java.util.Map;

public class SettingsFragment2 extends BaseLazyFragment {

    @BindView(R.id.ll_faqs)
    ViewGroup llFaqs;
    @BindView(R.id.ll_settings_gift)
    ViewGroup llPromotionAds;
    @BindView(R.id.ll_settings_get_pro_version)
    ViewGroup llGetProVersion;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.ll_setting_remote_config)
    ViewGroup llSettingRemoteConfig;
    @BindView(R.id.card_view_video_feature)
    ViewGroup containerVideoFeature;
    @BindView(R.id.container_headset)
    HeadsetSettingSubView containerHeadSet;
    @BindView(R.id.container_audio)
    AudioSettingSubView containerAudio;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.root_scroll_view)
    NestedScrollView rootScrollView;

    /**
     * Main-looper handler for posted visibility changes; onDestroyView removes everything still
     * queued on it, so a change posted just before the view is destroyed never runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays true until the first visible pass that finds the scroll view bound, so the reset to
     * the top happens once per fragment instance, not on every return to this tab.
     */
    private boolean pendingScrollTop = true;

    private Unbinder unbinder;
    /**
     * Captured in onCreate, so it is null before that; most click handlers and showTopAdIfEligible
     * use it instead of calling getContext.
     */
    private Context context;

    /**
     * AndroidX requires registerForActivityResult to be called before the fragment is created,
     * which is why both launchers are set up as field initializers.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionsResult
    );

    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onActivityResultReceived
    );

    // ===================================================================
    // PUBLIC FACTORY
    // ===================================================================

    public static SettingsFragment2 newInstance() {
        Bundle args = new Bundle();
        SettingsFragment2 fragment = new SettingsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    // ===================================================================
    // LIFECYCLE
    // ===================================================================

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings2;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        // Binding must come before onViewCreatedSetup, because setupViews dereferences the bound
        // views; the unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        onViewCreatedSetup(view, savedInstanceState);
        // If the fragment was already visible when its view was inflated, the promotion view is
        // bound here instead of waiting for the next onResume.
        if (userVisible) {
            onViewBound(llPromotionAds);
        }
    }

    public void onViewCreatedSetup(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // The remote-config row is made visible and clickable only when FeatureFlags.enabled is
        // set; otherwise it keeps whatever visibility the layout gives it.
        if (FeatureFlags.enabled) {
            llSettingRemoteConfig.setVisibility(View.VISIBLE);
            llSettingRemoteConfig.setOnClickListener(this::openRemoteConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued callbacks are dropped before unbinding, so a posted visibility change cannot run
        // against views that unbind is about to null.
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
        // languageDialog is only created on the first language click, so it is still null if the
        // user never opened it.
        if (languageDialog != null) {
            languageDialog.releaseDialogs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The promotion view is bound again on every resume while the fragment is visible.
        if (userVisible) {
            onViewBound(llPromotionAds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // ===================================================================
    // VISIBILITY HANDLING
    // ===================================================================

    @Override
    public void setUserVisible(boolean visible) {
        // Posting defers the whole change to a later main-loop pass, even when the caller is
        // already on the main thread, so the base flag and the work below run after the caller
        // returns.
        handler.post(() -> onVisibilityChangedDelayed(visible));
    }

    /**
     * Applies a visibility change: shows the top ad when eligible, scrolls to the top
     * on the first visible pass and refreshes the audio sub view.
     */
    private void onVisibilityChangedDelayed(boolean visible) {
        // The base flag is set first because showTopAdIfEligible reads userVisible.
        super.setUserVisible(visible);
        if (visible) {
            showTopAdIfEligible();
            // Scroll to top only once per instance
            if (pendingScrollTop) {
                // If the scroll view is not bound yet, the flag stays true and the scroll is
                // retried on the next visible pass; the scroll itself is posted to the view so it
                // runs on a later main-loop pass.
                if (rootScrollView != null) {
                    pendingScrollTop = false;
                    rootScrollView.post(this::scrollToTop);
                }
            }
        }
        // This refresh runs on both show and hide, unlike the ad and scroll steps above.
        if (containerAudio != null) {
            containerAudio.refreshBatteryItemVisibility();
        }
    }

    private void scrollToTop() {
        // Checked again because the posted call can run after the views were unbound.
        if (rootScrollView != null) {
            rootScrollView.scrollTo(0, 0);
        }
    }

    /**
     * Shows the top banner ad once the view is inflated and visible, if the feature
     * is available and enabled in the remote config.
     */
    private void showTopAdIfEligible() {
        // inflated and userVisible come from the base class, and all three conditions plus the
        // remote flag must hold; for example, a visible, inflated fragment whose feature gate says
        // unavailable returns here and no banner is requested.
        if (!inflated || !userVisible || !FeatureGate.isFeatureAvailable(context)) {
            return;
        }
        boolean isFeatureEnabled = RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled();
        if (isFeatureEnabled) {
            AdManager.getInstance().showTopBanner(frAdTopContainer);
        }
    }

    // ===================================================================
    // INIT
    // ===================================================================

    private void setupViews() {
        ((MainActivityBase) getBaseActivity2()).refreshSettingsFragment();
        tvSettingsVersion.setText("12.8");

        // Both sub views are handed this fragment and must already be bound, which holds because
        // setupViews runs only after ButterKnife.bind.
        containerHeadSet.setFragment(this);
        containerAudio.setFragment(this);
        // Sets the initial state of the upgrade and promotion rows as soon as the views exist.
        updateProButtonVisibility();
    }

    /**
     * Enables the headset option once all requested permissions are granted.
     *
     * @param permissions
     */
    private void onPermissionsResult(Map<String, Boolean> permissions) {
        // Any denied entry returns at once without touching the headset option; for example, {A:
        // true, B: false} stops at B. An empty map has no denials, so it counts as all granted.
        for (Boolean permission : permissions.values()) {
            if (!permission) {
                return;
            }
        }
        // Null when the result arrives after the views were unbound.
        if (containerHeadSet != null) {
            containerHeadSet.setViaBluetooth(true);
        }
    }

    /**
     * The result itself is not inspected; every return schedules a refresh after 1000 ms. This
     * post uses its own handler, so onDestroyView does not remove it, and the runnable's null
     * check covers a run after the view is gone.
     */
    private void onActivityResultReceived(ActivityResult result) {
        // Refresh the audio settings after a short delay
        new Handler().postDelayed(new RefreshAudioRunnable(this), 1000L);
    }

    // ===================================================================
    // CLICK: SERVICE / BEHAVIOR / GENERAL
    // ===================================================================

    private LanguageSelector languageDialog;

    @OnClick(R.id.tv_sleep_timer)
    public void onSleepTimer() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_sleep_timer");
        SongUtils.showSleepTimer(getBaseActivity2());
    }

    @OnClick(R.id.tv_drive_mode)
    void onDriveModeSetting() {
        // A refused tap returns before the queue check, so no toast is shown and no event is
        // logged.
        if (!SongUtils.canTriggerClick()) {
            return;
        }

        // An empty queue only shows a toast; no event is logged and no drive-mode screen opens.
        if (MusicPlayer.getPlayingQueue().size() == 0) {
            Toast.makeText(getContext(), getString(R.string.str_play_queue_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_drive_mode");
        // Uses the context stored in onCreate; if the host is not a MainActivityBase, the event is
        // still logged but nothing opens.
        if (context instanceof MainActivityBase) {
            ((MainActivityBase) context).addMainFragment(
                    PlayingPlayerFragmentNew.newDriveModeInstance(true)
            );
        }
    }

    @OnClick(R.id.tv_select_folder)
    void onExcludeSongs() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_exclude_folders");
        ScreenNavigator.openBlacklist(context);
    }

    @OnClick(R.id.tv_widget_settings)
    void onWidgetSetting() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_widget");
        if (context instanceof MainActivityBase) {
            ((MainActivityBase) context).addMainFragment(SettingWidgetsFragment.newInstance());
        }
    }

    @OnClick(R.id.tv_change_language)
    void onChangeLanguage() {
        // One LanguageSelector is created lazily and reused across clicks until onDestroyView
        // releases its dialogs.
        if (languageDialog == null) {
            languageDialog = new LanguageSelector(context, null);
        }
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_language");
        languageDialog.checkCountryAndPrompt(MainActivityProvider.INSTANCE.getActivityClass());
    }

    @OnClick(R.id.tv_change_theme)
    void onChangeThemes() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_change_theme");
        Intent intent = new Intent(context, ThemeManagementActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.fr_audio_effect)
    public void onClickEffect() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_effect");
        SongUtils.openEqualizer(context);
    }

    @OnClick(R.id.tv_trash)
    void onManageTrash() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_manage_trash");
        Intent intent = new Intent(context, ActivityTrash.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_backup)
    void onBackupSetting() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_backup");
    }

    @OnClick(R.id.ll_faqs)
    void onFaqs() {
        // Unlike the other rows, the FAQ click logs no event and adds its fragment through the
        // parent fragment manager over android.R.id.content.
        FragmentUtils.add(getParentFragmentManager(), FaqFragment.newInstance(), android.R.id.content, false, true);
    }

    @OnClick(R.id.tv_feedback)
    void onFeedback() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_feedback");
        AppShareHelper.sendFeedbackEmail(getBaseActivity2());
    }

    @OnClick(R.id.tv_add_shortcut)
    void onOpenShortcut() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_add_shortcut");
        if (context instanceof MainActivityBase) {
            ((MainActivityBase) context).addMainFragment(AddShortcutFragment.newInstance());
        }
    }

    @OnClick(R.id.tv_audio)
    void onOpenVideoTab() {
        // Checks getActivity instead of the stored context and logs no event.
        if (getActivity() instanceof MainActivityBase) {
            ((MainActivityBase) getActivity()).goToVideoPage();
        }
    }

    private void openRemoteConfig(View view) {
        TestConfigFragment testConfigFragment = new TestConfigFragment();
        // Reachable only through the listener that onViewCreatedSetup sets when
        // FeatureFlags.enabled is on.
        FragmentUtils.add(getBaseActivity2().getSupportFragmentManager(), testConfigFragment, android.R.id.content, false, true);
    }


    // ===================================================================
    // CLICK: APP & PROMOTION
    // ===================================================================

    @OnClick({R.id.ll_settings_gift})
    void onOpenGift() {
    }

    @OnClick(R.id.tv_more_apps)
    void onMoreApps() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_more_apps");
        // Hands the base fragment's disposables collection to the loader.
        AppShareHelper.loadMoreApps(context, disposables);
    }

    @OnClick(R.id.tv_rate_us)
    void onRateUs() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_rate_us");
        AppShareHelper.openRateApp(context);
    }

    @OnClick(R.id.tv_shared)
    void onShareApp() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_share");
        AppShareHelper.shareApp(context);
    }

    @OnClick(R.id.tv_settings_privacy_police)
    void openPrivacyPolicy() {
        SongUtils.openUrl(getContext(), "https://music-player.example/privacy-policy");
    }

    @OnClick(R.id.tv_settings_term_of_service)
    void openTermsOfService() {
        SongUtils.openUrl(getContext(), "https://music-player.example/term-of-service");
    }

    @OnClick({R.id.ll_settings_get_pro_version})
    void onGetProVersion() {
        // Both upgrade events are logged only when the host is a MainActivityBase, so a click from
        // any other host records nothing.
        if (context instanceof MainActivityBase) {
            FirebaseEventTracker.logExtraValueEvent("upgrade_premium", "setting");
            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_upgrade_premium");
            ((MainActivityBase) context).addFragmentContainer(UpgradePremiumFragment.newInstance());
        }
    }

    // ===================================================================
    // PUBLIC VIEW HELPERS
    // ===================================================================

    private void applyProButtonBackground() {
        // Runs as a post from updateProButtonVisibility, after layout, so getWidth and getHeight
        // give the laid-out size instead of 0; the null check covers an unbind in between.
        if (llGetProVersion == null) return;

        int colorFrom = SongUtils.getContextThemeData(context, R.attr.home_accent_color);
        GradientDrawable btnBgOut = ColorUtils.createGradientDrawable(colorFrom, GradientDrawable.Orientation.BL_TR, 1.0f, 0.4f, 0.1f);
        btnBgOut.setSize(llGetProVersion.getWidth(), llGetProVersion.getHeight());
        // The 8 dp corner radius is converted to pixels for the device's density.
        btnBgOut.setCornerRadius(UtilsLib.convertDPtoPixel(context, 8));
        llGetProVersion.setBackground(btnBgOut);
    }

    /** Shows or hides the "Get Pro" button based on current premium status and FeatureFlags. */
    public void updateProButtonVisibility() {
        if (llGetProVersion == null) return;
        // Both rows are hidden first, so the promotion view always ends up gone here and only the
        // Pro button can be shown again below.
        llPromotionAds.setVisibility(View.GONE);
        llGetProVersion.setVisibility(View.GONE);
        // Worked cases: a premium user with the flag off keeps the button hidden; a non-premium
        // user sees it; with the flag on it is shown even to a premium user.
        if (!PremiumManager.getInstance(context).isPremium() || FeatureFlags.enabled) {
            llGetProVersion.setVisibility(View.VISIBLE);
            llGetProVersion.post(this::applyProButtonBackground);
        }
    }

    /** Shows or hides the video feature card. */
    public void setVideoFeatureVisible(boolean visible) {
        if (containerVideoFeature != null) {
            containerVideoFeature.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Hides the promotion view when the flag is set; otherwise binds it while visible. */
    @Override
    protected void onAdsVisibilityChanged(boolean isVisible) {
        super.onAdsVisibilityChanged(isVisible);
        // When isVisible is true and the view is bound, the promotion view is hidden; when
        // isVisible is false and the fragment is visible, it is bound again through onViewBound.
        if (llPromotionAds != null && isVisible) {
            llPromotionAds.setVisibility(View.GONE);
        } else if (userVisible) {
            onViewBound(llPromotionAds);
        }
    }
}
