/*
 * Finds GuideView's check box, stores it in the view's field and routes its debounced clicks to
 * onCheck. unbind clears the field and the listener, and throws if called twice.
 */
package com.obralix.music.ui.editor;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class GuideView_ViewBinding implements Unbinder {
  private GuideView target;

  private View view1105;

  public GuideView_ViewBinding(final GuideView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.check_show, "field 'mCheckButton' and method 'onCheck'");
    target.mCheckButton = Utils.castView(view, R.id.check_show, "field 'mCheckButton'", CheckBox.class);
    view1105 = view;
    // Setting a click listener on the CheckBox leaves its own check toggling in place, and onCheck
    // then overrides the checked state.
    view1105.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheck(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GuideView target = this.target;
    // target is nulled before the fields are cleared, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckButton = null;

    // Detaching the listener stops clicks from reaching the unbound view.
    view1105.setOnClickListener(null);
    view1105 = null;
  }
}
