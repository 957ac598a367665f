/*
 * Binds FileSaveDialog's spinner, filename field and clear button fields, and attaches listeners
 * that forward spinner selection, filename edits and button clicks to the dialog's methods. The
 * click listeners are ButterKnife's debouncing wrappers. Each view is kept in a field so unbind
 * can remove its listener after nulling the dialog's fields, and a second unbind throws.
 */
package com.obralix.music.ui.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FileSaveDialog_ViewBinding implements Unbinder {
  private FileSaveDialog target;

  /**
   * Each of these view fields exists only so unbind can detach the listener set on that view.
   */
  private View view1148;

  private View view1147;

  private TextWatcher view1147TextWatcher;

  private View view1143;

  private View view1140;

  private View view1141;

  public FileSaveDialog_ViewBinding(FileSaveDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ringtone_type, "field 'mTypeSpinner' and method 'onItemSelected'");
    target.mTypeSpinner = Utils.castView(view, R.id.ringtone_type, "field 'mTypeSpinner'", Spinner.class);
    view1148 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemSelected(p0, p1, p2, p3);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.filename, "field 'mFilename' and method 'onTextChanged'");
    target.mFilename = Utils.castView(view, R.id.filename, "field 'mFilename'", EditText.class);
    view1147 = view;
    view1147TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged reaches the dialog; the other two watcher callbacks are empty.
        target.onTextChanged(p0, p1, p2, p3);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view1147TextWatcher);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onSave'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    view1143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave(p0);
      }
    });
    // The save button has no field in the dialog and is bound only for its click.
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    view1140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    view1141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FileSaveDialog target = this.target;
    // target is cleared first, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeSpinner = null;
    target.mFilename = null;
    target.btnClear = null;

    ((AdapterView<?>) view1148).setOnItemSelectedListener(null);
    view1148 = null;
    ((TextView) view1147).removeTextChangedListener(view1147TextWatcher);
    view1147TextWatcher = null;
    view1147 = null;
    view1143.setOnClickListener(null);
    view1143 = null;
    view1140.setOnClickListener(null);
    view1140 = null;
    view1141.setOnClickListener(null);
    view1141 = null;
  }
}
