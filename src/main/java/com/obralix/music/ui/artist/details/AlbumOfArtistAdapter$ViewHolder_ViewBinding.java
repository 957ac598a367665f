/*
 * A ButterKnife Unbinder for AlbumOfArtistAdapter$ViewHolder. Its constructor requires an
 * ImageView with the id iv_item_album_cover in the source view.
 */
package com.obralix.music.ui.artist.details;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class AlbumOfArtistAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AlbumOfArtistAdapter$ViewHolder_ViewBinding(AlbumOfArtistAdapter$ViewHolder target, View source) {
    // findRequiredViewAsType fails with an error naming the field when the view is missing or has
    // another type.
    ImageView ivItemAlbumAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_album_cover, "field 'ivItemAlbumAvatar'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
