/*
 * Binds the six views of one trash-list row into the fields of a TrashSongAdapter.ViewHolder, and
 * later clears them. The constructor looks up each view by id under the row's root and casts it to
 * the field's type. unbind nulls the same fields and may run only once per binding.
 */
package com.obralix.music.ui.trash;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class TrashSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TrashSongAdapter.ViewHolder target;

  public TrashSongAdapter$ViewHolder_ViewBinding(TrashSongAdapter.ViewHolder target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws when the id is missing from the row layout or the view
    // has another type, so a layout mismatch fails when the holder is created rather than on first
    // use.
    target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivSongAvatar'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
    target.tvSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvSongDuration'", TextView.class);
    target.ivSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivSongMore'", ImageButton.class);
    // The checkbox id comes from the com.utility resource class, not the app's own R, so the
    // item_song layout must use that id for this lookup to succeed.
    target.checkBox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    TrashSongAdapter.ViewHolder target = this.target;
    // A second unbind call on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSongAvatar = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tvSongDuration = null;
    target.ivSongMore = null;
    target.checkBox = null;
  }
}
