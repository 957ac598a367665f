/*
 * Runs a settings screen. When the view is inflated it binds the switches and rows, reads each
 * stored value from PreferenceHelper, writes any change back, and tells the rest of the app
 * through EventBus. Besides plain toggles, it runs a two-stage music scan with its own loading
 * states, a drag-to-reorder tab dialog, and a language picker. The picker's preselected entry
 * depends on a country code that RxJava reads from the SIM or the network. onCreate caches the
 * host context first, and every later step relies on it. The EventBus subscription lives from
 * onViewInflated to onDestroyView, and registration with the host MainActivityBase lasts from
 * onResume to onPause.
 */
package com.obralix.music.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ApplicationModule;
import app.base.BaseLazyFragment;
import app.event.Event;
import app.event.EventType;
import app.lockscreen.LockScreenManager;
import app.locale.AppContextProvider;
import app.locale.LocaleItem;
import app.songlist.DragAdapterWrapper;
import app.theme2.ColorTheme;
import app.theme2.ThemeManager;
import app.util.AppShareHelper;
import app.util.DisplayUtils;
import app.util.FeatureGate;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import callbacks.Callback;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.helper.SongScanner;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.theme.ActivityChangeThemeNew;
import com.obralix.music.ui.trash.ActivityTrash;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class SettingsFragment extends BaseLazyFragment implements SongScanner.ScanListener, Callback {

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.tg_gapless)
    SwitchCompat swGapless;
    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.tg_play_allow_autoplay)
    SwitchCompat swAllowAutoplay;
    @BindView(R.id.tg_hide_div_line)
    SwitchCompat swHideDivLine;
    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.line_item_remove_ads)
    View lineItemRemoveAds;
    @BindView(R.id.tv_label_item_remove_ads)
    TextView tvItemRemoveAds;
    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.ll_ignore_bat_opt)
    LinearLayout ll_ignore_bat_opt;
    @BindView(R.id.line_ignore_bat_opt)
    View line_ignore_bat_opt;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;

    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;

    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;

    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;

    @BindView(R.id.tv_timer)
    TextView tvTimer;

    @BindView(R.id.tv_audio_focus_now)
    TextView tv_audio_focus_now;

    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;

    /**
     * Created when views are bound in onViewInflated and released in onDestroyView. The null check
     * there covers a view destroyed before it was ever inflated.
     */
    private Unbinder unbinder;
    /**
     * Holds System.currentTimeMillis() from the moment onScanStarted shows the scanning message.
     */
    private long lastScanTime = 0;
    private final List<Song> songs = new ArrayList<>();
    /**
     * Cached in onCreate and used for every preference read and write. onResume and onPause cast
     * it to MainActivityBase, so the host must be that type.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onSettingsLoaded() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    /**
     * Views must be bound before updateProVisibility and setupViews touch them. Registration with
     * EventBus.getDefault() here is paired with removal in onDestroyView.
     */
    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        updateProVisibility();
        EventBus.getDefault().register(this);
        setupViews(view, savedInstanceState);
    }

    /**
     * The pro row and its divider line are always switched together, so the divider never shows
     * without its row.
     */
    private void updateProVisibility() {
        if (FeatureGate.isFeatureAvailable(getContext())) {
            llGetProVersion.setVisibility(View.VISIBLE);
            lineItemRemoveAds.setVisibility(View.VISIBLE);
        } else {
            llGetProVersion.setVisibility(View.GONE);
            lineItemRemoveAds.setVisibility(View.GONE);
        }
    }

    private void loadSwitchStates() {
        tvSettingsVersion.setText(context.getString(R.string.str_lbl_app_version) + " 12.8");

        swAlbumType.setChecked(PreferenceHelper.isGridAlbum(context));
        swFadeVolume.setChecked(PreferenceHelper.isFadeVolume(context));
        swShakeHand.setChecked(PreferenceHelper.isShakeHand(context));
        swGapless.setChecked(PreferenceHelper.isGaplessPlay(context));

        // A stored "on" is overridden when overlay permission is missing, so the switch never
        // shows as checked without that permission.
        boolean isPlayLockscreen = PreferenceHelper.isPlayLockscreen(context);
        if (!RuntimePermissions.checkOverlayPermission(context)) {
            isPlayLockscreen = false;
        }
        swLockScreen.setChecked(isPlayLockscreen);
        // Passing the switch state to setLockScreenEnabled makes the override permanent. With
        // permission gone it saves false and unregisters the screen receiver.
        setLockScreenEnabled(swLockScreen.isChecked());

        boolean isAllowAutoplay = PreferenceHelper.isAllowAutoplay(context);
        swAllowAutoplay.setChecked(isAllowAutoplay);
        setAutoplayEnabled(swAllowAutoplay.isChecked());

        boolean isHideDivLine = PreferenceHelper.isHideDivLine(context);
        swHideDivLine.setChecked(isHideDivLine);
        // The stored value and the argument match here, so setHideDivLineEnabled changes nothing
        // and posts no SONG_LIST_CHANGED during load.
        setHideDivLineEnabled(swHideDivLine.isChecked());

        sw_hide_song.setChecked(PreferenceHelper.isHideSong(context));
        updateHideShortTimeText(PreferenceHelper.getDurationHideSong(context));

        swRememberPlayedPosition.setChecked(PreferenceHelper.isSavePlayedSong(context));
        updateAudioFocusText();

        // isIgnoringBatteryOptimizations exists only from API 23. The battery row is shown only on
        // such devices and only while the app is not yet exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                line_ignore_bat_opt.setVisibility(View.VISIBLE);
                ll_ignore_bat_opt.setVisibility(View.VISIBLE);
            } else {
                line_ignore_bat_opt.setVisibility(View.GONE);
                ll_ignore_bat_opt.setVisibility(View.GONE);
            }
        } else {
            line_ignore_bat_opt.setVisibility(View.GONE);
            ll_ignore_bat_opt.setVisibility(View.GONE);
        }
    }

    /**
     * super.onViewCreated is called by hand here. The switches must already be bound, because
     * loadSwitchStates dereferences them.
     */
    public void setupViews(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSwitchStates();
        onSettingsLoaded();

        // The locale name is shown in its own language. For example, a default of French (France)
        // shows "français (France)" after the label.
        tvSettingLanauge.setText(context.getString(R.string.str_lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));

    }

    /**
     * The two branches differ only in the value. The switch and the stored preference both end up
     * equal to the argument.
     */
    public void setAutoplayEnabled(boolean isAutoplayEnabled) {
        if (isAutoplayEnabled) {
            swAllowAutoplay.setChecked(true);
            PreferenceHelper.setAllowAutoplay(context, true);
        } else {
            swAllowAutoplay.setChecked(false);
            PreferenceHelper.setAllowAutoplay(context, false);
        }
    }

    /**
     * SONG_LIST_CHANGED is posted only when the stored value actually flips. Repeated calls with
     * the same value therefore never trigger a list refresh.
     */
    public void setHideDivLineEnabled(boolean isHideDivLine) {
        if (isHideDivLine) {
            swHideDivLine.setChecked(true);
            if (!PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, true);
                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            }
        } else {
            swHideDivLine.setChecked(false);
            if (PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, false);
                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * When enabling without overlay permission, the code only requests that permission and leaves
     * the switch and preference untouched. Nothing is saved until a later call finds the
     * permission granted. The screen receiver is registered on the application context, so it is
     * not tied to this fragment's lifetime.
     */
    public void setLockScreenEnabled(boolean isLockSetEnabled) {
        if (isLockSetEnabled) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                PreferenceHelper.setPlayLockscreen(context, true);
                LockScreenManager.registerScreenReceiver(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            PreferenceHelper.setPlayLockscreen(context, false);
            LockScreenManager.unregisterScreenReceiver(getContext().getApplicationContext());
        }
    }


    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PreferenceHelper.setGridAlbum(context, checked);
    }


    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton button, boolean checked) {
        PreferenceHelper.setFadeVolume(context, checked);

    }

    /**
     * MusicPlayer is updated as well as the preference, so shake control takes effect at once.
     */
    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton button, boolean checked) {
        PreferenceHelper.setShakeHand(context, checked);
        MusicPlayer.setShakeEnabled(checked);
    }

    @OnCheckedChanged(R.id.tg_gapless)
    public void onGaplessChanged(CompoundButton button, boolean checked) {
        PreferenceHelper.setGaplessPlay(context, checked);
        // setPackage limits delivery to receivers in that package. A receiver reads the new value
        // from the GAPLESS_VALUE boolean extra.
        Intent gaplessIntent = new Intent("com.obralix.music.mp3.mp3player.gapless_changed");
        gaplessIntent.putExtra("GAPLESS_VALUE", checked);
        gaplessIntent.setPackage("com.obralix.music.mp3.mp3player");
        context.sendBroadcast(gaplessIntent);
    }

    @OnClick(R.id.ll_settings_change_themes)
    void onChangeThemes() {
        startActivity(new Intent(context, ActivityChangeThemeNew.class));
    }


    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
    }

    @OnClick(R.id.tv_rate_us)
    void onRateUs() {
        AppShareHelper.openRateApp(context);
    }

    @OnClick(R.id.tv_share_app)
    void onShareApp() {
        AppShareHelper.shareApp(context);
    }

    @OnClick(R.id.tv_manage_trash)
    void onManageTrash() {
        Intent it = new Intent(context, ActivityTrash.class);
        startActivity(it);
    }

    /**
     * This scan's listener forwards to this fragment's overrides, which clear the loading state
     * shown here.
     */
    @OnClick(R.id.tv_scan_music)
    void onScanMusic() {
        showLoadingWithMessage(context.getString(R.string.str_update_all));
        new SongScanner(context, disposables, new SongScanner.ScanListener() {
            @Override
            public void onFolderSongsLoaded(List<Song> items) {
            }

            @Override
            public void onSongsLoaded(List<Song> items) {
                SettingsFragment.this.onSongsLoaded(items);
            }

            @Override
            public void onPathScanned(String title) {
                SettingsFragment.this.onPathScanned(title);
            }

            @Override
            public void onScanFinished(boolean selected) {
                SettingsFragment.this.onScanFinished(selected);
            }

            @Override
            public void onScanStarted() {
                SettingsFragment.this.onScanStarted();
            }
        }).startLoadSongs();
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        AppShareHelper.sendFeedbackEmail(getBaseActivity());
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift() {

    }

    @OnClick(R.id.tv_manager_hiden_tab)
    void onHidenTabs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_manage_tabs, null);
        builder.setView(contentView);
        final Dialog dialog = builder.create();

        // Falls back to ThemeManager's default theme when the current theme object is not a
        // ColorTheme, so topColor is always available.
        Object abstractTheme = ThemeManager.getInstance().getCurrentThemeObject();
        ColorTheme colorTheme;
        if (abstractTheme instanceof ColorTheme) {
            colorTheme = (ColorTheme) abstractTheme;
        } else {
            colorTheme = ThemeManager.createDefaultTheme();
        }
        View container = contentView.findViewById(com.utility.R.id.container);
        container.setBackgroundResource(colorTheme.topColor);

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_tab_list);

        List<LocaleItem> tabList = PreferenceHelper.getTabOrderItems(context);
        TabAdapter adapter = new TabAdapter(context, tabList);
        // The adapter is wrapped in DragAdapterWrapper and passed to ItemTouchHelper as its
        // callback. The adapter also keeps a reference to that helper.
        DragAdapterWrapper adapterWrapper = new DragAdapterWrapper(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(adapterWrapper);
        adapter.setItemTouchHelper(itemTouchHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The touch helper is attached only after the layout manager and adapter are set on the
        // RecyclerView.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.refresh();
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button saves. Cancel dismisses the dialog and drops any reordering
                // done in it.
                List<LocaleItem> itemSelected = adapter.getSelectedTabs();
                PreferenceHelper.saveTabOrder(getHostContext(SettingsFragment.this), itemSelected);
                // The bare EventType is posted, not an Event object, so onMessageEvent(Event) here
                // does not receive it.
                EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returning true consumes every touch, so the switch never toggles itself. On ACTION_DOWN the
     * new state is decided by setLockScreenEnabled, which leaves the switch unchanged while
     * permission is missing.
     */
    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat s, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setLockScreenEnabled(!swLockScreen.isChecked());
                break;
        }
        return true;
    }

    /**
     * Same touch-consuming pattern as onSwitchLockScreen, with the state applied by
     * setAutoplayEnabled.
     */
    @OnTouch(R.id.tg_play_allow_autoplay)
    public boolean onSwitchAllowAutoplay(SwitchCompat s, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAutoplayEnabled(!swAllowAutoplay.isChecked());
                break;
        }
        return true;
    }


    /**
     * Same touch-consuming pattern, with the state applied by setHideDivLineEnabled.
     */
    @OnTouch(R.id.tg_hide_div_line)
    public boolean onSwitchHideDivLine(SwitchCompat s, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setHideDivLineEnabled(!swHideDivLine.isChecked());
                break;
        }
        return true;
    }


    /**
     * Tapping the row flips the switch and then applies the shake handler with the new state.
     */
    @OnClick(R.id.ll_settings_shake)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_effect)
    public void onClickEffect() {
        SongUtils.openEqualizer(context);
    }

    @OnClick(R.id.ll_settings_smart_share)
    public void onClickSmartShare() {
    }

    @OnClick(R.id.ll_settings_disable_gapless)
    public void onItemGaplessClick(View v) {
        swGapless.setChecked(!swGapless.isChecked());
    }

    @OnClick(R.id.ll_settings_hide_song)
    public void onDurationHideSong() {
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog(getBaseActivity());
        dialog.setTimeChangeListener(new ChooseTimeToHideSongDialog.TimeChangeListener() {
            // -9999 is the choice that turns hiding off
            @Override
            public void onTimeChanged(long time) {
                // The switch update is posted 50 ms later to the current thread's looper, so it
                // runs after the preference, label and event below.
                new Handler().postDelayed(() -> updateHideSwitch(time), 50);
                // This must run before updateHideShortTime, which reads isHideSong to decide
                // whether the duration label is visible.
                PreferenceHelper.setHideSong(getActivity(), time != -9999L);
                updateHideShortTime(time);
                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            }

            private void updateHideSwitch(long time) {
                sw_hide_song.setChecked(time != -9999L);
            }
        });
        dialog.buildDialog();
    }

    /**
     * Turning the switch off takes effect at once and hides the label. Turning it on only opens
     * the duration dialog, and the switch becomes checked when a duration other than -9999 is
     * chosen.
     */
    @OnTouch(R.id.tg_hide_song)
    public boolean onSwitchHideSong(SwitchCompat s, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (sw_hide_song.isChecked()) {
                    sw_hide_song.setChecked(false);
                    PreferenceHelper.setHideSong(getActivity(), false);
                    EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
                    tv_hide_short_time.setVisibility(View.GONE);
                } else {
                    onDurationHideSong();
                    tv_hide_short_time.setVisibility(View.VISIBLE);
                }

                break;
        }
        return true;
    }

    private void updateHideShortTime(long time) {
        updateHideShortTimeText(time);
    }

    @OnClick({R.id.tv_rem_pos_note_text})
    void onShowRememberNote() {
        new MaterialDialog.Builder(context).content(R.string.str_s_remember_position_detail)
            .positiveText(R.string.str_ok).show();
    }

    /**
     * The positive-button handler of the scan-complete dialog.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * concat subscribes to the fallback only after the detector completes. The filter drops empty
     * codes, and first("US") takes the first remaining code or "US" when none is left. For
     * example, a SIM code "de" gives "de". A CDMA phone with no SIM code emits nothing, the
     * fallback's "" is filtered out, and "US" is used. Detection runs on the io scheduler, and the
     * dialog is shown on the main thread.
     */
    @OnClick(R.id.tv_settings_language)
    void onChangeLanague() {
        io.reactivex.Observable.concat(createCountryObservable(), createFallbackCountryObservable())
            .filter(SettingsFragment::isNotEmpty)
            .first("US")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(rx.AndroidSchedulers.mainThread())
            .subscribe(this::applyLanguage, this::onLanguageError);
    }

    private static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    private void applyLanguage(String cc) {
        showLanguageDialog(cc);
    }

    /**
     * Any error in the chain still opens the dialog, with "US" as the country. A failure while
     * building the dialog is only logged.
     */
    private void onLanguageError(Throwable throwable) {
        try {
            showLanguageDialog("US");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private io.reactivex.Observable<String> createCountryObservable() {
        return io.reactivex.Observable.create(this::detectCountryIso);
    }

    public io.reactivex.Observable<String> createFallbackCountryObservable() {
        return io.reactivex.Observable.create(this::emitEmptyCountry);
    }

    /**
     * Emits a single empty string. It is filtered out in onChangeLanague, so it serves only to
     * complete the concatenated stream.
     */
    private void emitEmptyCountry(io.reactivex.ObservableEmitter emitter) {
        emitter.onNext("");
        emitter.onComplete();
    }

    /**
     * The SIM country is preferred, and the network country is consulted only when the phone type
     * is not CDMA. Only two-character codes are emitted, lower-cased with Locale.US so that case
     * mapping does not depend on the device locale. onComplete is reached on every path, including
     * after an exception emits "", so concat can always move on to the fallback.
     */
    private void detectCountryIso(io.reactivex.ObservableEmitter emitter) {
        try {
            TelephonyManager tmSim = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCc = tmSim.getSimCountryIso();
            if (simCc != null && simCc.length() == 2) {
                emitter.onNext(simCc.toLowerCase(Locale.US));
            } else if (tmSim.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCc = tmSim.getNetworkCountryIso();
                if (networkCc != null && networkCc.length() == 2) {
                    emitter.onNext(networkCc.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Keys are either "lang" or "lang-COUNTRY". For example, "pt-BR" becomes Locale("pt","BR") and
     * is listed under that locale's name in its own language. localLanguage starts as the "auto"
     * label and becomes the current key's display name if that key is in the array.
     */
    private void showLanguageDialog(String cc) {
        String[] listKeyLanguage = context.getResources().getStringArray(R.array.key_language_support);
        List<String> listLanguage = new ArrayList<String>();

        Locale locale;
        String localLanguage = context.getString(R.string.str_auto);
        String deviceLanguage = SongUtils.getLanguageCode(context, cc);
        boolean deviceLanguageExist = false;
        for (String key : listKeyLanguage) {
            String[] localKeySplit = key.split("-");
            if (localKeySplit.length > 1) {
                locale = new Locale(localKeySplit[0], localKeySplit[1]);
            } else {
                locale = new Locale(key);
            }
            if (key.equalsIgnoreCase(AppContextProvider.getLanguage(context))) {
                localLanguage = locale.getDisplayName(locale);
            }
            // English is kept out of the sorted section because it is pinned near the top
            // afterwards.
            if (!key.equalsIgnoreCase("en")) {
                if (key.equalsIgnoreCase(deviceLanguage)) {
                    deviceLanguageExist = true;
                }
                listLanguage.add(SongUtils.toTitleCase(locale.getDisplayName(locale)));
            }
        }

        Collections.sort(listLanguage);
        // A supported device language other than English is copied to the top. It stays in the
        // sorted section too, so it appears twice.
        if (deviceLanguage != null && !deviceLanguage.equalsIgnoreCase("en") && deviceLanguageExist) {
            locale = new Locale(deviceLanguage);
            String currentLanguage = locale.getDisplayName(locale);
            listLanguage.add(0, SongUtils.toTitleCase(currentLanguage));
        }
        // Each insertion at index 0 pushes earlier entries down. The final order is "auto", then
        // English, then the device language if added, then the sorted rest.
        listLanguage.add(0, SongUtils.toTitleCase(new Locale("en").getDisplayName(new Locale("en"))));
        listLanguage.add(0, SongUtils.toTitleCase(context.getString(R.string.str_auto)));

        // The first entry that matches ignoring case wins, because entries are title-cased and
        // localLanguage is not. When the current language is also the pinned device language, the
        // pinned copy is preselected.
        int selectedIndex = 0;
        for (int i = 0; i < listLanguage.size(); i++) {
            String keyTemp = listLanguage.get(i);
            if (keyTemp.equalsIgnoreCase(localLanguage)) {
                selectedIndex = i;
                break;
            }
        }

        String language = AppContextProvider.getLanguage(context);
        // An effectively final copy of selectedIndex, so the onPositive lambda can capture it.
        int finalSelectedIndex = selectedIndex;
        new MaterialDialog.Builder(context).title(R.string.str_tt_select_language)
            .items(listLanguage)
            .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, xx)->{
                return acceptSelection(dialog, itemView, which, xx);
            })
            .positiveText(R.string.str_ok)
            .onPositive((dialog, which) -> onLanguageSelected(finalSelectedIndex, listLanguage, listKeyLanguage, dialog, which))
            .show();
    }

    private static boolean acceptSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }

    /**
     * Returns without changes when dialog.getSelectedIndex() equals the index that was preselected. Index 0 is
     * always the "auto" entry. Any other entry is mapped back to its key by comparing display
     * names ignoring case, because the list holds title-cased names. The first key that matches
     * wins. If none matches, nothing is saved and no restart dialog appears.
     */
    private void onLanguageSelected(final int finalSelectedIndex, List<String> listLanguage, String[] listKeyLanguage, MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() == finalSelectedIndex) {
            return;
        }
        if (dialog.getSelectedIndex() == 0) {
            AppContextProvider.setLanguage(context, "auto");
            showRestartDialog();
        } else {
            String key = listLanguage.get(dialog.getSelectedIndex());
            for (String item : listKeyLanguage) {
                String[] localKeySplit = item.split("-");
                Locale localTemp;
                if (localKeySplit.length > 1) {
                    localTemp = new Locale(localKeySplit[0], localKeySplit[1]);
                } else {
                    localTemp = new Locale(item);
                }

                // Display names are rebuilt from each key exactly as showLanguageDialog built
                // them, so a title-cased entry matches its key when compared ignoring case.
                if (key.equalsIgnoreCase(localTemp.getDisplayName(localTemp))) {
                    AppContextProvider.setLanguage(context, item);
                    showRestartDialog();
                    break;
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user. It stays on screen for one second, then
     * notifyLanguageChanged dismisses it and posts the change.
     */
    private void showRestartDialog() {
        MaterialDialog cancelableDialog = new MaterialDialog.Builder(context)
            .content(R.string.str_s_restart_to_change_config)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .show();
        new Handler().postDelayed(() -> notifyLanguageChanged(cancelableDialog), 1000);
    }

    private static void notifyLanguageChanged(final MaterialDialog cancelableDialog) {
        try {
            // Any exception from dismiss is swallowed, so LANGUAGE_CHANGE is still posted even if
            // the dialog can no longer be dismissed.
            cancelableDialog.dismiss();
        } catch (Exception ignored) {
        }
        EventBus.getDefault().post(EventType.LANGUAGE_CHANGE);
    }

    @Override
    public void onCallbackMSmall() {
    }

    /**
     * Visibility follows the stored hide flag, not the argument. The text uses whole seconds by
     * integer division: 45000 gives "45" and 1500 gives "1".
     */
    private void updateHideShortTimeText(long time) {
        if(PreferenceHelper.isHideSong(context)){
            tv_hide_short_time.setVisibility(View.VISIBLE);
        }else{
            tv_hide_short_time.setVisibility(View.GONE);
        }
        String title = getResources().getString(R.string.str_lbl_hide_song_small) + " " + time / 1000L + " " + getResources().getString(R.string.str_lbl_seconds);
        tv_hide_short_time.setText(title);
    }

    /**
     * Returns the context that the given fragment cached in onCreate.
     */
    private static Context getHostContext(SettingsFragment contextial) {
        return contextial.context;
    }


    /**
     * tvTimer can be null once the views are unbound. The line is shown only while
     * MusicPlayer.getSleepTimerEnd() is above zero. It is refreshed on resume and by
     * onCallbackI1 and onCallbackY.
     */
    private void updateTimerText() {

        if (tvTimer != null) {
            if (MusicPlayer.getSleepTimerEnd() > 0) {
                Spanned spanned = Html.fromHtml(getString(R.string.str_music_turn_off_2) + " <b>" + DisplayUtils.formatTime(MusicPlayer.getSleepTimerEnd()) + "</b>");
                tvTimer.setText(spanned);
                tvTimer.setVisibility(View.VISIBLE);
            } else {
                tvTimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Levels 0 to 4 each map to their own string. Any other stored value keeps the level-0 text
     * set as the default.
     */
    private void updateAudioFocusText() {
        int level = PreferenceHelper.getAudioFocusLevels(context);
        String levelText = context.getString(R.string.str_audio_focus_level0);
        if (level == 0)
            levelText = context.getString(R.string.str_audio_focus_level0);
        else if (level == 1)
            levelText = context.getString(R.string.str_audio_focus_level1);
        else if (level == 2)
            levelText = context.getString(R.string.str_audio_focus_level2);
        else if (level == 3)
            levelText = context.getString(R.string.str_audio_focus_level3);
        else if (level == 4)
            levelText = context.getString(R.string.str_audio_focus_level4);
        tv_audio_focus_now.setText(levelText);
    }

    /**
     * Delivered on the main thread because it updates views. The subscription exists only between
     * onViewInflated and onDestroyView, so the bound views are present whenever this runs.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getType() == EventType.HIDE_SHORT_SONG_CHANGED) {
            sw_hide_song.setChecked(PreferenceHelper.isHideSong(context));
            updateHideShortTimeText(PreferenceHelper.getDurationHideSong(context));
        } else if (event.getType() == EventType.AUDIO_FOCUS_LEVEL_CHANGED) {
            updateAudioFocusText();
        }
    }

    /**
     * The context is taken before any view exists, so it is available to every later callback that
     * reads preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    /**
     * The code reads the preference back after saving it. When it comes back false, every stored
     * played position is cleared through the GreenDao helper.
     */
    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton button, boolean checked) {
        PreferenceHelper.setSavePlayedSong(context, checked);
        if (!PreferenceHelper.isSavePlayedSong(context)) {
            ApplicationModule.getInstance().getGreenDaoHelper().clearSongInPlayedPosition();
        }

    }

    @Override
    public void onDestroyView() {
        // Views are unbound and the EventBus subscription removed here. Handlers that touch views
        // therefore cannot run after this point.
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Registration with the host lasts only while resumed, matching unregisterFragment in onPause.
     * The sleep-timer line is refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivityBase) context).registerFragment(this);
        updateTimerText();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivityBase) context).unregisterFragment(this);
    }

    @OnClick(R.id.ll_ignore_bat_opt)
    public void OnClickIgnoreBat(View v) {
        SongUtils.createBatteryDialog(context).show();
    }

    /**
     * Flips the album-type switch and applies its handler with the new state.
     */
    @OnClick(R.id.ll_settings_album_type)
    public void OnClick(View view) {
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    /**
     * Flips the fade-volume switch and applies its handler with the new state.
     */
    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    /**
     * Row taps follow the same pattern as the touch handlers: the switch is flipped first, then
     * its new state is applied.
     */
    @OnClick(R.id.ll_audio_allow_autoplay)
    public void onClickAllowAutoplay() {
        swAllowAutoplay.setChecked(!swAllowAutoplay.isChecked());
        setAutoplayEnabled(swAllowAutoplay.isChecked());
    }

    @OnClick(R.id.ll_audio_hide_div_line)
    public void onClickHideDiveLineLL() {
        swHideDivLine.setChecked(!swHideDivLine.isChecked());
        setHideDivLineEnabled(swHideDivLine.isChecked());
    }

    /**
     * Flipping first means setLockScreenEnabled receives the new state. Without overlay permission
     * it asks for the permission and does not save the new state.
     */
    @OnClick(R.id.ll_settings_play_on_lockscreen)
    public void onClickPlayOnScreen() {
        swLockScreen.setChecked(!swLockScreen.isChecked());
        setLockScreenEnabled(swLockScreen.isChecked());
    }

    @OnClick(R.id.ll_settings_sleep_timer)
    public void onSleepTimer() {

    }

    @OnClick(R.id.ll_settings_exclude_songs)
    void onExcludeSongs() {

    }

    @OnClick(R.id.ll_settings_audio_focus_level)
    void showSettingAudioFocusLevel() {
    }

    /**
     * Ends the first scan stage. It clears the loading state, then starts scanDefaultFolders with
     * this fragment as listener, and that stage reaches onScanDone through onFolderSongsLoaded.
     */
    @Override
    public void onSongsLoaded(List<Song> items) {
        showContent();
        new SongScanner(context, disposables, this).scanDefaultFolders();
    }


    /**
     * Shows the completion dialog and posts SONG_LIST_CHANGED so that song lists reload after the
     * rescan.
     */
    private void onScanDone(List<Song> items) {
        showContent();
        new MaterialDialog.Builder(context)
            .title(R.string.str_lbl_rescan_audio_done)
            .content(R.string.str_scan_done_tx)
            .positiveText(getString(R.string.str_text_close))
            .onPositive((f,b)->dismissDialog(f,b))
            .build()
            .show();
        DebugLog.logd("doneScan: MessageEvent(Event.SONG_LIST_CHANGED\n");
        EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));

    }

    @Override
    public void onScanStarted() {
        // When the activity already shows a loading state, this returns early and keeps the
        // current message and lastScanTime.
        if (getBaseActivity().isLoading()) return;
        showLoadingWithMessage(context.getString(R.string.str_lbl_scanning));
        lastScanTime = System.currentTimeMillis();

    }

    @Override
    public void onPathScanned(String path) {
        // The path is appended straight after the scanning label with no separator.
        showLoadingWithMessage(context.getString(R.string.str_lbl_scanning)+path);
    }

    @Override
    public void onFolderSongsLoaded(List<Song> items) {
        onScanDone(items);
    }

    /**
     * SONG_LIST_CHANGED is posted only when selected is true. Otherwise the loading state is just
     * cleared.
     */
    @Override
    public void onScanFinished(boolean selected) {
        showContent();
        if(selected)
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
    }

    @Override
    public void onCallbackN() {

    }

    @Override
    public void onCallbackV0() {

    }

    @Override
    public void onCallbackW0() {

    }

    @Override
    public void onCallbackW() {

    }

    @Override
    public void onCallbackM() {

    }

    @Override
    public void onCallbackI1() {
        updateTimerText();
    }

    @Override
    public void onCallbackX1() {

    }

    @Override
    public void onCallbackS() {

    }

    @Override
    public void onCallbackR() {

    }

    @Override
    public void onCallbackY() {
        updateTimerText();
    }
}
