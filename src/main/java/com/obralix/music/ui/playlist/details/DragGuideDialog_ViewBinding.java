/*
 * Connects a DragGuideDialog to its views. The constructor finds the cancel text and guide image
 * in the source view, stores them in the dialog's fields and sends cancel clicks to onCancel.
 * unbind undoes all of this, once.
 */
package com.obralix.music.ui.playlist.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class DragGuideDialog_ViewBinding implements Unbinder {
  private DragGuideDialog target;

  private View cancelView;

  public DragGuideDialog_ViewBinding(DragGuideDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener lets one click through at a time, so quick repeated taps on cancel
    // do not each reach onCancel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel(v);
      }
    });
    target.imgGuideDrag = Utils.findRequiredViewAsType(source, R.id.img_guide_drag, "field 'imgGuideDrag'", ImageView.class);
  }

  @Override
  public void unbind() {
    DragGuideDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;
    target.imgGuideDrag = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
