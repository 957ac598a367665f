/*
 * Connects a ChooseTimeToHideSongDialog to an inflated layout. The constructor looks up each
 * required view, fills the dialog's fields and attaches debounced click listeners that call
 * onClickEdit or onOptionChoose. The six preset buttons go into listRadioButton in the order
 * turn-off, then options 1 to 5, which the dialog's index-based code relies on. unbind reverses
 * this by nulling the fields and removing each click listener, and it may run only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings are already gone.
     */
    private ChooseTimeToHideSongDialog target;

    /**
     * These view references are kept only so unbind can remove their click listeners.
     */
    private View viewEtManualInput;

    private View viewOptionTurnOff;

    private View viewOption1;

    private View viewOption2;

    private View viewOption3;

    private View viewOption4;

    private View viewOption5;

    /**
     * Each required lookup throws an exception naming the field or method if the id is absent from
     * source, so a missing layout view shows up at bind time.
     */
    public ChooseTimeToHideSongDialog_ViewBinding(ChooseTimeToHideSongDialog target, View source) {
        this.target = target;

        View view;
        target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
        target.rdManualInput = Utils.findRequiredViewAsType(source, R.id.rd_other, "field 'rdManualInput'", RadioButton.class);
        // The edit field is both a bound field and a click target, so it is found once and then
        // cast to EditText.
        view = Utils.findRequiredView(source, R.id.et_orther, "field 'etManualInput' and method 'onClickEdit'");
        target.etManualInput = Utils.castView(view, R.id.et_orther, "field 'etManualInput'", EditText.class);
        viewEtManualInput = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps
        // call onClickEdit once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickEdit();
            }
        });
        // All six preset buttons route to the same onOptionChoose, which tells them apart by the
        // clicked view's id.
        view = Utils.findRequiredView(source, R.id.rd_option_turn_off, "method 'onOptionChoose'");
        viewOptionTurnOff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
        viewOption1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
        viewOption2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
        viewOption3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
        viewOption4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
        viewOption5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onOptionChoose(clickedView);
            }
        });
        // The same six buttons are looked up again for the list. listFilteringNull would leave out
        // null entries, but every lookup here is required, so the list always has six.
        target.listRadioButton = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.rd_option_turn_off, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
    }

    /**
     * Nulls the dialog's view fields first, then detaches listeners so the views no longer
     * reference the dialog.
     */
    @Override
    public void unbind() {
        ChooseTimeToHideSongDialog target = this.target;
        // A second call throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radioGroupOption = null;
        target.rdManualInput = null;
        target.etManualInput = null;
        target.listRadioButton = null;

        viewEtManualInput.setOnClickListener(null);
        viewEtManualInput = null;
        viewOptionTurnOff.setOnClickListener(null);
        viewOptionTurnOff = null;
        viewOption1.setOnClickListener(null);
        viewOption1 = null;
        viewOption2.setOnClickListener(null);
        viewOption2 = null;
        viewOption3.setOnClickListener(null);
        viewOption3 = null;
        viewOption4.setOnClickListener(null);
        viewOption4 = null;
        viewOption5.setOnClickListener(null);
        viewOption5 = null;
    }
}
