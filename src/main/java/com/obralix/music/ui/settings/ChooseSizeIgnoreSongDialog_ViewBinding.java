/*
 * Connects the size-filter dialog to its layout. It finds the radio group, the manual-entry radio
 * button and edit field, and six preset options, then stores them on the dialog. Taps on the edit
 * field go to onClickEdit, and taps on any preset go to onOptionChoose along with the tapped view.
 * The presets are also gathered in a fixed order into listRadioButton. Each clickable view is kept
 * in a field, so unbind can detach its listener and then drop every reference.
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

public class ChooseSizeIgnoreSongDialog_ViewBinding implements Unbinder {
  private ChooseSizeIgnoreSongDialog target;

  /**
   * These fields hold each clickable view only so that unbind can remove the listener set on it.
   */
  private View etManualInputView;

  private View optionTurnOffView;

  private View option1View;

  private View option2View;

  private View option3View;

  private View option4View;

  private View option5View;

  public ChooseSizeIgnoreSongDialog_ViewBinding(ChooseSizeIgnoreSongDialog target, View source) {
    this.target = target;

    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    target.rdManualInput = Utils.findRequiredViewAsType(source, R.id.rd_other, "field 'rdManualInput'", RadioButton.class);
    View view;
    // One lookup serves both the etManualInput field and the onClickEdit handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.et_orther, "field 'etManualInput' and method 'onClickEdit'");
    target.etManualInput = Utils.castView(view, R.id.et_orther, "field 'etManualInput'", EditText.class);
    etManualInputView = view;
    // The debouncing listener ignores a tap that arrives in quick succession after another, so a
    // fast double tap reaches onClickEdit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_turn_off, "method 'onOptionChoose'");
    optionTurnOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six presets share this handler, and the dialog tells them apart by the view passed
        // in.
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
    option1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
    option2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
    option3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
    option4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
    option5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    // Each lookup throws if its view is missing, so this list always holds six buttons in this
    // order: turn off, then options 1 to 5.
    target.listRadioButton = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.rd_option_turn_off, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
  }

  @Override
  public void unbind() {
    ChooseSizeIgnoreSongDialog target = this.target;
    // The first unbind nulls target, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupOption = null;
    target.rdManualInput = null;
    target.etManualInput = null;
    target.listRadioButton = null;

    // Detaching each listener first stops the views from keeping the dialog reachable through the
    // anonymous click handlers after unbind.
    etManualInputView.setOnClickListener(null);
    etManualInputView = null;
    optionTurnOffView.setOnClickListener(null);
    optionTurnOffView = null;
    option1View.setOnClickListener(null);
    option1View = null;
    option2View.setOnClickListener(null);
    option2View = null;
    option3View.setOnClickListener(null);
    option3View = null;
    option4View.setOnClickListener(null);
    option4View = null;
    option5View.setOnClickListener(null);
    option5View = null;
  }
}
