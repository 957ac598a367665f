/*
 * Finds the nine views of an audiobook search row in source and assigns them to
 * ItemSearchAdapter.ViewHolderAudioBook, which hides three of them as soon as this constructor
 * returns. unbind nulls every field and may run only once, after which the holder's fields can no
 * longer be used.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderAudioBook_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderAudioBook target;

  @UiThread
  public ItemSearchAdapter$ViewHolderAudioBook_ViewBinding(
      ItemSearchAdapter.ViewHolderAudioBook target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or wrong class throws IllegalStateException with the
    // quoted field name in its message. The layout must therefore contain the drag handle,
    // progress bar and checkbox even though the adapter hides them.
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.playProgress = Utils.findRequiredViewAsType(source, R.id.playProgress, "field 'playProgress'", ProgressBar.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", AutoLinkTextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
    // This id comes from com.utility.R, a different resource class from the app's R used on the
    // other lines.
    target.checkbox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderAudioBook target = this.target;
    // target is nulled first, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.playProgress = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.ivDrag = null;
    target.checkbox = null;
    target.vDivLine = null;
  }
}
