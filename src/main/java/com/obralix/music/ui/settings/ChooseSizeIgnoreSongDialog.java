package com.obralix.music.ui.settings;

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

import app.util.SongUtils;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

public class ChooseSizeIgnoreSongDialog {

    private final AppCompatActivity activity;
    @BindView(R.id.radio_group)
    RadioGroup radioGroupOption;
    @BindView(R.id.rd_other)
    RadioButton rdManualInput;
    @BindView(R.id.et_orther)
    EditText etManualInput;
    @BindViews({R.id.rd_option_turn_off, R.id.rd_option_1, R.id.rd_option_2,
            R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
    List<RadioButton> listRadioButton;
    private long selectedSize = 0;
    private OnSizeSelectedListener listener;

    public ChooseSizeIgnoreSongDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void hideManualInput() {
        if (etManualInput != null && rdManualInput != null) {
            etManualInput.clearFocus();
            etManualInput.setFocusable(false);
            KeyboardUtils.hideSoftInput(etManualInput);
        }
    }

    public void saveSelectedSize() {
        if (rdManualInput.isChecked() && !TextUtils.isEmpty(etManualInput.getText().toString())) {
            selectedSize = Long.valueOf(etManualInput.getText().toString()) * 1024;
        }
        if (selectedSize != -9999) {
            PreferenceHelper.setSizeIgnoreSongWhenScan(activity, selectedSize);
        }
        PreferenceHelper.setIgnoreSongBySizeWhenScan(activity, selectedSize != -9999);

        if (listener != null) {
            listener.onSizeSelected(selectedSize);
        }
    }

    public ChooseSizeIgnoreSongDialog setListener(OnSizeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialogFragment buildDialog() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_select_ignore_size, null);
        ButterKnife.bind(this, contentView);

        // init state
        selectedSize = PreferenceHelper.getSizeIgnoreSongWhenScan(activity);
        if (!PreferenceHelper.isIgnoreSongBySizeWhenScan(activity)) {
            selectedSize = -9999;
        }

        hideManualInput();
        etManualInput.setOnEditorActionListener(this::onEditorAction);
        etManualInput.setOnFocusChangeListener(this::onInputFocusChange);
        rdManualInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioGroupOption.clearCheck();
                    focusManualInput();
                }
            }
        });

        applySelectedSize(selectedSize);
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes(R.string.str_size_less_than)
                .customView(contentView)
                .actions(
                        DialogItem.create(SongUtils.getContextThemeData(activity, R.attr.home_accent_color),
                                R.string.confirm, this::onConfirm),
                        DialogItem.createSecondary(R.string.cancel, this::onCancel));

        return DialogUtils.newCommonDialog(activity, builder.build());
    }

    private void focusManualInput() {
        etManualInput.requestFocus();
        etManualInput.setFocusable(true);
        KeyboardUtils.showSoftInput(etManualInput);
    }

    private void applySelectedSize(long size) {
        if (size != -9999 && PreferenceHelper.isIgnoreSongBySizeWhenScan(activity)) {
            if (size == 30 * 1024) {
                listRadioButton.get(1).setChecked(true);
            } else if (size == 50 * 1024) {
                listRadioButton.get(2).setChecked(true);
            } else if (size == 100 * 1024) {
                listRadioButton.get(3).setChecked(true);
            } else if (size == 150 * 1024) {
                listRadioButton.get(4).setChecked(true);
            } else if (size == 200 * 1024) {
                listRadioButton.get(5).setChecked(true);
            } else {
                String strValue = String.valueOf(size/1024);
                rdManualInput.setChecked(true);
                etManualInput.setText(strValue);
                etManualInput.setSelection(strValue.length());
            }
        } else {
            etManualInput.setText("");
            listRadioButton.get(0).setChecked(true);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            UtilsLib.showOrHideKeyboard(activity, false);
        }
        return false;
    }

    private void onInputFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            radioGroupOption.clearCheck();
            rdManualInput.setChecked(true);
            focusManualInput();
        }
    }

    private void onConfirm(View v, Dialog dialog) {
        if (rdManualInput.isChecked()
                && (TextUtils.isEmpty(etManualInput.getText().toString()) ||
                Long.valueOf(etManualInput.getText().toString()) <= 0)) {
            SongUtils.showStringResourceToast(activity, R.string.str_msg_error_input, "ctthsd");
        } else {
            saveSelectedSize();
            hideManualInput();
            dialog.dismiss();
        }
    }

    private void onCancel(View v, Dialog dialog) {
        hideManualInput();
        dialog.dismiss();
    }

    @OnClick(R.id.et_orther)
    public void onClickEdit() {
        rdManualInput.setChecked(true);
        focusManualInput();
    }

    @OnClick({R.id.rd_option_turn_off,
            R.id.rd_option_1,
            R.id.rd_option_2,
            R.id.rd_option_3,
            R.id.rd_option_4,
            R.id.rd_option_5})
    public void onOptionChoose(View v) {
        hideManualInput();
        if (rdManualInput.isChecked()) {
            rdManualInput.setChecked(false);
        }
        radioGroupOption.check(v.getId());
        switch (v.getId()) {
            case R.id.rd_option_turn_off:
                selectedSize = -9999;
                break;
            case R.id.rd_option_1:
                selectedSize = 30 * 1024;
                break;
            case R.id.rd_option_2:
                selectedSize = 50 * 1024;
                break;
            case R.id.rd_option_3:
                selectedSize = 100 * 1024;
                break;
            case R.id.rd_option_4:
                selectedSize = 150 * 1024;
                break;
            case R.id.rd_option_5:
                selectedSize = 200 * 1024;
                break;
        }
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(long sizeSelectedKb);
    }

}
