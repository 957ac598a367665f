/*
 * Binds the fragment's RecyclerView field by id and clears it on unbind, throwing if unbind runs
 * twice. The base binding is released after the field is cleared.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlayingListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingListFragment target;

  public PlayingListFragment_ViewBinding(PlayingListFragment target, View source) {
    super(target, source);

    this.target = target;

    // A missing view, or one of the wrong type, throws here with a message naming the field.
    target.rvPlayingSongs =
      Utils.findRequiredViewAsType(source, R.id.rv_playing_songs, "field 'rvPlayingSongs'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlayingListFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvPlayingSongs = null;

    super.unbind();
  }
}
