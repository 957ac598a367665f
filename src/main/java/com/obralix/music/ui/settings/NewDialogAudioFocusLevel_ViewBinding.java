/*
 * Wires the audio-focus-level dialog's views into fields of the target object and sends check
 * changes of the five radio buttons rd_0 to rd_4 to its onCheckChanged handler. The constructor
 * looks up each required view in the source layout. It keeps each radio button so its listener can
 * be removed later, and it gathers the same five buttons into the target's list field.
 * ButterKnife's required lookups throw if a view is missing or has the wrong type, so a layout
 * without any of these ids fails at bind time. unbind may run once: it clears the target's view
 * fields and detaches every listener so the views stop referencing the target.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class NewDialogAudioFocusLevel_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared and makes a second unbind
   * throw.
   */
  private NewDialogAudioFocusLevel target;

  /**
   * These five fields exist only so unbind can remove the listeners set on rd_0 to rd_4; nothing
   * else reads them.
   */
  private View radioButton0;

  private View radioButton1;

  private View radioButton2;

  private View radioButton3;

  private View radioButton4;

  /**
   * source is the root searched for every id; the quoted strings only name the field or method in
   * the exception thrown when a required view is absent.
   */
  public NewDialogAudioFocusLevel_ViewBinding(NewDialogAudioFocusLevel target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvLevelDesc = Utils.findRequiredViewAsType(source, R.id.tv_level_desc, "field 'tvLevelDesc'", TextView.class);
    target.tvDesc1 = Utils.findRequiredViewAsType(source, R.id.tv_description1, "field 'tvDesc1'", TextView.class);
    target.tvDesc2 = Utils.findRequiredViewAsType(source, R.id.tv_description2, "field 'tvDesc2'", TextView.class);
    target.tvDesc3 = Utils.findRequiredViewAsType(source, R.id.tv_description3, "field 'tvDesc3'", TextView.class);
    target.cbResume = Utils.findRequiredViewAsType(source, R.id.cb_resume, "field 'cbResume'", CheckBox.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rd_0, "method 'onCheckChanged'");
    radioButton0 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isChecked is dropped, so the handler runs when a button is unchecked as well as when it
        // is checked and must read the button's own state to tell which happened.
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_1, "method 'onCheckChanged'");
    radioButton1 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_2, "method 'onCheckChanged'");
    radioButton2 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_3, "method 'onCheckChanged'");
    radioButton3 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_4, "method 'onCheckChanged'");
    radioButton4 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    // listFilteringNull drops null entries, but every lookup here is required and cannot return
    // null, so the list holds all five buttons in rd_0 to rd_4 order; they are the same views the
    // listeners above were attached to.
    target.listRadioButton = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rd_0, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_1, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_2, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_3, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_4, "field 'listRadioButton'", RadioButton.class));
  }

  @Override
  public void unbind() {
    NewDialogAudioFocusLevel target = this.target;
    // Reading the field into a local before nulling it lets the rest of the method clear the
    // target's fields after this instance has already marked itself unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared first, then each stored View is cast back to CompoundButton to remove its
    // listener; the cast holds because the constructor attached the listener through the same
    // cast.
    target.radioGroup = null;
    target.tvLevel = null;
    target.tvLevelDesc = null;
    target.tvDesc1 = null;
    target.tvDesc2 = null;
    target.tvDesc3 = null;
    target.cbResume = null;
    target.listRadioButton = null;

    ((CompoundButton) radioButton0).setOnCheckedChangeListener(null);
    radioButton0 = null;
    ((CompoundButton) radioButton1).setOnCheckedChangeListener(null);
    radioButton1 = null;
    ((CompoundButton) radioButton2).setOnCheckedChangeListener(null);
    radioButton2 = null;
    ((CompoundButton) radioButton3).setOnCheckedChangeListener(null);
    radioButton3 = null;
    ((CompoundButton) radioButton4).setOnCheckedChangeListener(null);
    radioButton4 = null;
  }
}
