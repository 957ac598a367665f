/*
 * Stores the header row's title text and its add-all and delete-all icons, found by id, in an
 * ExcludeAdapter.HeaderViewHolder, and nulls them again on unbind.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ExcludeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ExcludeAdapter.HeaderViewHolder target;

  /**
   * A missing id, or a view that is not the requested type, makes the lookup throw with the field
   * name in the message.
   */
  public ExcludeAdapter$HeaderViewHolder_ViewBinding(ExcludeAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add_all, "field 'ivAdd'", AppCompatImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete_all, "field 'ivDelete'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ExcludeAdapter.HeaderViewHolder target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivAdd = null;
    target.ivDelete = null;
  }
}
