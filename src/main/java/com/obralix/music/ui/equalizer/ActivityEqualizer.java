/*
 * Drives the equalizer screen. It builds band sliders, preset tabs, bass and virtualizer knobs, a
 * reverb picker and an on/off switch around the AudioEffects object taken from MusicPlayer.
 * onCreate binds the views and calls initViews, which wires the knobs and loads state only if an
 * effects object exists. It then sets the switch and the overlay panel before attaching the switch
 * listener. The presets list and the profileTabs positions share the selectedTab index, and
 * bandViews follows band order. Turning the switch on runs asynchronously, and applyEnabled
 * rebuilds the whole panel when the result arrives.
 */
package com.obralix.music.ui.equalizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ads.FirebaseEventTracker;

import audio.AudioEffects;
import audio.EqualizerPreset;

import app.base.PlaybackActivity;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomMenuDialogs;

import app.listitem.GroupItem;
import app.listitem.SectionItem;
import app.listitem.TaggedItem;

import callback.ActionCallback;

import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityEqualizer extends PlaybackActivity {

    /**
     * Position in both presets and profileTabs. setupTabs sets it to the tab whose preset id
     * matches the current preset, and the end of a band drag sets it back to 0.
     */
    private int selectedTab;
    /**
     * True when some activity on the device resolves the system audio effect control panel intent;
     * set once in onCreate.
     */
    private boolean hasEffectPanel;
    /**
     * One view per equalizer band, in band order; applyBandLevels indexes it by position in a
     * levels array.
     */
    private ArrayList<EqualizerBandView> bandViews = new ArrayList<>();
    /**
     * Copy of the equalizer's presets in the same order as the tabs, so a tab position picks its
     * preset here.
     */
    private ArrayList<EqualizerPreset> presets = new ArrayList<>();
    /**
     * Set before the switch is unchecked from code, so the next onSwitchChanged call returns
     * without enabling or disabling anything.
     */
    private boolean ignoreSwitchChange = false;
    /**
     * True while a drag's end resets the bands and moves to tab 0. Meanwhile selectTab only
     * records the index and band changes are retried later.
     */
    private volatile boolean isBusy = false;

    @BindView(R.id.tv_max_db)
    TextView tvDbMax;
    @BindView(R.id.tv_min_db)
    TextView tvDbMin;
    @BindView(R.id.tv_middle_db)
    TextView tvDbMiddle;
    @BindView(R.id.tv_reverb_name)
    TextView tvReverbName;
    @BindView(R.id.controllerVirtualizer)
    AnalogController virtualizerController;
    @BindView(R.id.controllerBass)
    AnalogController bassController;
    @BindView(R.id.sw_onoff_eq)
    SwitchCompat equalizerSwitch;
    /**
     * Looked up by hand in onCreate rather than bound, and null-checked wherever it is used.
     */
    TabLayout profileTabs;
    @BindView(R.id.tv_label_virtualizer)
    TextView lbVirt;
    @BindView(R.id.tv_label_bass)
    TextView lbBass;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ll_band_container)
    LinearLayout llBandContainer;

    @BindView(R.id.fl_effect_area)
    ViewGroup flEffectArea;

    @BindView(R.id.tv_label_unsupport_virt)
    TextView lbUnsupportVirt;

    @BindView(R.id.tv_label_unsupport_bass)
    TextView lbUnsupportBass;

    @BindView(R.id.ll_bass_container)
    ViewGroup llBassContainer;

    @BindView(R.id.ll_virtual_container)
    ViewGroup llVirtualContainer;


    @BindView(R.id.fr_disable_equalizer)
    FrameLayout fr_disable_equalizer;

    @BindView(R.id.txt_please_enable_equalizer)
    TextView txt_please_enable_equalizer;

    /**
     * Shared by every call to start; compared against elapsedRealtime so wall-clock changes do not
     * affect it.
     */
    private static long lastLaunchTime;

    /**
     * Ignores a call that comes less than 1000 ms after the last accepted one. For calls at 5000
     * and 5600, the second is dropped, and a call at 6100 is accepted because 1100 is not below
     * 1000.
     */
    public static void start(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastLaunchTime < 1000) {
            return;
        }
        lastLaunchTime = now;

        Intent launchIntent = new Intent(context, ActivityEqualizer.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(launchIntent);
        } else {
            // Starting an activity from a context that is not an Activity requires a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // Binding must follow setContentView so the annotated fields find their views.
        ButterKnife.bind(this);
        profileTabs = findViewById(R.id.tab_eq_profiles);
        hasEffectPanel = isEffectPanelAvailable();
        updateTheme(findViewById(R.id.equalizer_main_background));
        // Runs after binding because it reads the bound views and profileTabs.
        initViews();
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "equalizer");
    }

    // -------------------------------------------------------------------------
    // Setup
    // -------------------------------------------------------------------------

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        if (virtualizerController != null) {
            virtualizerController.setLabel("");
            virtualizerController.setMinMaxLabels(getString(R.string.str_lbl_min), getString(R.string.str_lbl_max));
            virtualizerController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    final AudioEffects equalizer = MusicPlayer.getMediaPlayer();
                    if (equalizer != null) {
                        // Maps knob progress to strength as progress times 1000 divided by 19:
                        // progress 19 gives 1000, and progress 10 gives 526 after integer
                        // division.
                        equalizer.setVirtualizerStrength((short) ((progress * 1000) / 19));
                    }
                }
            });
        }

        if (bassController != null) {
            bassController.setLabel("");
            bassController.setMinMaxLabels(getString(R.string.str_lbl_min), getString(R.string.str_lbl_max));
            bassController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    final AudioEffects equalizer = MusicPlayer.getMediaPlayer();
                    if (equalizer != null) {
                        equalizer.setBassBoostStrength((short) ((progress * 1000) / 19));
                    }
                }
            });
        }

        // Prefers the player's effects object and falls back to MusicPlayer.getAudioEffects. If
        // both are null, no sliders, tabs or labels are built.
        AudioEffects existing = MusicPlayer.getMediaPlayer();
        if (existing == null) {
            existing = MusicPlayer.getAudioEffects();
        }
        if (existing != null) {
            loadEqualizerState(existing);
            setupTabs(existing);
            updateFeatureAvailability(existing);
            updateReverbLabel(existing);
        }

        // The switch and panel are set before the change listener is attached at the end, so these
        // setChecked calls never reach onSwitchChanged.
        final boolean enabled = AudioEffects.isEnabled(getActivityContext());
        if (enabled) {
            equalizerSwitch.setChecked(true);
            if (existing == null) {
                showDialogRes(R.string.str_alert_title_failure, R.string.str_eq_msg_not_init2);
                // The flag is cleared again below before the listener is attached, so this
                // unchecking changes nothing but the UI.
                ignoreSwitchChange = true;
                equalizerSwitch.setChecked(false);
                setPanelEnabled(false);
            } else {
                setPanelEnabled(true);
            }
        } else {
            equalizerSwitch.setChecked(false);
            setPanelEnabled(false);
        }

        ignoreSwitchChange = false;
        equalizerSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    /**
     * Reads the saved "virtualizer" strength, defaulting to the live one, and maps it back to knob
     * progress by times 19 divided by 1000. Strength 1000 gives 19, and 52 gives 0, which is
     * raised to 1.
     */
    private void restoreVirtualizer(AudioEffects equalizer) {
        if (equalizer != null && bassController != null) {
            int progress = getSharedPreferences("audio_effects", Context.MODE_PRIVATE).
                    getInt("virtualizer", equalizer.getVirtualizerStrength());
            int value = (progress * 19) / 1000;
            if (value == 0) {
                virtualizerController.setProgress(1);
            } else {
                virtualizerController.setProgress(value);
            }
        }
    }

    /**
     * Same mapping as restoreVirtualizer for the saved "bassboost" strength: 600 times 19 is
     * 11400, which becomes progress 11 after integer division.
     */
    public void restoreBass(AudioEffects equalizer) {
        if (equalizer != null && bassController != null) {
            int progress = getSharedPreferences("audio_effects", Context.MODE_PRIVATE).
                    getInt("bassboost", equalizer.getBassBoostStrength());
            int value = (progress * 19) / 1000;
            if (value == 0) {
                bassController.setProgress(1);
            } else {
                bassController.setProgress(value);
            }
        }
    }

    /**
     * Rebuilds one tab per preset, tagged with the preset id. selectedTab becomes the position
     * whose id equals the current preset id, or stays 0 when none matches.
     */
    private void setupTabs(AudioEffects equalizer) {
        if (profileTabs == null) return;
        selectedTab = 0;
        profileTabs.removeAllTabs();
        int idx = 0;
        int currentPresetId = equalizer.getCurrentPresetId();
        for (EqualizerPreset preset : equalizer.getPresets()) {
            TabLayout.Tab tab = this.profileTabs.newTab();
            tab.setText(preset.getName());
            tab.setTag(preset.getId());
            this.profileTabs.addTab(tab);
            if (preset.getId() == currentPresetId) {
                selectedTab = idx;
            }
            idx++;
        }
        this.profileTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The selection is posted after 100 ms. When it fires, onTabSelected reaches selectTab
        // with the index already stored, so no preset is reapplied over the current levels.
        profileTabs.postDelayed(this::scrollToSelectedTab, 100);
        // Shows the equalizer's current levels rather than the selected preset's stored levels.
        applyBandLevels(equalizer.getCurrentBandLevels());

        restoreBass(equalizer);
        restoreVirtualizer(equalizer);
    }

    /**
     * The presets copy must be refreshed before setupTabs uses tab positions as indexes. The band
     * views must exist before any levels are applied to them.
     */
    private void loadEqualizerState(AudioEffects equalizer) {
        presets.clear();
        presets.addAll(equalizer.getPresets());

        updateDbLabels(equalizer);
        createBandSeekBars(equalizer);
    }

    /**
     * Clears and recreates one band view per band, each given the band level range and its center
     * frequency.
     */
    private void createBandSeekBars(AudioEffects equalizer) {
        llBandContainer.removeAllViews();
        bandViews.clear();

        final int numBands = equalizer.getNumberOfBands();
        // Zero width with weight 1 gives every band an equal share of the container width.
        final LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        final LinearLayout.LayoutParams item = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);

        // Holds the minimum and maximum band levels, which each seek bar receives as its range.
        short[] bandLevels = equalizer.getBandLevelRange();
        int[] centerFrequencies = equalizer.getCenterFrequencies();

        for (int i1 = 0; i1 < numBands; i1++) {
            EqualizerBandView band = new EqualizerBandView(getActivityContext(), i1);
            band.setupSeekBar(bandLevels, new EqualizerSeekBar.BandChangeListener() {
                private final Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onStartTracking(EqualizerSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(EqualizerSeekBar seekBar, int progress) {
                    applyBandChange(seekBar, progress);
                }

                // While isBusy is set, the change is retried every 200 ms until the flag clears.
                // Otherwise the level is written on the main thread.
                private void applyBandChange(final EqualizerSeekBar seekBar, final int progress) {
                    if (isBusy) {
                        // retry later
                        mainHandler.postDelayed(() -> deferChange(seekBar, progress), 200);
                    } else {
                        mainHandler.removeCallbacks(null);
                        mainHandler.post(() -> updateBandLevel(progress, band));
                    }
                }

                private void deferChange(EqualizerSeekBar seekBar, int progress) {
                    applyBandChange(seekBar, progress);
                }

                // Casts the progress to a short level and writes it to the player's band. The
                // value setBandLevel returns becomes the band's label text.
                private static void updateBandLevel(int progress, EqualizerBandView bandView) {
                    short level = (short) progress;
                    if (MusicPlayer.getMediaPlayer() != null)
                        bandView.setLevelText(MusicPlayer.getMediaPlayer().setBandLevel(bandView.getBandIndex(), level));
                }

                // With a negative preset id selected, the dragged band index goes to applyPreset
                // along with that id. Otherwise the bands are reset and tab 0 is selected while
                // isBusy keeps selectTab from applying a preset.
                @Override
                public void onStopTracking(EqualizerSeekBar seekBar) {
                    final AudioEffects equalizer = MusicPlayer.getMediaPlayer();
                    if (equalizer == null) {
                        showSystemError();
                        return;
                    }
                    EqualizerPreset currentPreset = presets.get(selectedTab);
                    if (currentPreset.getId() < 0) {
                        equalizer.applyPreset(currentPreset.getId(), band.getBandIndex());
                    } else {
                        isBusy = true;
                        equalizer.resetBands();
                        TabLayout tabs = profileTabs;
                        if (tabs != null) {
                            tabs.selectTab(tabs.getTabAt(0));
                        }
                        selectedTab = 0;
                        isBusy = false;
                    }
                }
            });
            // Frequencies are read by the same index as the band, so the array must have at least
            // numBands entries.
            band.setFrequencyText(centerFrequencies[i1]);
            bandViews.add(band);
            llBandContainer.addView(band.getRootView(), container);
        }
    }

    // -------------------------------------------------------------------------
    // Features
    // -------------------------------------------------------------------------

    private void updateReverbLabel(AudioEffects equalizer) {
        // The label doubles as the button that opens the reverb picker.
        tvReverbName.setText(getReverbName(equalizer.getReverbPreset()));
        tvReverbName.setOnClickListener(this::onReverbClicked);
    }

    /**
     * Each unsupported effect gets a gray label, a visible notice and a disabled knob; a supported
     * one gets white text and an enabled knob.
     */
    private void updateFeatureAvailability(AudioEffects equalizer) {
        if (equalizer.isBassSupported()) {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportBass.setVisibility(View.GONE);

            bassController.setEnabled(true);
            bassController.invalidate();
        } else {
            lbBass.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportBass.setVisibility(View.VISIBLE);

            bassController.setEnabled(false);
            bassController.invalidate();
        }
        if (equalizer.isVirtualizerSupported()) {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.white));
            lbUnsupportVirt.setVisibility(View.GONE);

            virtualizerController.setEnabled(true);
            virtualizerController.invalidate();
        } else {
            lbVirt.setTextColor(ContextCompat.getColor(this, R.color.gray));
            lbUnsupportVirt.setVisibility(View.VISIBLE);

            virtualizerController.setEnabled(false);
            virtualizerController.invalidate();
        }
    }

    // -------------------------------------------------------------------------
    // Preset application
    // -------------------------------------------------------------------------

    private void selectTab(int index) {
        // Reselecting the same index does nothing. While isBusy, the index is recorded but no
        // preset is applied.
        if (selectedTab == index) {
            return;
        }

        selectedTab = index;
        if (isBusy) {
            return;
        }
        applyPreset(presets.get(index));
    }

    /**
     * Asks the equalizer for the preset's stored band levels by id and moves the band views to
     * them.
     */
    private void applyPreset(EqualizerPreset preset) {
        AudioEffects equalizer = MusicPlayer.getMediaPlayer();
        if (equalizer != null) {
            short[] levels = equalizer.getPresetBandLevels(preset.getId());
            applyBandLevels(levels);
        } else {
            showSystemError();
        }
    }

    /**
     * Walks the levels array by position, so an array longer than bandViews throws
     * IndexOutOfBoundsException.
     */
    private void applyBandLevels(short[] levels) {
        for (int i1 = 0; i1 < levels.length; i1++) {
            bandViews.get(i1).setBandLevel(levels[i1]);
        }
    }

    // -------------------------------------------------------------------------
    // Reverb
    // -------------------------------------------------------------------------

    private void openReverbDialog() {
        // Without a player effects object only an error toast is shown; otherwise the picker opens
        // at the current reverb preset.
        final AudioEffects equalizer = MusicPlayer.getMediaPlayer();
        if (equalizer == null) {
            showSystemError();
            return;
        }
        short preset = equalizer.getReverbPreset();
        showReverbDialog(this, preset, this::setReverbPreset);
    }

    private void showReverbDialog(BaseActivity context, int reverbId, PresetSelectListener listener) {
        // One group, id 101, whose item ids match the cases in getReverbName; the current preset
        // is passed as the group's level.
        List options = Collections.singletonList(GroupItem.create(101, Arrays.asList(
                TaggedItem.create(0, context.getString(R.string.str_none)),
                TaggedItem.create(6, context.getString(R.string.str_traditional)),
                TaggedItem.create(1, context.getString(R.string.str_small_room)),
                TaggedItem.create(2, context.getString(R.string.str_medium_room)),
                TaggedItem.create(3, context.getString(R.string.str_large_room)),
                TaggedItem.create(4, context.getString(R.string.str_medium_hall)),
                TaggedItem.create(5, context.getString(R.string.str_large_hall))
        )).setLevel(reverbId));

        BottomMenuConfig.BottomMenuConfigBuilder configBuilder = new BottomMenuConfig.BottomMenuConfigBuilder();
        // Confirm is wired as the negative action and cancel as the positive one; only confirm
        // reaches onPresetConfirmed.
        configBuilder.setTitleRes(R.string.str_preset_verb)
                .setItems(options)
                .setNegativeAction(SectionItem.createWithId(R.string.confirm,
                        (v, dialog, items, level) -> onPresetConfirmed(listener, v, dialog, items, level)))
                .setPositiveAction(SectionItem.createWithId(R.string.cancel, new ActionCallback<List<Object>>() {
                    @Override
                    public void onAction(View v, Dialog dialog, List<Object> item, List<Integer> returnData) {
                        dialog.dismiss();
                    }
                }));

        BottomMenuDialogs.show(context, configBuilder.build());
    }

    /**
     * The first entry of the returned level list becomes the reverb preset. With an empty list
     * nothing is applied and the dialog stays open.
     */
    private static void onPresetConfirmed(PresetSelectListener listener, View v, Dialog dialog, List items, List level) {
        if (level.size() > 0) {
            listener.onPresetSelected((short) ((Integer) level.get(0)).intValue());
            // dismiss
            dialog.dismiss();
        }
    }

    /**
     * Writes the preset to the player's effects and updates the label through getReverbName.
     */
    private void setReverbPreset(short preset) {
        if (MusicPlayer.getMediaPlayer() == null) {
            showSystemError();
        } else {
            MusicPlayer.getMediaPlayer().setReverbPreset(preset);
            tvReverbName.setText(getReverbName(preset));
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private void updateDbLabels(AudioEffects equalizer) {
        // Range values are divided by 100 to get dB. For a range of -1500 to 1500 the labels read
        // "15dB", "-15dB" and "0", and -1250 shows as "-12.5".
        short[] bandLevelRange = equalizer.getBandLevelRange();
        float minDb = bandLevelRange[0] / 100.0f;
        float maxDb = bandLevelRange[1] / 100.0f;
        // Locale.US fixes the decimal separator to a dot, and "#.#" keeps at most one decimal.
        NumberFormat nf = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        tvDbMax.setText(nf.format(maxDb) + "dB");
        tvDbMin.setText(nf.format(minDb) + "dB");
        tvDbMiddle.setText(nf.format((minDb + maxDb) / 2));
    }

    /**
     * Maps reverb ids 0 to 6 to names, and any other id shows the same name as 0.
     */
    private String getReverbName(short preset) {
        switch (preset) {
            case 0:
                return getString(R.string.str_none);
            case 1:
                return getString(R.string.str_small_room);
            case 2:
                return getString(R.string.str_medium_room);
            case 3:
                return getString(R.string.str_large_room);
            case 4:
                return getString(R.string.str_medium_hall);
            case 5:
                return getString(R.string.str_large_hall);
            case 6:
                return getString(R.string.str_traditional);
            default:
                return getString(R.string.str_none);
        }
    }

    /**
     * Checks whether the system audio effect control panel intent resolves through the package
     * manager.
     */
    private boolean isEffectPanelAvailable() {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        return intent.resolveActivity(getApplicationContext().getPackageManager()) != null;
    }

    /**
     * Receives the result of the second enable call in applyEnabled, which needs no follow-up.
     */
    private static void onIgnoredResult(Boolean result) {
        // ignored
    }

    // -------------------------------------------------------------------------
    // View callbacks
    // -------------------------------------------------------------------------

    private void onReverbClicked(View v) {
        openReverbDialog();
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    /**
     * Switching on saves the enabled setting and attaches the player's audio session before
     * enabling asynchronously. Switching off saves the setting and detaches the session first.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch stays unclickable until an applyEnabled callback restores it, which blocks
        // toggling again while an enable or disable is still pending. An ignored change restores
        // it at once.
        equalizerSwitch.setClickable(false);
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            equalizerSwitch.setClickable(true);
            return;
        }

        if (isChecked) {
            AudioEffects.setSessionEnabled(getActivityContext(), true);
            AudioEffects.attachSession(this, MusicPlayer.getAudioSessionId());

            AudioEffects equalizer = MusicPlayer.getMediaPlayer();
            if (equalizer == null)
                equalizer = MusicPlayer.getAudioEffects();

            if (equalizer == null) {
                showDialogRes(R.string.str_alert_title_failure, R.string.str_eq_msg_not_init2);

                // Unchecking from inside this callback does not call it again, so no disable
                // starts and the switch is made clickable here.
                equalizerSwitch.setChecked(false);
                equalizerSwitch.setClickable(true);
                setPanelEnabled(false);
            } else {
                // Enabling completes later; applyEnabled receives the result and restores
                // clickability.
                equalizer.setEnabledAsync(true, disposables, this::applyEnabled);
            }
        } else {
            AudioEffects.setSessionEnabled(getActivityContext(), false);
            AudioEffects.detachSession(this, MusicPlayer.getAudioSessionId());

            // The panel is disabled and the switch made clickable at once, without waiting for the
            // asynchronous disable.
            applyEnabled(false);
            AudioEffects equalizer = MusicPlayer.getMediaPlayer();
            if (equalizer != null) {
                equalizer.setEnabledAsync(false, disposables, this::applyEnabled);
            }
        }
    }

    /**
     * The callback can arrive after the screen is closing, so it returns early to avoid touching
     * views. When enabled, it reloads presets, bands, tabs, labels and feature state, then
     * requests enabling once more.
     */
    private void applyEnabled(boolean enabled) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        equalizerSwitch.setClickable(true);
        if (!enabled) {
            setPanelEnabled(false);
        } else {
            final AudioEffects equalizer = MusicPlayer.getMediaPlayer();
            if (equalizer != null) {
                loadEqualizerState(equalizer);
                setupTabs(equalizer);
                setPanelEnabled(true);
                updateFeatureAvailability(equalizer);
                updateReverbLabel(equalizer);
                equalizer.setEnabledAsync(true, disposables, ActivityEqualizer::onIgnoredResult);
            }
        }
    }

    /**
     * Selects the tab stored in selectedTab, which brings that tab into view.
     */
    private void scrollToSelectedTab() {
        TabLayout tabs = profileTabs;
        if (tabs != null) {
            tabs.selectTab(tabs.getTabAt(selectedTab));
        }
    }

    /**
     * When disabled, the overlay frame covers the controls, and the hint stays hidden until the
     * overlay is tapped.
     */
    private void setPanelEnabled(boolean enabled) {
        if (enabled) {

            fr_disable_equalizer.setVisibility(View.GONE);

        } else {
            fr_disable_equalizer.setVisibility(View.VISIBLE);

            txt_please_enable_equalizer.setVisibility(View.GONE);
        }
    }

    private void showSystemError() {
        SongUtils.showStringResourceToast(this, R.string.iap_system_fail, "eqact2");
    }

    /**
     * Tapping the overlay that covers the disabled panel reveals the enable hint.
     */
    @OnClick(R.id.fr_disable_equalizer)
    void clickDisable() {
        txt_please_enable_equalizer.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the reverb id chosen in the picker; openReverbDialog passes setReverbPreset as this
     * listener.
     */
    public interface PresetSelectListener {
        void onPresetSelected(short preset);
    }

}
