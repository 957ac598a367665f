/*
 * Finds the views of a genre search row in source, using the album row's ids, and assigns them to
 * ItemSearchAdapter.ViewHolderGenre. unbind nulls every field and may run only once.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderGenre_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderGenre target;

  @UiThread
  public ItemSearchAdapter$ViewHolderGenre_ViewBinding(ItemSearchAdapter.ViewHolderGenre target,
      View source) {
    this.target = target;

    // Required lookups throw IllegalStateException with the quoted field name when a view is
    // missing or has another class.
    target.ivItemArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArt'", ImageView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemName'", AutoLinkTextView.class);
    target.tvItemInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemInfo'", TextView.class);
    // The more button is typed as ImageButton here, while the album and playlist rows bind the
    // same id as AppCompatImageButton.
    target.ibItemMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemMore'", ImageButton.class);
    // Optional: ivItemType is null if the layout lacks this id.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderGenre target = this.target;
    // target is nulled on the first call, so a repeat throws.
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
