/*
 * Wires the song row's views into FileMemoryAdapter2.SongViewHolder and later releases them. The
 * constructor looks up each view in the inflated row by its id, casts it to the type of the
 * matching holder field and assigns it. unbind nulls those same fields so the holder stops
 * referring to the views. ButterKnife.bind in the holder's constructor leads here, and each
 * binding can be unbound once.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class FileMemoryAdapter2$SongViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, and that null is what marks the bindings as
   * cleared.
   */
  private FileMemoryAdapter2.SongViewHolder target;

  public FileMemoryAdapter2$SongViewHolder_ViewBinding(FileMemoryAdapter2.SongViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the row layout lacks that id or the view has
    // another type, so every id listed here must stay in item_song.
    target.ivItemSongVisualization = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongVisualization'", ImageView.class);
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    // The checkbox id comes from the com.utility resources, not from the app's own R.
    target.checkbox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.ivWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivWave'", ImageView.class);
    // Looked up without a cast because the field is a plain View.
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    FileMemoryAdapter2.SongViewHolder target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongVisualization = null;
    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.rlSong = null;
    target.checkbox = null;
    target.ivWave = null;
    target.vDivLine = null;
  }
}
