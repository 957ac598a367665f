/*
 * Finds the six views of a song search row in source and assigns them to
 * ItemSearchAdapter.ViewHolderSong; unbind nulls them and may run only once. Every lookup is
 * required, so the song layout must hold each id listed.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderSong_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderSong target;

  @UiThread
  public ItemSearchAdapter$ViewHolderSong_ViewBinding(ItemSearchAdapter.ViewHolderSong target,
      View source) {
    this.target = target;

    // A missing id or wrong view class throws IllegalStateException with the quoted field name in
    // the message.
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", AutoLinkTextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    // The more button id ib_item_song_more is stored in the field named ivMoreMenu.
    target.ivMoreMenu = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivMoreMenu'", ImageButton.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderSong target = this.target;
    // target acts as the bound flag; once it is nulled, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.tvItemSongDuration = null;
    target.ivMoreMenu = null;
    target.vDivLine = null;
  }
}
