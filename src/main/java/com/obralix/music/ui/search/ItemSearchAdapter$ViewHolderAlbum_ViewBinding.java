/*
 * Finds the five views of an album search row in source by id and assigns them to the fields of
 * ItemSearchAdapter.ViewHolderAlbum, then nulls them again on unbind. The constructor holds the
 * target until unbind, which may run only once. The field names in the quoted strings appear only
 * in error messages.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class ItemSearchAdapter$ViewHolderAlbum_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderAlbum target;

  @UiThread
  public ItemSearchAdapter$ViewHolderAlbum_ViewBinding(ItemSearchAdapter.ViewHolderAlbum target,
      View source) {
    this.target = target;

    // A missing id or a view of another class makes findRequiredViewAsType throw
    // IllegalStateException, so construction fails rather than leaving a null field.
    target.ivItemAlbumArt = Utils.findRequiredViewAsType(source, R.id.iv_item_album_art, "field 'ivItemAlbumArt'", ImageView.class);
    target.tvItemAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_item_album_name, "field 'tvItemAlbumName'", AutoLinkTextView.class);
    target.tvItemAlbumInfo = Utils.findRequiredViewAsType(source, R.id.tv_item_album_info, "field 'tvItemAlbumInfo'", TextView.class);
    target.ibItemAlbumMore = Utils.findRequiredViewAsType(source, R.id.iv_album_more, "field 'ibItemAlbumMore'", AppCompatImageButton.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchAdapter.ViewHolderAlbum target = this.target;
    // target doubles as the bound flag: the first unbind nulls it, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemAlbumArt = null;
    target.tvItemAlbumName = null;
    target.tvItemAlbumInfo = null;
    target.ibItemAlbumMore = null;
    target.vDivLine = null;
  }
}
