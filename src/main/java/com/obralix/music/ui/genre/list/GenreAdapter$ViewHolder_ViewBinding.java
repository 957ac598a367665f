/*
 * Fills the fields of GenreAdapter.ViewHolder from an item view and nulls them on unbind. The art,
 * name, info and more-button views are required. The type icon and the divider may be absent and
 * then stay null, and the adapter checks both before it uses them.
 */
package com.obralix.music.ui.genre.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class GenreAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GenreAdapter.ViewHolder target;

  public GenreAdapter$ViewHolder_ViewBinding(GenreAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArt'", ImageView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemName'", TextView.class);
    target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemInfo'", TextView.class);
    target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemMore'", ImageButton.class);
    // This optional lookup returns null when the inflated layout has no such view, instead of
    // throwing.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = source.findViewById(R.id.v_div_line);
  }

  @Override
  public void unbind() {
    GenreAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArt = null;
    target.tvItemName = null;
    target.tvItemInfo = null;
    target.ibItemMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
