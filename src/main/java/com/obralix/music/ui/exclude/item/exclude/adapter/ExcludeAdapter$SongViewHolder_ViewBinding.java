/*
 * Finds the song row's cover, title, artist, delete icon, duration text and divider by id and
 * stores them in an ExcludeAdapter.SongViewHolder. unbind releases them so the holder no longer
 * refers to the row's views.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ExcludeAdapter$SongViewHolder_ViewBinding implements Unbinder {
  private ExcludeAdapter.SongViewHolder target;

  /**
   * Every lookup throws if its id is absent from source or has the wrong type. ib_delete and
   * v_div_line are the same ids the folder row binds.
   */
  public ExcludeAdapter$SongViewHolder_ViewBinding(ExcludeAdapter.SongViewHolder target,
      View source) {
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'ibItemSongDelete'", ImageView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ExcludeAdapter.SongViewHolder target = this.target;
    // target is cleared just below, so a repeated unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongDelete = null;
    target.tvItemSongDuration = null;
    target.vDivLine = null;
  }
}
