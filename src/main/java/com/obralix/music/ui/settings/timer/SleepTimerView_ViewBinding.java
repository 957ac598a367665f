/*
 * Fills SleepTimerView's ten bound fields from source, looking each view up by id and casting it
 * to the field's type. No click listeners are attached. unbind may run only once and nulls every
 * field, after which SleepTimerView's null checks on tvDuration and mRgTimer stop the countdown
 * from updating.
 */
package com.obralix.music.ui.settings.timer;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.player.HasMinSeekBar;

public class SleepTimerView_ViewBinding implements Unbinder {
    private SleepTimerView target;

    public SleepTimerView_ViewBinding(SleepTimerView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and
        // the description string appears in that error.
        target.mRgTimer = Utils.findRequiredViewAsType(source, R.id.rg_timer, "field 'mRgTimer'", RadioGroup.class);
        target.mRgAfterEnd = Utils.findRequiredViewAsType(source, R.id.rg_after_end, "field 'mRgAfterEnd'", RadioGroup.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvDuration'", TextView.class);
        target.mMinSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_custom_timer, "field 'mMinSeekBar'", HasMinSeekBar.class);
        target.mRbCustom = Utils.findRequiredViewAsType(source, R.id.rb_custom, "field 'mRbCustom'", AppCompatRadioButton.class);
        target.mRb15 = Utils.findRequiredViewAsType(source, R.id.rb_15m, "field 'mRb15'", AppCompatRadioButton.class);
        target.mRb30 = Utils.findRequiredViewAsType(source, R.id.rb_30m, "field 'mRb30'", AppCompatRadioButton.class);
        target.mRb45 = Utils.findRequiredViewAsType(source, R.id.rb_45m, "field 'mRb45'", AppCompatRadioButton.class);
        target.mRb60 = Utils.findRequiredViewAsType(source, R.id.rb_60m, "field 'mRb60'", AppCompatRadioButton.class);
        // rlCustom is typed as a plain View, so no cast is needed.
        target.rlCustom = Utils.findRequiredView(source, R.id.rl_custom, "field 'rlCustom'");
    }

    @Override
    public void unbind() {
        SleepTimerView target = this.target;
        // A second call throws because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRgTimer = null;
        target.mRgAfterEnd = null;
        target.tvDuration = null;
        target.mMinSeekBar = null;
        target.mRbCustom = null;
        target.mRb15 = null;
        target.mRb30 = null;
        target.mRb45 = null;
        target.mRb60 = null;
        target.rlCustom = null;
    }
}
