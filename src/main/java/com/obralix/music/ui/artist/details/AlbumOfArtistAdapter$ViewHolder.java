/*
 * A BaseViewHolder subclass whose only constructor passes a null item view to the base class.
 */
package com.obralix.music.ui.artist.details;

import app.base.BaseViewHolder;

public class AlbumOfArtistAdapter$ViewHolder extends BaseViewHolder {

  protected AlbumOfArtistAdapter$ViewHolder() {
    super(null);
  }
}
