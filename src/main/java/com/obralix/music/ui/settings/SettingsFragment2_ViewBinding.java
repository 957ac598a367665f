/*
 * Binds the settings screen's layout to a SettingsFragment2 instance with ButterKnife helpers. The
 * constructor finds each required view in the inflated source view and stores some of them in the
 * fragment's fields. It also attaches debounced click listeners that forward taps to the
 * fragment's handler methods. Every clickable view is also kept in a private field here so that
 * unbind can later detach its listener. The constructor runs once per binding; unbind clears the
 * fragment's fields, removes the listeners, then hands over to the base binding, and it may be
 * called only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.settings.subView.AudioSettingSubView;
import com.obralix.music.ui.settings.subView.HeadsetSettingSubView;

public class SettingsFragment2_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment being bound. It is set in the constructor and nulled by unbind, which uses that
   * null to detect a second unbind call.
   */
  private SettingsFragment2 target;

  /**
   * Clicked views are held here, not only in the fragment, because several of them (effect,
   * exclude songs, feedback and others) have no fragment field, and unbind needs every one to
   * remove its listener.
   */
  private View proVersionView;

  private View giftView;

  private View faqsView;

  private View videoFeatureView;

  private View effectView;

  private View excludeSongsView;

  private View feedbackView;

  private View rateView;

  private View moreAppsView;

  private View changeThemeView;

  private View manageTrashView;

  private View languageView;

  private View shareView;

  private View driveModeView;

  private View widgetView;

  private View backupView;

  private View privacyView;

  private View termsView;

  private View shortcutView;

  private View sleepTimerView;

  /**
   * The source must be a view from which all of these ids resolve. When an id is missing,
   * Utils.findRequiredView throws IllegalStateException with the description string, so a layout
   * missing any id fails at bind time rather than later with a null.
   */
  public SettingsFragment2_ViewBinding(SettingsFragment2 target, View source) {
    // The base binding handles the views the base fragment declares; Java requires this call to
    // come first.
    super(target, source);

    this.target = target;

    View view;
    // The description string is used only in error messages; it names both the field and the
    // handler because this one view serves both.
    view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
    // castView checks the view against ViewGroup and throws IllegalStateException with the
    // description if the type differs, for example if the layout makes this id a TextView.
    target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", ViewGroup.class);
    proVersionView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread post, so a fast double tap calls onGetProVersion once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetProVersion();
      }
    });
    // Views without a handler use findRequiredViewAsType, which does the lookup and the type check
    // in one call. No reference is kept here because there is no listener to remove.
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'llPromotionAds' and method 'onOpenGift'");
    target.llPromotionAds = Utils.castView(view, R.id.ll_settings_gift, "field 'llPromotionAds'", ViewGroup.class);
    giftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenGift();
      }
    });
    // Display containers only; the headset and audio containers must be the custom sub view
    // classes, so the layout has to declare those exact types or the cast fails.
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", NestedScrollView.class);
    target.containerHeadSet = Utils.findRequiredViewAsType(source, R.id.container_headset, "field 'containerHeadSet'", HeadsetSettingSubView.class);
    target.containerAudio = Utils.findRequiredViewAsType(source, R.id.container_audio, "field 'containerAudio'", AudioSettingSubView.class);
    view = Utils.findRequiredView(source, R.id.ll_faqs, "field 'llFaqs' and method 'onFaqs'");
    target.llFaqs = Utils.castView(view, R.id.ll_faqs, "field 'llFaqs'", ViewGroup.class);
    faqsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFaqs();
      }
    });
    // Looked up only for the fragment's own use. It gets no listener, so unbind just nulls the
    // fragment field.
    target.llSettingRemoteConfig = Utils.findRequiredViewAsType(source, R.id.ll_setting_remote_config, "field 'llSettingRemoteConfig'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.card_view_video_feature, "field 'containerVideoFeature' and method 'onOpenVideoTab'");
    target.containerVideoFeature = Utils.castView(view, R.id.card_view_video_feature, "field 'containerVideoFeature'", ViewGroup.class);
    videoFeatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenVideoTab();
      }
    });
    // From here on, views are bound only for their clicks. The fragment has no field for them, so
    // the private field here is the only handle unbind has.
    view = Utils.findRequiredView(source, R.id.ll_effect, "method 'onClickEffect'");
    effectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEffect();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
    excludeSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_more_app, "method 'onMoreApps'");
    moreAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreApps();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
    changeThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_manage_trash, "method 'onManageTrash'");
    manageTrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManageTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanguage'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_drive_mode, "method 'onDriveModeSetting'");
    driveModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDriveModeSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_widget, "method 'onWidgetSetting'");
    widgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWidgetSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_backup, "method 'onBackupSetting'");
    backupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackupSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_privacy, "method 'openPrivacyPolicy'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_terms, "method 'openTermsOfService'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTermsOfService();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_shortcut, "method 'onOpenShortcut'");
    shortcutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenShortcut();
      }
    });
    // Each listener calls the constructor parameter target, not this.target, so nulling the field
    // in unbind would not stop an attached listener from reaching the fragment; that is why unbind
    // also removes every listener.
    view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
    sleepTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepTimer();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the fields below can still be reached
    // after this.target becomes null.
    SettingsFragment2 target = this.target;
    // A second call finds the field already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fragment fields assigned in the constructor are nulled, so the fragment stops
    // holding the old view hierarchy; method-only views never had a fragment field.
    target.llGetProVersion = null;
    target.tvSettingsVersion = null;
    target.llPromotionAds = null;
    target.frAdTopContainer = null;
    target.rootScrollView = null;
    target.containerHeadSet = null;
    target.containerAudio = null;
    target.llFaqs = null;
    target.llSettingRemoteConfig = null;
    target.containerVideoFeature = null;

    // Each listener is removed before its view reference is dropped. These fields are all assigned
    // in the constructor, so no null checks are needed here.
    proVersionView.setOnClickListener(null);
    proVersionView = null;
    giftView.setOnClickListener(null);
    giftView = null;
    faqsView.setOnClickListener(null);
    faqsView = null;
    videoFeatureView.setOnClickListener(null);
    videoFeatureView = null;
    effectView.setOnClickListener(null);
    effectView = null;
    excludeSongsView.setOnClickListener(null);
    excludeSongsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    moreAppsView.setOnClickListener(null);
    moreAppsView = null;
    changeThemeView.setOnClickListener(null);
    changeThemeView = null;
    manageTrashView.setOnClickListener(null);
    manageTrashView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    driveModeView.setOnClickListener(null);
    driveModeView = null;
    widgetView.setOnClickListener(null);
    widgetView = null;
    backupView.setOnClickListener(null);
    backupView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    shortcutView.setOnClickListener(null);
    shortcutView = null;
    sleepTimerView.setOnClickListener(null);
    sleepTimerView = null;

    // Base cleanup runs last, after this class's own fields are cleared, the reverse of the
    // constructor, where the base binding ran first.
    super.unbind();
  }
}
