/*
 * Binds the lyric style view's colour rows, preview text and size bar by id, with no click wiring.
 * unbind clears those four fields and marks the binding as cleared.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class LyricStylePopupView_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind so that a second call throws instead of clearing again.
   */
  private LyricStylePopupView target;

  public LyricStylePopupView_ViewBinding(LyricStylePopupView target, View source) {
    this.target = target;

    // Each lookup throws when the view is missing or has another type.
    target.llColor1 = Utils.findRequiredViewAsType(source, R.id.ll_colors_1, "field 'llColor1'", LinearLayout.class);
    target.llColor2 = Utils.findRequiredViewAsType(source, R.id.ll_colors_2, "field 'llColor2'", LinearLayout.class);
    target.tvPreview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'tvPreview'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'mSeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    LyricStylePopupView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llColor1 = null;
    target.llColor2 = null;
    target.tvPreview = null;
    target.mSeekBar = null;
  }
}
