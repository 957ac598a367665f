/*
 * Binds SmartPlayListTracking's radio group, custom radio button and text field from the dialog
 * layout. It sends clicks on the text field to onClickEdit and clicks on each of the seven preset
 * radios to onOptionChoose, each through a debouncing listener. Every clickable view is kept in a
 * private field so unbind can remove its listener. Unlike the fragment binding, it implements
 * Unbinder directly, so there is no base binding to call.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SmartPlayListTracking_ViewBinding implements Unbinder {
  private SmartPlayListTracking target;

  private View manualInputView;

  private View todayView;

  private View thisWeekView;

  private View monthView;

  private View threeMonthView;

  private View sixMonthView;

  private View yearView;

  private View foreverView;

  public SmartPlayListTracking_ViewBinding(SmartPlayListTracking target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing or has the
    // wrong type.
    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    target.radCustom = Utils.findRequiredViewAsType(source, R.id.rd_custom, "field 'radCustom'", RadioButton.class);
    View view;
    // The text field is both a bound field and a click target, so it is found once as a plain View
    // and then cast to EditText.
    view = Utils.findRequiredView(source, R.id.edt_custom, "field 'etManualInput' and method 'onClickEdit'");
    target.etManualInput = Utils.castView(view, R.id.edt_custom, "field 'etManualInput'", EditText.class);
    manualInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    // Each preset forwards the clicked view itself, so onOptionChoose can pick the day count by
    // the view's id.
    view = Utils.findRequiredView(source, R.id.rd_today, "method 'onOptionChoose'");
    todayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_this_week, "method 'onOptionChoose'");
    thisWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_month, "method 'onOptionChoose'");
    monthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_3_month, "method 'onOptionChoose'");
    threeMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_6_month, "method 'onOptionChoose'");
    sixMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_year, "method 'onOptionChoose'");
    yearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_forever, "method 'onOptionChoose'");
    foreverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SmartPlayListTracking target1 = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target1 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields null, the null guard in clearManualInput turns later calls into no-ops.
    target1.radioGroupOption = null;
    target1.radCustom = null;
    target1.etManualInput = null;

    // All eight listeners are removed so the views no longer hold references back to the helper.
    manualInputView.setOnClickListener(null);
    manualInputView = null;
    todayView.setOnClickListener(null);
    todayView = null;
    thisWeekView.setOnClickListener(null);
    thisWeekView = null;
    monthView.setOnClickListener(null);
    monthView = null;
    threeMonthView.setOnClickListener(null);
    threeMonthView = null;
    sixMonthView.setOnClickListener(null);
    sixMonthView = null;
    yearView.setOnClickListener(null);
    yearView = null;
    foreverView.setOnClickListener(null);
    foreverView = null;
  }
}
