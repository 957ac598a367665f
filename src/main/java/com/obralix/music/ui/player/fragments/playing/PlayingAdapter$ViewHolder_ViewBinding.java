/*
 * Fills the five view fields of a PlayingAdapter.ViewHolder from an item layout by id, and unbind
 * clears them again. It implements Unbinder directly, so unlike the fragment bindings there is no
 * base binding to release afterwards.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class PlayingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlayingAdapter.ViewHolder target;

  public PlayingAdapter$ViewHolder_ViewBinding(PlayingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws during construction, naming the field, if the id is missing or the view
    // has a different type.
    target.ivItemSongAvatar =
      Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle =
      Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist =
      Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ivItemSongPlaying =
      Utils.findRequiredViewAsType(source, R.id.iv_item_song_playing, "field 'ivItemSongPlaying'", ImageView.class);
    target.tvItemSongDuration =
      Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayingAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran. Throwing limits clearing to a single call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ivItemSongPlaying = null;
    target.tvItemSongDuration = null;
  }
}
