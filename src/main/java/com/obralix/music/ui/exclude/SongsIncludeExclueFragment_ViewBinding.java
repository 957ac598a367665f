/*
 * Fills the fragment's five view fields from the inflated layout and clears them again in unbind.
 * Each lookup is required: findRequiredViewAsType fails with the quoted field name in its message
 * when the id is missing or the view is not of the expected type. The fragment holds the resulting
 * Unbinder and calls unbind in onDestroyView, after which the view fields are null until a new
 * view is bound.
 */
package com.obralix.music.ui.exclude;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class SongsIncludeExclueFragment_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind; it doubles as the marker for whether the bindings
	 * are still live.
	 */
	private SongsIncludeExclueFragment target;

	public SongsIncludeExclueFragment_ViewBinding(SongsIncludeExclueFragment target, View source) {
		this.target = target;

		target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rv_songs, "field 'rvSongs'", RecyclerView.class);
		target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongNoSong'",
		                                                   ImageView.class);
		target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongNoSong'",
		                                                   TextView.class);
		target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty,
		                                                              "field 'llAdsContainerEmptySong'",
		                                                              LinearLayout.class);
		target.tvTitleDialogSongInFolder = Utils.findRequiredViewAsType(source, R.id.tv_title_dialog_song_in_folder,
		                                                                "field 'tvTitleDialogSongInFolder'",
		                                                                TextView.class);
	}

	@Override
	public void unbind() {
		SongsIncludeExclueFragment target = this.target;
		// A second unbind call throws instead of clearing fields that are already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields drops the fragment's references to the destroyed view hierarchy; code
		// that runs after this line and touches these fields will meet null.
		target.rvSongs = null;
		target.ivSongNoSong = null;
		target.tvSongNoSong = null;
		target.llAdsContainerEmptySong = null;
		target.tvTitleDialogSongInFolder = null;
	}
}
