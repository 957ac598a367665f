/*
 * Wires a row holder's view fields to the views in its item layout and clears them again on
 * unbind. The constructor looks up each id in the row view. Four lookups are required and throw if
 * the id is missing or has the wrong type, while the type icon and the divider may be absent and
 * then stay null. Each instance can be unbound only once.
 */
package com.obralix.music.ui.artist.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistAdapter.ViewHolder target;

  public ArtistAdapter$ViewHolder_ViewBinding(ArtistAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivItemArtistArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemArtistArt'", ImageView.class);
    target.tvItemArtistName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemArtistName'", TextView.class);
    target.tvItemArtistInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemArtistInfo'", TextView.class);
    target.ibItemArtistMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemArtistMore'", AppCompatImageButton.class);
    // The optional lookup returns null when the inflated layout has no view with this id, so code
    // reading ivItemType must null-check it.
    target.ivItemType = Utils.findOptionalViewAsType(source, R.id.iv_item_type, "field 'ivItemType'", AppCompatImageView.class);
    // A plain findViewById with no type check, so vDivLine is null whenever the layout lacks the
    // divider; setPosition checks for that.
    target.vDivLine = source.findViewById(R.id.v_div_line);
  }

  @Override
  public void unbind() {
    ArtistAdapter.ViewHolder target = this.target;
    // A second unbind on the same binding throws instead of silently running twice.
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
