/*
 * Builds a dialog for choosing an audio focus level from NONE to LEVEL4 and whether to resume
 * after a call. PreferenceHelper stores these as the level's ordinal and a boolean. buildDialog
 * must run first: it resolves the theme text colors, binds the views and loads the saved level,
 * which checks its radio button and styles the description lines. A user tap on a radio button
 * changes currentLevel, restyles the descriptions and resyncs the buttons. Confirm saves both
 * values, notifies the optional listener and closes; cancel closes without saving.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import java.util.List;

import app.util.SongUtils;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

public class NewDialogAudioFocusLevel {
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    /**
     * Index i holds the button for the level whose ordinal is i, which loadSavedLevel and
     * syncRadioButtons depend on.
     */
    @BindViews({R.id.rd_0, R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4})
    List<RadioButton> listRadioButton;
    @BindView(R.id.cb_resume)
    CheckBox cbResume;
    @BindView(R.id.tv_level_desc)
    TextView tvLevelDesc;
    @BindView(R.id.tv_description1)
    TextView tvDesc1;
    @BindView(R.id.tv_description2)
    TextView tvDesc2;
    @BindView(R.id.tv_description3)
    TextView tvDesc3;

    /**
     * Ordinals 0 to 4 are the stored values, so reordering the constants changes what saved
     * settings mean.
     */
    public enum FocusLevel {
        NONE, LEVEL1, LEVEL2, LEVEL3, LEVEL4;

        /**
         * Any value outside 0 to 4 yields null, which callers treat as no valid saved level.
         */
        public static FocusLevel fromValue(int value) {
            switch (value) {
                case 0: return NONE;
                case 1: return LEVEL1;
                case 2: return LEVEL2;
                case 3: return LEVEL3;
                case 4: return LEVEL4;
                default: return null;
            }
        }
    }

    public interface LevelChangeListener {
        void onLevelChanged(int newLevel);
    }

    private final AppCompatActivity activity;
    private FocusLevel currentLevel = FocusLevel.NONE;
    /**
     * Both colors start at -1. The style helpers change text color only once secondTextColor is no
     * longer -1, and buildDialog sets it before any styling.
     */
    private int mainTextColor = -1;
    private int secondTextColor = -1;
    private LevelChangeListener levelChangeListener;

    public NewDialogAudioFocusLevel(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Marks the given lines as not applying at the current level: struck through and in the
     * secondary color.
     */
    private void applyStrikeThrough(TextView... views) {
        for (TextView textView : views) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (secondTextColor != -1) textView.setTextColor(secondTextColor);
        }
    }

    private void clearStrikeThrough(TextView... views) {
        for (TextView textView : views) {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (secondTextColor != -1) textView.setTextColor(mainTextColor);
        }
    }

    /**
     * Removes the strike but keeps the secondary color, a third style between struck and normal;
     * does nothing while the colors are unresolved.
     */
    private void applyPlainStyle(TextView... views) {
        for (TextView textView : views) {
            if (secondTextColor != -1) {
                textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                textView.setTextColor(secondTextColor);
            }
        }
    }

    private void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An unreadable stored value leaves currentLevel null and skips all UI setup, so no button is
     * checked and confirm only closes.
     */
    private void loadSavedLevel() {
        currentLevel = FocusLevel.fromValue(PreferenceHelper.getAudioFocusLevels(activity));
        if(currentLevel == null) return;
        cbResume.setChecked(PreferenceHelper.isResumeWhenCallEnded(activity));
        // Checking the button here does not pass onCheckChanged's pressed test, so the description
        // is updated explicitly on the next line.
        listRadioButton.get(currentLevel.ordinal()).setChecked(true);
        updateLevelDescription();
    }

    private String getLocalizedString(int resId) {
        return activity.getString(resId);
    }

    /**
     * Leaves exactly one button checked: the one whose index equals currentLevel's ordinal.
     */
    private void syncRadioButtons() {
        for (int i = 0; i < listRadioButton.size(); i++) {
            listRadioButton.get(i).setChecked(currentLevel.ordinal() == i);
        }
    }

    /**
     * Higher levels strike fewer lines. NONE strikes all four, LEVEL1 keeps the level description,
     * LEVEL2 also keeps the first line, LEVEL3 shows the last two plain, and LEVEL4 strikes none.
     * The resume checkbox is hidden only for NONE.
     */
    private void updateLevelDescription() {
        switch (currentLevel) {
            case NONE:
                tvLevel.setText(getLocalizedString(R.string.disable));
                tvDesc2.setText(getLocalizedString(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(false, cbResume);
                applyStrikeThrough(tvLevelDesc, tvDesc1, tvDesc2, tvDesc3);
                break;

            case LEVEL1:
                tvLevel.setText(getLocalizedString(R.string.str_audio_focus_level1));
                tvDesc2.setText(getLocalizedString(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(true, cbResume);
                applyStrikeThrough(tvDesc1, tvDesc2, tvDesc3);
                clearStrikeThrough(tvLevelDesc);
                break;

            case LEVEL2:
                tvLevel.setText(getLocalizedString(R.string.str_audio_focus_level2));
                tvDesc2.setText(getLocalizedString(R.string.pause_music_or_lower_the_volume));
                setViewsVisible(true, cbResume);
                applyStrikeThrough(tvDesc2, tvDesc3);
                clearStrikeThrough(tvLevelDesc, tvDesc1);
                break;

            case LEVEL3:
                tvLevel.setText(getLocalizedString(R.string.str_audio_focus_level3));
                tvDesc2.setText(getLocalizedString(R.string.lower_the_volume));
                setViewsVisible(true, cbResume);
                applyPlainStyle(tvDesc2, tvDesc3);
                clearStrikeThrough(tvLevelDesc, tvDesc1);
                break;

            case LEVEL4:
                tvLevel.setText(getLocalizedString(R.string.str_audio_focus_level4));
                tvDesc2.setText(getLocalizedString(R.string.pause_music_when_an_app_request_audio));
                setViewsVisible(true, cbResume);
                clearStrikeThrough(tvLevelDesc, tvDesc1, tvDesc2, tvDesc3);
                break;
        }
    }

    public void setLevelChangeListener(LevelChangeListener listener) {
        this.levelChangeListener = listener;
    }

    /**
     * Colors are resolved before binding and loading, so the first styling pass already uses them.
     */
    public CommonDialogFragment buildDialog() {
        mainTextColor = ContextCompat.getColor(activity, SongUtils.getContextThemeResId(activity, R.attr.home_text_main_color));
        secondTextColor = ContextCompat.getColor(activity, SongUtils.getContextThemeResId(activity, R.attr.home_text_second_color));

        @SuppressLint("InflateParams")
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_audio_focus_level, null);
        ButterKnife.bind(this, dialogView);

        loadSavedLevel();

        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes(R.string.str_audio_focus_title)
                .customView(dialogView)
                .actions(
                        DialogItem.create(SongUtils.getContextThemeData(activity, R.attr.home_accent_color), R.string.confirm, (v, dialog) -> onConfirmClicked(v, dialog)),
                        DialogItem.createSecondary(R.string.cancel, (v, dialog) -> onCancelClicked(v, dialog))
                );
        return DialogUtils.newCommonDialog(activity, builder.build());
    }

    @OnCheckedChanged({R.id.rd_0, R.id.rd_1, R.id.rd_2, R.id.rd_3, R.id.rd_4})
    void onCheckChanged(RadioButton radioButton) {
        // Only user presses count. setChecked calls from loadSavedLevel and syncRadioButtons also
        // fire this listener and are ignored here.
        if (!radioButton.isPressed()) return;

        switch (radioButton.getId()) {
            case R.id.rd_0:
                currentLevel = FocusLevel.NONE;
                break;
            case R.id.rd_1:
                currentLevel = FocusLevel.LEVEL1;
                break;
            case R.id.rd_2:
                currentLevel = FocusLevel.LEVEL2;
                break;
            case R.id.rd_3:
                currentLevel = FocusLevel.LEVEL3;
                break;
            case R.id.rd_4:
                currentLevel = FocusLevel.LEVEL4;
                break;
        }

        updateLevelDescription();
        // Resyncing unchecks any other button; e.g. moving from rd_1 to rd_3 leaves only rd_3
        // checked.
        syncRadioButtons();
    }

    /**
     * Stores the ordinal and the resume flag when a level is chosen. The flag is saved even when
     * cbResume is hidden under NONE.
     */
    private void onConfirmClicked(View view, Dialog dialog) {
        if (currentLevel == null) {
            dialog.dismiss();
            return;
        }
        // Stores the ordinal, e.g. LEVEL3 is saved as 3.
        PreferenceHelper.setAudioFocusLevels(activity, currentLevel.ordinal());
        PreferenceHelper.setResumeWhenCallEnded(activity, cbResume.isChecked());

        if (levelChangeListener != null) {
            levelChangeListener.onLevelChanged(currentLevel.ordinal());
        }

        dialog.dismiss();
    }

    /**
     * Cancel leaves preferences untouched, though taps have already changed currentLevel in this
     * instance.
     */
    private static void onCancelClicked(View view, Dialog dialog) {
        dialog.dismiss();
    }
}
