/*
 * Builds a dialog where the user picks a minimum song duration in milliseconds from five presets,
 * a turn-off option or a custom number of seconds, then saves it through PreferenceHelper.
 * isAltMode picks which pair of preferences is read and written: the hide-song flag and duration,
 * or the ignore-when-scanning flag and duration. buildDialog must run first, because it binds the
 * views, loads the saved value into hideDuration, attaches listeners and shows that value in the
 * radio buttons. Option clicks and the manual field update hideDuration. The confirm action
 * validates the input, saves it, logs an analytics event, notifies the optional listener, posts
 * HIDE_SHORT_SONG_CHANGED on the default EventBus and closes.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.utility.UtilsLib;

import java.util.List;

import ads.FirebaseEventTracker;
import ads.RemoteAdsConfig;
import app.event.EventType;
import app.util.SongUtils;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class ChooseTimeToHideSongDialog {
    private final AppCompatActivity activity;
    /**
     * Selected duration in milliseconds; -9999 marks the turn-off choice, and saveSelection never
     * stores it as a duration.
     */
    private long hideDuration = 0;
    private TimeChangeListener timeChangeListener;
    /**
     * When true, the dialog edits the ignore-on-scan preferences instead of the hide-song ones.
     */
    private boolean isAltMode = false;

    public ChooseTimeToHideSongDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public ChooseTimeToHideSongDialog(AppCompatActivity activity, boolean isAltMode) {
        this.activity = activity;
        this.isAltMode = isAltMode;
    }

    @BindView(R.id.radio_group)
    RadioGroup radioGroupOption;
    @BindView(R.id.rd_other)
    RadioButton rdManualInput;
    @BindView(R.id.et_orther)
    EditText etManualInput;
    /**
     * Order matters: index 0 is turn-off, and indexes 1 to 5 match the 3, 5, 10, 15 and 30 second
     * presets used in updateSelection.
     */
    @BindViews({R.id.rd_option_turn_off, R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
    List<RadioButton> listRadioButton;

    private void trackSelection() {
        // Nothing is logged when the remote config disables analytics events.
        if (!RemoteAdsConfig.Companion.getInstance().isFirebaseEventsEnabled()) return;

        String selectedOption;

        // A custom entry is reported only as "custom", and a preset as its millisecond value, e.g.
        // "5000".
        if (rdManualInput.isChecked()) {
            selectedOption = "custom";
        } else if (hideDuration == -9999) {
            selectedOption = "turn_off";
        } else {
            selectedOption = String.valueOf(hideDuration);
        }

        FirebaseEventTracker.logExtraValueEvent("hide_short_songs", selectedOption);
    }

    /**
     * Making the field focusable again is needed because clearInputFocus turns focusability off.
     */
    private void showKeyboardForInput() {
        etManualInput.requestFocus();
        etManualInput.setFocusable(true);
        KeyboardUtils.showSoftInput(etManualInput);
    }

    private void updateSelection(long duration) {
        // A real duration is shown only when the matching enabled flag is on: hide-song in normal
        // mode, ignore-when-scan in alt mode. Otherwise the turn-off option is checked and the
        // manual field is emptied.
        if (duration != -9999 && (PreferenceHelper.isHideSong(activity) || isAltMode) && (PreferenceHelper.isIgnoreSongByDurationWhenScan(activity) || !isAltMode)) {
            if (duration == 3000) {
                listRadioButton.get(1).setChecked(true);
            } else if (duration == 5000) {
                listRadioButton.get(2).setChecked(true);
            } else if (duration == 10000) {
                listRadioButton.get(3).setChecked(true);
            } else if (duration == 15000) {
                listRadioButton.get(4).setChecked(true);
            } else if (duration == 30000) {
                listRadioButton.get(5).setChecked(true);
            } else {
                // Any other value goes to the manual field in whole seconds. For example, 45000
                // shows "45", and 1500 shows "1" by integer division. The cursor is placed at the
                // end of the text.
                String val = String.valueOf(duration / 1000);
                rdManualInput.setChecked(true);
                etManualInput.setText(val);
                etManualInput.setSelection(val.length());
            }
        } else {
            etManualInput.setText("");
            listRadioButton.get(0).setChecked(true);
        }
    }

    private boolean onEditorActionDone(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for any of these IME actions; returning false leaves the editor's
        // default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) {
            UtilsLib.showOrHideKeyboard(activity, false);
        }
        return false;
    }

    private void onEditTextFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Clearing the group first keeps the presets and the manual option mutually exclusive;
            // checking rdManualInput then also fires onManualCheckChanged.
            radioGroupOption.clearCheck();
            rdManualInput.setChecked(true);
            showKeyboardForInput();
        }
    }

    /**
     * Runs when rdManualInput becomes checked by a click, by focus on the field or by
     * updateSelection, so each of these also opens the keyboard.
     */
    private void onManualCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            radioGroupOption.clearCheck();
            showKeyboardForInput();
        }
    }

    private void onConfirmClicked(View v, Dialog dialog) {
        // If the manual option is checked and its text is empty or not positive, an error toast
        // appears and the dialog stays open; e.g. "0" is rejected.
        if (rdManualInput.isChecked() && (TextUtils.isEmpty(etManualInput.getText().toString()) || Long.valueOf(etManualInput.getText().toString()) <= 0)) {
            SongUtils.showStringResourceToast(activity, R.string.str_msg_error_input, "ctthsd");
            return;
        }
        // Saving happens before the dialog closes, so the listener and EventBus subscribers get
        // the new value while it is still showing.
        saveSelection();
        trackSelection();
        clearInputFocus();
        dialog.dismiss();
    }


    /**
     * Cancel drops focus and closes; option clicks made so far changed only hideDuration and are
     * not written to preferences.
     */
    private void onCancelClicked(View v, Dialog dialog) {
        clearInputFocus();
        dialog.dismiss();
    }

    /**
     * The null checks let this public method run before buildDialog has bound the views. Turning
     * focusability off keeps the field from taking focus until the user taps it.
     */
    public void clearInputFocus() {
        if (etManualInput != null && rdManualInput != null) {
            etManualInput.clearFocus();
            etManualInput.setFocusable(false);
            KeyboardUtils.hideSoftInput(etManualInput);
        }
    }

    public void saveSelection() {
        // The manual text is in seconds and is converted to milliseconds, e.g. 20 becomes 20000.
        // With an empty field, the last preset value stays in hideDuration.
        if (rdManualInput.isChecked() && !TextUtils.isEmpty(etManualInput.getText().toString())) {
            hideDuration = Long.valueOf(etManualInput.getText().toString()) * 1000;
        }
        // On turn-off only the enabled flag is cleared, so the previously stored duration is kept.
        if (hideDuration != -9999) {
            if (isAltMode) {
                PreferenceHelper.setDurationIgnoreSongWhenScan(activity, hideDuration);
            } else {
                PreferenceHelper.setDurationHideSong(activity, hideDuration);
            }
        }
        // The flag records whether any duration is active, so it is false only for the -9999
        // sentinel.
        if (isAltMode)
            PreferenceHelper.setIgnoreSongByDurationWhenScan(activity, hideDuration != -9999);
        else
            PreferenceHelper.setHideSong(activity, hideDuration != -9999);
        if (timeChangeListener != null) timeChangeListener.onTimeChanged(hideDuration);
        // Posted on every save, even when the value did not change.
        EventBus.getDefault().post(EventType.HIDE_SHORT_SONG_CHANGED);
    }

    /**
     * Tapping the field selects the manual option and clears the presets.
     */
    @OnClick(R.id.et_orther)
    public void onClickEdit() {
        rdManualInput.setChecked(true);
        radioGroupOption.clearCheck();
        showKeyboardForInput();
    }

    /**
     * Keeps one selection across the presets and the manual option: it drops focus and the manual
     * check, then checks the tapped preset and sets hideDuration in milliseconds.
     */
    @OnClick({R.id.rd_option_turn_off, R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
    public void onOptionChoose(View v) {
        clearInputFocus();
        if (rdManualInput.isChecked()) rdManualInput.setChecked(false);
        radioGroupOption.check(v.getId());

        switch (v.getId()) {
            case R.id.rd_option_1:
                hideDuration = 3000;
                break;
            case R.id.rd_option_2:
                hideDuration = 5000;
                break;
            case R.id.rd_option_3:
                hideDuration = 10000;
                break;
            case R.id.rd_option_4:
                hideDuration = 15000;
                break;
            case R.id.rd_option_5:
                hideDuration = 30000;
                break;
            case R.id.rd_option_turn_off:
                hideDuration = -9999;
                break;
        }
    }

    /**
     * Returns this for chaining; after each save the listener receives the millisecond value or
     * -9999.
     */
    public ChooseTimeToHideSongDialog setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
        return this;
    }

    public CommonDialogFragment buildDialog() {
        @SuppressLint("InflateParams")
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_time_hide_song, null);
        // Binding must come before any field access below, since all view fields are filled here.
        ButterKnife.bind(this, dialogView);

        // A disabled flag loads -9999, so updateSelection shows turn-off whatever duration is
        // stored.
        if (isAltMode) {
            if (!PreferenceHelper.isIgnoreSongByDurationWhenScan(activity)) {
                hideDuration = -9999;
            } else {
                hideDuration = PreferenceHelper.getDurationIgnoreSongWhenScan(activity);

            }
        } else {
            if (!PreferenceHelper.isHideSong(activity)) {
                hideDuration = -9999;
            } else {
                hideDuration = PreferenceHelper.getDurationHideSong(activity);

            }
        }

        // Runs before the listeners are attached, so the field starts unfocusable and without the
        // keyboard.
        clearInputFocus();

        etManualInput.setOnEditorActionListener((v, actionId, event) -> onEditorActionDone(v, actionId, event));
        etManualInput.setOnFocusChangeListener((v, hasFocus) -> onEditTextFocusChanged(v, hasFocus));
        rdManualInput.setOnCheckedChangeListener((compoundButton, isChecked) -> onManualCheckChanged(compoundButton, isChecked));

        // Called after the check listener is set, so a custom saved value checks the manual option
        // and also opens the keyboard.
        updateSelection(hideDuration);

        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes(R.string.lbl_duration_less_than)
                .customView(dialogView)
                .actions(
                        DialogItem.create(SongUtils.getContextThemeData(activity, R.attr.home_accent_color), R.string.confirm, (v, dialog) -> onConfirmClicked(v, dialog)),
                        DialogItem.createSecondary(R.string.cancel, (v, dialog) -> onCancelClicked(v, dialog))
                );
        return DialogUtils.newCommonDialog(activity, builder.build());
    }

    public interface TimeChangeListener {
        void onTimeChanged(long timeChanged);
    }
}
