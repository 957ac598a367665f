/*
 * Wires DialogBlurActivity to its layout. It looks up four required views by id, assigns them to
 * the activity's fields, and sends checkbox changes to onCheckedChanged and OK taps to onClickOk.
 * unbind reverses this by nulling the fields and removing both listeners, and it may run only
 * once.
 */
package com.obralix.music.app_widgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class DialogBlurActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DialogBlurActivity target;

    /**
     * Kept so unbind can detach the listeners it installed.
     */
    private View viewBtnOk;
    private View viewCkEnableRound;

    public DialogBlurActivity_ViewBinding(final DialogBlurActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.sbOverlay = Utils.findRequiredViewAsType(source, R.id.sb_overlay, "field 'sbOverlay'", SeekBar.class);
        // findRequiredView throws IllegalStateException naming the field and method when the id is
        // missing from the layout.
        view = Utils.findRequiredView(source, R.id.ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
        target.ckEnableRound = Utils.castView(view, R.id.ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
        viewCkEnableRound = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                target.onCheckedChanged(view, checked);
            }
        });
        target.flPrevContainer = Utils.findRequiredViewAsType(source, R.id.fl_prev_container, "field 'flPrevContainer'", FrameLayout.class);
        target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tvWidgetName, "field 'tvWidgetName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
        viewBtnOk = view;
        // DebouncingOnClickListener drops repeated taps in quick succession, so onClickOk is not
        // started twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogBlurActivity target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOverlay = null;
        target.ckEnableRound = null;
        target.flPrevContainer = null;
        target.tvWidgetName = null;

        ((CompoundButton) viewCkEnableRound).setOnCheckedChangeListener(null);
        viewCkEnableRound = null;
        // Listeners are removed so the views no longer hold references to the activity.
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;

        super.unbind();
    }
}
