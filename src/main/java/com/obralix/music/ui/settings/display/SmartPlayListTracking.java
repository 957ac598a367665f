/*
 * createTrackLimitDialog inflates the layout, binds the views, puts the saved choice back on
 * screen and returns a dialog with Confirm and Cancel buttons. Preset clicks go through
 * onOptionChoose, which maps each radio id to a day count. Tapping or focusing the text field
 * switches the dialog to custom mode. On Confirm, applyTrackLimit checks any custom number, saves
 * the custom flag and the day count, and reports the new summary to the listener. Both buttons
 * clear the custom input before dismissing.
 */
package com.obralix.music.ui.settings.display;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import ads.FirebaseEventTracker;
import settings.AppSettings;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

/**
 * Builds the dialog for the recently-added playlist time limit and saves the choice to
 * AppSettings. Use one instance per dialog: trackLimitDays holds the pending choice, and it starts
 * at the saved preset, or at 0 until a preset is clicked or a custom value is accepted.
 */
public class SmartPlayListTracking {

    /**
     * These views are bound by ButterKnife.bind in createTrackLimitDialog and stay null until
     * then, which is why clearManualInput checks them for null.
     */
    @BindView(R.id.edt_custom)
    EditText etManualInput;
    @BindView(R.id.radio_group)
    RadioGroup radioGroupOption;
    @BindView(R.id.rd_custom)
    RadioButton radCustom;

    /**
     * A day count. The "forever" preset stores 100000 in it.
     */
    private int trackLimitDays;
    private final AppCompatActivity activity;
    private TrackLimitListener listener;

    public SmartPlayListTracking(AppCompatActivity activity) {
        this.activity = activity;
    }

    private void showKeyboardForInput() {
        etManualInput.requestFocus();
        etManualInput.setFocusable(true);
        KeyboardUtils.showSoftInput(etManualInput);
    }

    /**
     * The event suffix is taken from the preset value before any custom override. For a custom
     * choice the text is trimmed and parsed: "  45 " gives 45. Empty text, "abc", a negative
     * number or a value too large for an int all end up at 0 or below, show a toast and return
     * early, leaving the dialog open.
     */
    private void applyTrackLimit(AppSettings settings, View buttonView, Dialog dialog) {
        String eventTrack = String.valueOf(trackLimitDays);
        if (radCustom.isChecked()) {
            int customDays;
            try {
                customDays = etManualInput.getText() == null ? 0
                        : Integer.parseInt(etManualInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                customDays = 0;
            }
            if (customDays <= 0) {
                Toast.makeText(activity, activity.getString(R.string.input_track_limit_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            trackLimitDays = customDays;
            eventTrack = "custom";
        }

        // The custom flag is read before clearManualInput unchecks radCustom further down. For
        // example, choosing rd_month saves false and 30 and logs the suffix "30".
        settings.setPlaylistIntervalCustom(radCustom.isChecked());
        settings.setLastAddedInterval(trackLimitDays);
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_other_recent_playlist_track_time_" + eventTrack);

        if (listener != null) {
            // The listener gets the summary text that AppSettings builds from the values just
            // saved.
            listener.onTrackLimitSet(settings.getAddedIntervalSummary(activity));
        }
        clearManualInput();
        dialog.dismiss();
    }

    /**
     * Closes the dialog without saving. The pending trackLimitDays remains in this instance.
     */
    private void dismissDialog(View buttonView, Dialog dialog) {
        clearManualInput(); // clear dialog state when it is hiding.
        dialog.dismiss();
    }

    /**
     * Consumes only the Done action, which drops focus and hides the keyboard. Any other action
     * returns false and is left to the default handling.
     */
    private boolean onManualInputDone(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            etManualInput.clearFocus();
            KeyboardUtils.hideSoftInput(etManualInput);
            return true;
        }
        return false;
    }

    /**
     * Gaining focus clears the preset group, checks radCustom and opens the keyboard.
     */
    private void onManualInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            radioGroupOption.clearCheck();
            radCustom.setChecked(true);
            showKeyboardForInput();
        }
    }

    private void onCustomOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radioGroupOption.clearCheck();
            showKeyboardForInput();
        }
    }

    /**
     * Unchecks radCustom and makes the field unfocusable, so it gains focus again only through
     * showKeyboardForInput. Before binding, the null guard makes this a no-op.
     */
    public void clearManualInput() {
        if (etManualInput != null && radCustom != null) {
            etManualInput.clearFocus();
            etManualInput.setFocusable(false);
            KeyboardUtils.hideSoftInput(etManualInput);
            radCustom.setChecked(false);
        }
    }

    public void setTrackLimitListener(TrackLimitListener listener) {
        this.listener = listener;
    }

    public CommonDialogFragment createTrackLimitDialog() {
        AppSettings settings = AppSettings.getInstance(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_tracking_limit, null);
        // Binding must come before clearManualInput and the other view calls below, because they
        // use the bound fields.
        ButterKnife.bind(this, dialogView);
        RadioButton rdT = dialogView.findViewById(R.id.rd_today);
        RadioButton rdW = dialogView.findViewById(R.id.rd_this_week);
        RadioButton rdM = dialogView.findViewById(R.id.rd_month);
        RadioButton rd3M = dialogView.findViewById(R.id.rd_3_month);
        RadioButton rd6M = dialogView.findViewById(R.id.rd_6_month);
        RadioButton rdYear = dialogView.findViewById(R.id.rd_year);
        RadioButton rdForever = dialogView.findViewById(R.id.rd_forever);

        clearManualInput(); // clear previous editing field
        DialogConfig conf = new DialogConfig.Builder()
                .customView(dialogView)
                .title(activity.getString(R.string.recent_added_playlist_track_time))
                .actions(
                        DialogItem.createAccent(activity, R.string.confirm, (buttonView, dialog) ->
                                applyTrackLimit(settings, buttonView, dialog)),
                        DialogItem.createSecondary(R.string.cancel, this::dismissDialog)
                )
                .build();

        etManualInput.setOnEditorActionListener(this::onManualInputDone);

        // In custom mode the field is filled with the saved label, and trackLimitDays stays 0
        // until Confirm parses the field.
        if (settings.isPlaylistIntervalCustom()) {
            radCustom.setChecked(true);
            etManualInput.setText(settings.getAddedIntervalLabel(activity));
        } else {
            rdT.setChecked(settings.isAddedInterval1Day());
            rdW.setChecked(settings.isAddedInterval7Days());
            rdM.setChecked(settings.isAddedInterval30Days());
            rd3M.setChecked(settings.isAddedInterval90Days());
            rd6M.setChecked(settings.isAddedInterval180Days());
            rdYear.setChecked(settings.isAddedInterval365Days());
            rdForever.setChecked(settings.isAddedIntervalForever());
            // Sends the restored radio through onOptionChoose so trackLimitDays matches it. For
            // example, a saved 90-day interval checks rd3M, which sets trackLimitDays to 90. If no
            // preset is checked, the value stays 0.
            int restoredId = radioGroupOption.getCheckedRadioButtonId();
            if (restoredId != View.NO_ID) {
                onOptionChoose(dialogView.findViewById(restoredId));
            }
        }

        // Event listeners
        etManualInput.setOnFocusChangeListener(this::onManualInputFocusChanged);
        // Both listeners are attached only after the saved state has been restored, so the
        // setChecked calls above do not fire onCustomOptionChecked or open the keyboard.
        radCustom.setOnCheckedChangeListener(this::onCustomOptionChecked);

        return DialogUtils.newCommonDialog(activity, conf);
    }

    /**
     * A tap on the text field selects custom mode even when the field cannot take focus.
     */
    @OnClick(R.id.edt_custom)
    public void onClickEdit() {
        radCustom.setChecked(true);
        radioGroupOption.clearCheck();
        showKeyboardForInput();
    }

    /**
     * Clears the custom input first, which unchecks radCustom, then checks the clicked preset and
     * sets the day count that belongs to it.
     */
    @OnClick({R.id.rd_today, R.id.rd_forever, R.id.rd_this_week, R.id.rd_month, R.id.rd_6_month, R.id.rd_3_month, R.id.rd_year})
    public void onOptionChoose(View v) {
        clearManualInput(); // clear editing field
        radioGroupOption.check(v.getId());
        switch (v.getId()) {
            case R.id.rd_today:
                trackLimitDays = 1;
                break;
            case R.id.rd_this_week:
                trackLimitDays = 7;
                break;
            case R.id.rd_forever:
                trackLimitDays = 100000;
                break;
            case R.id.rd_month:
                trackLimitDays = 30;
                break;
            case R.id.rd_3_month:
                trackLimitDays = 90;
                break;
            case R.id.rd_6_month:
                trackLimitDays = 180;
                break;
            case R.id.rd_year:
                trackLimitDays = 365;
                break;
            default:
                break;
        }
    }

    /**
     * Called after a successful Confirm, with the summary that AppSettings returns for the saved
     * interval.
     */
    public interface TrackLimitListener {
        void onTrackLimitSet(String label);
    }
}
