/*
 * Looks up the fragment's cover view and ad container by id and writes them into its fields.
 * unbind nulls them once, then releases the base binding.
 */
package com.obralix.music.ui.player.fragments.player;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.CircleImageView;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingPlayerFragment target;

  public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ivSongAvatar =
      Utils.findRequiredViewAsType(source, R.id.iv_song_avatar, "field 'ivSongAvatar'", CircleImageView.class);
    target.llAdsContainerEmpty =
      Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmpty'",
        LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayingPlayerFragment target = this.target;
    // A second unbind finds target null and throws, so the fields are cleared exactly once before
    // the base binding goes.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivSongAvatar = null;
    target.llAdsContainerEmpty = null;

    super.unbind();
  }
}
