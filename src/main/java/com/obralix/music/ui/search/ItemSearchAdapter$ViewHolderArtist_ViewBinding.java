/*
 * Finds the views of an artist search row in source and assigns them to
 * ItemSearchAdapter.ViewHolderArtist; unbind nulls them again and may run only once. The ids are
 * the album row's ids, because the adapter inflates the same list layout for both kinds.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderArtist_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderArtist target;

  @UiThread
  public ItemSearchAdapter$ViewHolderArtist_ViewBinding(ItemSearchAdapter.ViewHolderArtist target,
      View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
    // missing or the view has another class.
    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", AutoLinkTextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", AppCompatImageButton.class);
    // Only the type icon is optional: findOptionalViewAsType returns null when the id is absent,
    // so ivItemType may be null after binding while the other fields are set.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderArtist target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemArtistArt = null;
    target.tvItemArtistName = null;
    target.tvItemArtistInfo = null;
    target.ibItemArtistMore = null;
    target.ivItemType = null;
    target.vDivLine = null;
  }
}
