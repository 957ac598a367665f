package com.obralix.music.ui.editor;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class GuideDialog_ViewBinding implements Unbinder {
  /**
   * The constructor never returns normally. Either the view lookup fails, or execution reaches
   * throw null and raises a NullPointerException.
   */
  public GuideDialog_ViewBinding(GuideDialog target, View source) {
    Utils.castView(Utils.findRequiredView(source, R.id.check_show, "field 'mCheckButton' and method 'onCheck'"), R.id.check_show, "field 'mCheckButton'", CheckBox.class);
    // The dialog has no field to receive the view, so binding always fails here.
    throw null;
  }

  @Override
  public void unbind() {
    // Always throws, because no binding is ever established.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
