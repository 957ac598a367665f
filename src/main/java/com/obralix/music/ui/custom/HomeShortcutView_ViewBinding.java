/*
 * ButterKnife binding for HomeShortcutView. The constructor assigns layoutRoot and attaches
 * debounced click listeners that call onButtonAddWidgetClicked and onRemove. unbind clears the
 * field and the listeners and drops the reference to the target.
 */
package com.obralix.music.ui.custom;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class HomeShortcutView_ViewBinding implements Unbinder {
  private HomeShortcutView target;

  private View viewAddShortcut;

  private View viewRemove;

  public HomeShortcutView_ViewBinding(HomeShortcutView target, View source) {
    this.target = target;

    View view;
    // findRequiredView* throws if the id is absent from the inflated layout, using the quoted
    // description in the message.
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layoutRoot, "field 'layoutRoot'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tvAddShortcut, "method 'onButtonAddWidgetClicked'");
    viewAddShortcut = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has
    // finished being handled, so a double tap pins the shortcut only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonAddWidgetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRemove, "method 'onRemove'");
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemove();
      }
    });
  }

  @Override
  public void unbind() {
    HomeShortcutView target = this.target;
    // A second call fails here, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRoot = null;

    // Listeners are removed so the detached views no longer hold a reference back to the target.
    viewAddShortcut.setOnClickListener(null);
    viewAddShortcut = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
  }
}
