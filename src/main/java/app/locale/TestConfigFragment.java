/*
 * Builds a debug screen of switches and pick-list rows that read and write ad and UI settings in
 * AdsPreferences. onCreateView inflates the layout and bindViews caches the widgets. onViewCreated
 * then fills every widget from the stored values before it attaches any listener, so those first
 * setChecked calls cause no writes. Each switch listener saves only when the new state differs
 * from the stored one. Rows either flip a switch, which goes through that same listener, or open a
 * MaterialDialog whose positive button saves the choice and refreshes its label. Changes to OPA,
 * the inter switcher, the switch count, ad types and consent geography end in restartAppDelayed,
 * which relaunches MainActivity two seconds later.
 */
package app.locale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import ads.AdsPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.utility.UtilsLib;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adsmanager.AdConfig;
import adsmanager.AdManager;
import adsmanager.ConsentManager;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import adsmodels.LayoutMode;

/**
 * Fragment chứa các test config.
 */
public final class TestConfigFragment extends BaseFragment {

    /**
     * The widget fields are filled by bindViews and can be null when the layout lacks the id, so
     * every use below is null-checked.
     */
    private SwitchCompat switchSearchOnline;

    private SwitchCompat switchSearchGuide;

    private SwitchCompat switchShowNotify;

    private SwitchCompat switchOpaEnable;

    private SwitchCompat switchInterSwitcherEnable;

    private TextView tvInterSwitchScreenCount;

    private TextView tvFreqCapOpa;

    private TextView tvConsentDebugSettings;

    private TextView tvCacheAdTime;

    private SwitchCompat switchCacheAd;

    private SwitchCompat switchTestCacheAdTime;

    private TextView tvVideoControlLayoutMode;

    /**
     * Runs the delayed restart on the main thread; restartAppDelayed clears it before each post,
     * so at most one restart is pending.
     */
    private final Handler handler2 = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment machinery attaches it,
        // which is why attachToRoot is false.
        View view = inflater.inflate(R.layout.fragment_test_config, container, false);
        // Widgets must be bound before onViewCreated reads them, otherwise every field would still
        // be null and the screen would show defaults.
        bindViews(view);
        return view;
    }

    /**
     * Order matters here: values are loaded into the switches first and listeners are attached
     * afterwards, so loading does not fire a save, toast or restart.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (switchSearchOnline != null) {
            switchSearchOnline.setChecked(AdsPreferences.INSTANCE.isShowButtonSearchOnline(getContext()));
        }
        if (switchSearchGuide != null) {
            switchSearchGuide.setChecked(AdsPreferences.INSTANCE.isShowGuideSearchOnline(getContext()));
        }
        if (switchShowNotify != null) {
            switchShowNotify.setChecked(AdsPreferences.INSTANCE.isShowNotifyWhenHeadsetConnected(getContext()));
        }
        if (switchOpaEnable != null) {
            switchOpaEnable.setChecked(AdsPreferences.INSTANCE.isOpaEnabled(getContext()));
        }
        if (switchInterSwitcherEnable != null) {
            switchInterSwitcherEnable.setChecked(AdsPreferences.INSTANCE.isInterSwitcherEnabled(getContext()));
        }
        if (switchCacheAd != null) {
            switchCacheAd.setChecked(AdsPreferences.INSTANCE.isCacheAdEnabled(getContext()));
        }
        if (switchTestCacheAdTime != null) {
            switchTestCacheAdTime.setChecked(AdsPreferences.isCacheAdTestMode(getContext()));
        }
        if (tvInterSwitchScreenCount != null) {
            tvInterSwitchScreenCount.setText(String.valueOf(AdsPreferences.INSTANCE.getInterSwitchScreenCount(getContext())));
        }
        if (tvVideoControlLayoutMode != null) {
            // Shows the stored layout mode's name in lower case using Locale.ROOT, so the text
            // does not change with the device language.
            tvVideoControlLayoutMode.setText(AdsPreferences.INSTANCE.getAdsMode(getContext()).getName().toLowerCase(Locale.ROOT));
        }
        if (tvConsentDebugSettings != null) {
            // Stored geography 1 is shown as EEA; any other stored value, including 0 or 2, is
            // shown as NOT_EEA.
            tvConsentDebugSettings.setText(AdsPreferences.getConsentDebugGeography(getContext()) == 1 ? "GEOGRAPHY_EEA" : "GEOGRAPHY_NOT_EEA");
        }
        // Both labels are derived from stored values with their own unit rules, so they are filled
        // by the shared helpers that the dialogs also call after saving.
        updateOpaFreqLabel();
        updateAdCheckTimeLabel();

        // Setup listeners
        if (switchSearchOnline != null) {
            // The listener fires both for taps on the switch and for the row handlers that call
            // setChecked; returning on a null context skips events after the fragment is detached.
            switchSearchOnline.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // Comparing with the stored value keeps a redundant setChecked from writing and
                // toasting again. For example, a stored true with isChecked true does nothing.
                if (isChecked != AdsPreferences.INSTANCE.isShowButtonSearchOnline(getContext())) {
                    AdsPreferences.INSTANCE.setShowButtonSearchOnline(context, isChecked);
                    ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                }
            });
        }

        if (switchSearchGuide != null) {
            switchSearchGuide.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isChecked != AdsPreferences.INSTANCE.isShowGuideSearchOnline(getContext())) {
                    AdsPreferences.INSTANCE.setShowGuideSearchOnline(context, isChecked);
                    ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                }
            });
        }

        if (switchShowNotify != null) {
            switchShowNotify.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isChecked != AdsPreferences.INSTANCE.isShowNotifyWhenHeadsetConnected(getContext())) {
                    AdsPreferences.INSTANCE.setShowNotifyWhenHeadsetConnected(context, isChecked);
                    ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                }
            });
        }

        if (switchOpaEnable != null) {
            switchOpaEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isChecked != AdsPreferences.INSTANCE.isOpaEnabled(getContext())) {
                    AdsPreferences.INSTANCE.setOpaEnabled(context, isChecked);
                    // OPA changes need a restart to take effect, so instead of a toast this
                    // schedules restartAppDelayed; flipping the switch twice within two seconds
                    // still restarts only once.
                    restartAppDelayed();
                }
            });
        }

        if (switchInterSwitcherEnable != null) {
            switchInterSwitcherEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isChecked != AdsPreferences.INSTANCE.isInterSwitcherEnabled(getContext())) {
                    AdsPreferences.INSTANCE.setInterSwitcherEnabled(context, isChecked);
                    restartAppDelayed();
                }
            });
        }

        if (switchCacheAd != null) {
            switchCacheAd.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (isChecked != AdsPreferences.INSTANCE.isCacheAdEnabled(getContext())) {
                    AdsPreferences.INSTANCE.setCacheAdEnabled(context, isChecked);
                    ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                }
            });
        }

        if (switchTestCacheAdTime != null) {
            switchTestCacheAdTime.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // The test-mode flag decides whether the cache time label says minutes or hours,
                // so the label is recomputed right after the flag is saved.
                if (isChecked != AdsPreferences.isCacheAdTestMode(getContext())) {
                    AdsPreferences.INSTANCE.setTestCacheAdTime(context, isChecked);
                    updateAdCheckTimeLabel();
                    // The ads are refreshed through MusicService so the running service picks up
                    // the new test-mode timing without a restart.
                    MusicService.refreshAds(getContext());
                    ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                }
            });
        }

        // Click listeners
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar's back arrow goes through the activity's OnBackPressedDispatcher, so any
            // registered back callbacks run as they would for the system back button.
            toolbar.setNavigationOnClickListener(v -> {
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
                    if (dispatcher != null) {
                        dispatcher.onBackPressed();
                    }
                }
            });
        }

        View showNotifyRow = view.findViewById(R.id.ll_show_notify);
        if (showNotifyRow != null) {
            showNotifyRow.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (switchShowNotify != null) {
                    // The row does not save anything itself. It sets the switch to the opposite of
                    // the stored value, which differs from the stored value by construction, so
                    // the switch listener always saves it.
                    switchShowNotify.setChecked(!AdsPreferences.INSTANCE.isShowNotifyWhenHeadsetConnected(context));
                }
            });
        }

        View opaEnableRow = view.findViewById(R.id.ll_opa_enable);
        if (opaEnableRow != null) {
            opaEnableRow.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (switchOpaEnable != null) {
                    switchOpaEnable.setChecked(!AdsPreferences.INSTANCE.isOpaEnabled(context));
                }
            });
        }

        View interSwitcherRow = view.findViewById(R.id.ll_inter_switcher_enable);
        if (interSwitcherRow != null) {
            interSwitcherRow.setOnClickListener(v -> {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (switchInterSwitcherEnable != null) {
                    switchInterSwitcherEnable.setChecked(!AdsPreferences.INSTANCE.isInterSwitcherEnabled(context));
                }
            });
        }

        // The count, ad types, consent, OPA interval, cache time and layout rows open dialogs that
        // save on their positive button; cancelling leaves the stored values unchanged.
        View interSwitchScreenCountRow = view.findViewById(R.id.ll_inter_switch_screen_count);
        if (interSwitchScreenCountRow != null) {
            interSwitchScreenCountRow.setOnClickListener(v -> showInterSwitchCountDialog());
        }

        View adsEnableStateRow = view.findViewById(R.id.ll_ads_enable_state);
        if (adsEnableStateRow != null) {
            adsEnableStateRow.setOnClickListener(v -> showAdTypesDialog());
        }

        View consentFormRow = view.findViewById(R.id.ll_enable_consent_form);
        if (consentFormRow != null) {
            consentFormRow.setOnClickListener(v -> {
                showGdprRegionDialog();
            });
        }

        View freqCapOpaRow = view.findViewById(R.id.ll_freq_cap_opa);
        if (freqCapOpaRow != null) {
            freqCapOpaRow.setOnClickListener(v -> showOpaIntervalDialog());
        }

        View cacheAdTimeRow = view.findViewById(R.id.ll_check_ad_time);
        if (cacheAdTimeRow != null) {
            cacheAdTimeRow.setOnClickListener(v -> showAdCheckTimeDialog());
        }

        View videoLayoutModeRow = view.findViewById(R.id.ll_video_control_layout_mode);
        if (videoLayoutModeRow != null) {
            videoLayoutModeRow.setOnClickListener(v -> showVideoControlLayoutDialog());
        }
    }


    /**
     * Every lookup returns null if the id is missing from fragment_test_config, and the null
     * checks elsewhere depend on that.
     */
    private void bindViews(@NonNull View view) {
        switchSearchOnline = view.findViewById(R.id.switch_show_btn_search_online);
        switchSearchGuide = view.findViewById(R.id.switch_show_guide_search_online);
        switchShowNotify = view.findViewById(R.id.switch_show_notify);
        switchOpaEnable = view.findViewById(R.id.switch_opa_enable);
        switchInterSwitcherEnable = view.findViewById(R.id.switch_inter_switcher_enable);
        tvInterSwitchScreenCount = view.findViewById(R.id.tv_inter_switch_screen_count);
        tvFreqCapOpa = view.findViewById(R.id.tv_freq_cap_opa);
        tvConsentDebugSettings = view.findViewById(R.id.tv_consent_debug_settings);
        tvCacheAdTime = view.findViewById(R.id.tv_cache_ad_time);
        switchCacheAd = view.findViewById(R.id.switch_cache_ad);
        switchTestCacheAdTime = view.findViewById(R.id.switch_test_cache_ad_time);
        tvVideoControlLayoutMode = view.findViewById(R.id.tv_video_control_layout_mode);
    }


    /**
     * Khởi động lại App sau 2s để config mới được apply
     */
    private void restartAppDelayed() {
        ToastUtils.showLong("App sẽ khởi động lại sau 2s để apply config mới", new Object[0]);
        // Passing null removes every pending callback and message on this handler, so an earlier
        // scheduled restart is dropped and the two-second wait starts over.
        handler2.removeCallbacksAndMessages(null);
        // The fragment is captured rather than its context, so restartApp can read the context at
        // run time and fall back to the application if the fragment has been detached.
        handler2.postDelayed(() -> restartApp(TestConfigFragment.this), 2000);
    }

    /**
     * Static so it uses only the fragment passed in. The order is: AdManager is released and
     * marked as restarting before any activity is finished, then MainActivity is started.
     */
    private static void restartApp(TestConfigFragment testConfigFragment) {
        AdManager.Companion.getInstance().release();
        AdManager.Companion.getInstance().setRestarting(true);
        Context context = testConfigFragment.getContext();
        // When the fragment is no longer attached two seconds later, getContext is null and the
        // application context from Utils is used instead. NEW_TASK lets the intent start from a
        // non-activity context.
        if (context == null) {
            context = Utils.getApp();
        }
        if (context != null) {
            // All activities are finished, then MainActivity is started with NEW_TASK, CLEAR_TASK
            // and CLEAR_TOP so it opens in a fresh task.
            ActivityUtils.finishAllActivities();
            try {
                final Intent startActivityIntent = new Intent(context, MainActivity.class);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(startActivityIntent);
            } catch (Exception ex) {
                ToastUtils.showLong("Đã có lỗi! Vui lòng kill app và khởi động lại", new Object[0]);
            }
        }
    }

    /**
     * The stored number is the same whatever the unit; only the suffix depends on test mode. For
     * example, 12 shows "12 hours", or "12 minutes" in test mode. Values of 100 or more, such as
     * the 1000000 choice, show "forever".
     */
    private void updateAdCheckTimeLabel() {
        String unitName = AdsPreferences.isCacheAdTestMode(getContext()) ? "minutes" : "hours";
        long value = AdsPreferences.INSTANCE.getCacheAdTimeInHours(getContext());
        if (tvCacheAdTime != null) {
            tvCacheAdTime.setText(value < 100 ? value + " " + unitName : "forever");
        }
    }

    private void updateOpaFreqLabel() {
        long freqMinutes = AdsPreferences.INSTANCE.getFreqCapInterOpaInMinute(getContext());
        // The stored value is in milliseconds, as showOpaIntervalDialog stores minutes times
        // 60000, so dividing gives minutes: 300000 becomes "5 minutes". Integer division drops any
        // remainder.
        long minutes = freqMinutes / 60000;
        if (tvFreqCapOpa != null) {
            tvFreqCapOpa.setText(minutes + " minutes");
        }
    }


    /**
     * The dialog pre-selects the stored mode, and its always-true selection callback lets the user
     * move the choice freely. Saving happens only on the positive button and only when the index
     * changed.
     */
    private void showVideoControlLayoutDialog() {
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        final EnumEntries<LayoutMode> layoutModes = LayoutModes.layoutModes;
        // Finds the stored mode's index in the enum entries; the dialog lists the entries in the
        // same order, so each dialog index maps straight back to a LayoutMode.
        final int oldPosition = layoutModes.indexOf(AdsPreferences.INSTANCE.getAdsMode(getContext()));
        MaterialDialog appDialog = DialogUtils.createBaseBuilder(fragmentActivity)
                .title("Select video control layout mode")
                .items(layoutModes)
                .itemsCallbackSingleChoice(oldPosition, (d6, d7, d8, d9) -> true)
                .alwaysCallSingleChoiceCallback()
                .negativeText(R.string.cancel)
                .positiveText(R.string.save)
                .onPositive(((dialog, which) -> {
                    int currentPosition = dialog.getSelectedIndex();
                    // Choosing the already stored mode and pressing save does nothing: no write,
                    // no label update and no toast.
                    if (currentPosition != oldPosition) {
                        LayoutMode layoutMode = layoutModes.get(currentPosition);
                        if (tvVideoControlLayoutMode != null) {
                            tvVideoControlLayoutMode.setText(layoutMode.getName().toLowerCase(Locale.ROOT));
                        }
                        AdsPreferences.INSTANCE.setMode(fragmentActivity, layoutMode);
                        ToastUtils.showLong("Thiết lập đã được áp dụng", new Object[0]);
                    }
                }))
                .build();
        appDialog.show();
    }

    /**
     * Holds the LayoutMode entries once, created from LayoutMode.values(), so every dialog shares
     * the same ordered list.
     */
    public static final class LayoutModes {
        public static final EnumEntries<LayoutMode> layoutModes = EnumEntriesKt.enumEntries(LayoutMode.values());
    }

    /**
     * The list is non-cancelable and its values are read as hours, or as minutes in test mode, as
     * the title shows. A saved value triggers a label update and an ads refresh without a restart.
     */
    private void showAdCheckTimeDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        final List<Integer> items = CollectionsKt.listOf(1, 2, 3, 4, 5, 12, 24, 1000000);
        // The stored long is cast to int and looked up in the list; a value not in the list gives
        // -1, and the dialog then opens with nothing selected.
        int oldPosition = items.indexOf((int) AdsPreferences.INSTANCE.getCacheAdTimeInHours(activity));
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("Giới hạn thời gian check/load Ads kể từ khi thoát app (" + (AdsPreferences.isCacheAdTestMode(getContext()) ? "minutes" : "hours") + ")")
                .items(items)
                .itemsCallbackSingleChoice(oldPosition, (x, y, z, t) -> true)
                .negativeText("Cancel")
                .positiveText("Apply")
                .onPositive(((dialog, which) -> {
                    // Apply with no selection (index -1) returns early, so nothing is saved.
                    if (dialog.getSelectedIndex() < 0) {
                        return;
                    }
                    // The list entry itself is stored, not its index. For example, index 5 stores
                    // 12.
                    int newCacheAdTime = items.get(dialog.getSelectedIndex());
                    AdsPreferences.INSTANCE.setCacheAdTimeInHours(activity, newCacheAdTime);
                    updateAdCheckTimeLabel();
                    MusicService.refreshAds(activity);
                    UtilsLib.showToast(getContext(), "Thiết lập đã được áp dụng!");
                }))
                .show();
    }

    private void showGdprRegionDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        final List<String> items = CollectionsKt.listOf(
                "GEOGRAPHY_EEA",
                "GEOGRAPHY_NOT_EEA"
        );
        // Maps stored geography 1 to index 0 (EEA) and anything else to index 1 (NOT_EEA),
        // matching the item order above.
        int oldPosition = (AdsPreferences.getConsentDebugGeography(getContext()) == 1) ? 0 : 1;
        new MaterialDialog.Builder(activity).cancelable(false)
                .title("Thiết lập vị trí địa lý của user để test GDPR")
                .items(items)
                .itemsCallbackSingleChoice(oldPosition, (x, y, z, t) -> true)
                .negativeText("Cancel")
                .positiveText("Apply")
                .onPositive(((dialog, which) -> {
                    // The index is stored plus one: EEA is saved as 1 and NOT_EEA as 2, which the
                    // label and oldPosition logic read back as 1 or not 1.
                    AdsPreferences.INSTANCE.setConsentDebugGeography(activity, dialog.getSelectedIndex() + 1);
                    // Consent is reset and AdManager is notified before the restart, so the
                    // relaunched app asks for consent again under the new debug geography.
                    ConsentManager.Companion.getInstance(activity).resetConsent();
                    AdManager.Companion.getInstance().onConsentStatusChanged();
                    if (tvConsentDebugSettings != null) {
                        tvConsentDebugSettings.setText(AdsPreferences.getConsentDebugGeography(getContext()) == 1 ? "GEOGRAPHY_EEA" : "GEOGRAPHY_NOT_EEA");
                    }
                    restartAppDelayed();
                }))
                .neutralText("Reset Consent status")
                .onNeutral((dialog, which) -> {
                    // The neutral button only resets consent and restarts; the stored geography
                    // stays as it was.
                    ConsentManager.Companion.getInstance(activity).resetConsent();
                    AdManager.Companion.getInstance().onConsentStatusChanged();
                    restartAppDelayed();
                })
                .show();
    }


    /**
     * Offers gaps in minutes between two OPA displays. The choice is saved in milliseconds, pushed
     * into the live AdConfig and shown on the label, with no restart.
     */
    private void showOpaIntervalDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        final List<Integer> items = CollectionsKt.listOf(0, 1, 2, 5, 10, 15, 30, 1000);
        long freqMinutes = AdsPreferences.INSTANCE.getFreqCapInterOpaInMinute(getContext());
        // Converts the stored milliseconds back to minutes to pre-select the matching row. For
        // example, 600000 gives 10 and index 4; a value not in the list gives -1.
        int oldPosition = items.indexOf((int) (freqMinutes / 60000));
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("Giới hạn thời gian giữa 2 lần hiển thị OPA (Minutes)")
                .items(items)
                .itemsCallbackSingleChoice(oldPosition, (d1, d2, d3, d4) -> true)
                .negativeText("Cancel")
                .positiveText("Apply")
                .onPositive(((dialog, which) -> {
                            if (dialog.getSelectedIndex() < 0) {
                                return;
                            }
                            int minutes = items.get(dialog.getSelectedIndex());
                            // The long cast makes the product a long before it is saved. For
                            // example, picking 15 stores 900000.
                            AdsPreferences.INSTANCE.setFreqCapInterOpaInMinute(activity, (long) minutes * 60000);
                            // The value is read back from preferences rather than passed directly,
                            // so AdConfig gets exactly what was stored.
                            AdConfig.Companion.getInstance().setFreqCapInterOpa(AdsPreferences.INSTANCE.getFreqCapInterOpaInMinute(getContext()));
                            updateOpaFreqLabel();
                            UtilsLib.showToast(getContext(), "Thiết lập đã được áp dụng!");
                        })
                )
                .show();
    }

    /**
     * Shows one checkbox per ad type from the stored enable state and saves the full map of
     * checked and unchecked types before a restart.
     */
    private void showAdTypesDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The LinkedHashMap keeps the parse order, so titles and itemEnables line up by index with
        // the dialog rows.
        final LinkedHashMap<String, Boolean> itemsMap = AdConfig.Companion.getInstance().parseAdsEnableState(AdsPreferences.INSTANCE.getAdsEnableState(activity));
        final List<String> titles = CollectionsKt.toList(itemsMap.keySet());
        final List<Boolean> itemEnables = CollectionsKt.toList(itemsMap.values());
        final List<Integer> selectedIndices = new ArrayList<>();
        final int size = itemEnables.size();
        // Collects the indices of enabled types so the multi-choice dialog opens with them already
        // checked. For example, values [true, false, true] give [0, 2].
        for (int i = 0; i < size; i++) {
            Boolean isChecked = itemEnables.get(i);
            if (isChecked) {
                selectedIndices.add(i);
            }
        }
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("ON/OFF các loại ADs")
                .items(titles)
                .itemsCallbackMultiChoice(selectedIndices.toArray(new Integer[0]), (x, y, z) -> true)
                .negativeText("Cancel")
                .positiveText("Apply")
                .onPositive((dialog, which) -> {
                    Map<String, Boolean> newMap = new HashMap<>();
                    final Integer[] selectedPositions = dialog.getSelectedIndices();
                    // Every title gets an entry, true if its index was checked and false
                    // otherwise, so switching a type off is stored explicitly and not just left
                    // out.
                    if (selectedPositions != null) {
                        for (int i = 0; i < titles.size(); i++) {
                            String title = titles.get(i);
                            newMap.put(title, ArraysKt.contains(selectedPositions, i));
                        }
                    }
                    AdsPreferences.INSTANCE.setAdsEnableState(activity, newMap);
                    // The same map is also serialized with Gson and pushed into the live AdConfig,
                    // so it takes effect before the delayed restart.
                    AdConfig.Companion.getInstance().setAdsEnableState(new Gson().toJson(newMap));
                    restartAppDelayed();
                })
                .show();
    }

    /**
     * Asks for the number of screen changes before an inter ad appears. Only a positive whole
     * number different from the current value is saved, followed by a restart.
     */
    private void showInterSwitchCountDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final int oldValue = AdsPreferences.INSTANCE.getInterSwitchScreenCount(getContext());
        new MaterialDialog.Builder(activity)
                .title("Đổi số lần chuyển MH")
                .input("Nhập số lần chuyển MH để hiển thị InterAds", String.valueOf(oldValue), false, ((dialog, input) -> {
                }))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .alwaysCallSingleChoiceCallback().negativeText(R.string.cancel)
                .positiveText(R.string.save)
                .onPositive(((dialog, which) -> {
                    // Starts from the old value, so if no text is available the check below sees
                    // no change and nothing is saved.
                    int value = oldValue;
                    final EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            final String string = text.toString();
                            try {
                                // Empty or non-numeric text, or a number outside the int range,
                                // throws here; the user gets a toast and the dialog's input is
                                // dropped.
                                value = Integer.parseInt(string);
                            } catch (NumberFormatException e) {
                                ToastUtils.showLong("Số lần không hợp lệ", new Object[0]);
                                return;
                            }
                        }
                    }
                    // Zero and negative counts are rejected with a toast. The input type allows
                    // only digits, but the value is checked here anyway.
                    if (value <= 0) {
                        ToastUtils.showLong("Số lần phải lớn hơn 0", new Object[0]);
                        return;
                    }
                    // Entering the current value again saves nothing and skips the restart.
                    if (value != oldValue) {
                        AdsPreferences.INSTANCE.setInterSwitchScreenCount(activity, value);
                        if (tvInterSwitchScreenCount != null) {
                            tvInterSwitchScreenCount.setText(String.valueOf(value));
                        }
                        restartAppDelayed();
                    }
                }))
                .build()
                .show();
    }

}
