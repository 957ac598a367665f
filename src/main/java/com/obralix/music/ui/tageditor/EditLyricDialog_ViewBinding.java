/*
 * Connects the edit-lyric layout to its dialog view. The constructor looks up the lyric field and
 * the paste and clear icons in the inflated layout, and routes both icons to the dialog's onClick.
 * unbind undoes this once by dropping the listeners and references.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class EditLyricDialog_ViewBinding implements Unbinder {
  private EditLyricDialog target;

  private View copyPasteView;

  private View clearView;

  public EditLyricDialog_ViewBinding(EditLyricDialog target, View source) {
    this.target = target;

    View view;
    // findRequired lookups throw if the id is absent from the layout, naming the field or method
    // in the message.
    target.edLyricContent = Utils.findRequiredViewAsType(source, R.id.ed_lyric_content, "field 'edLyricContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_copy_paste, "method 'onClick'");
    copyPasteView = view;
    // The debouncing listener drops a second click that follows too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'onClick'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditLyricDialog target = this.target;
    // The target is nulled below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edLyricContent = null;

    copyPasteView.setOnClickListener(null);
    copyPasteView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
