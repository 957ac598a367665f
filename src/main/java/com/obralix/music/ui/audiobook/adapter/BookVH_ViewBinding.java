/*
 * Binds BookVH's views by hand in the ButterKnife style. The constructor looks up each view by id,
 * casts it into the holder's field, and attaches debounced click listeners to the title, artist
 * and optional mask, all calling clickTitle. unbind clears those fields and listeners and may run
 * only once per binding object.
 */
package com.obralix.music.ui.audiobook.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

public class BookVH_ViewBinding implements Unbinder {
	private BookVH target;

	private View viewSongTitle;
	private View viewSongArtist;
	private View viewFakeMask;

	public BookVH_ViewBinding(final BookVH holder, View source) {
		this.target = holder;

		// findRequiredViewAsType throws when the id is absent or has another type, using the
		// quoted field name in its message.
		holder.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar,
				"field 'ivItemSongAvatar'", ImageView.class);
		holder.playProgress = Utils.findRequiredViewAsType(source, R.id.playProgress, "field 'playProgress'",
				ProgressBar.class);

		View view;
		view = Utils.findRequiredView(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'");
		holder.tvItemSongTitle = Utils.castView(view, R.id.tv_item_song_title,
				"field 'tvItemSongTitle'", AutoLinkTextView.class);
		// The clicked views are kept so unbind can detach their listeners.
		viewSongTitle = view;
		// ButterKnife's debouncing listener drops rapid repeat clicks before calling doClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				holder.clickTitle();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'");
		holder.tvItemSongArtist = Utils.castView(view, R.id.tv_item_song_artist,
				"field 'tvItemSongArtist'", AutoLinkTextView.class);
		viewSongArtist = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				holder.clickTitle();
			}
		});
		holder.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'",
				ImageButton.class);
		holder.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'",
				TextView.class);
		holder.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
		holder.checkbox = Utils.findRequiredViewAsType(source, com.utility.R.id.checkbox, "field 'checkbox'", CheckBox.class);

		// The mask is optional, matching @Optional on clickTitle, so a plain lookup with a null
		// check replaces the required one.
		view = source.findViewById(R.id.fakeMask);
		if (view != null) {
			viewFakeMask = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					holder.clickTitle();
				}
			});
		}
	}

	@Override
	public void unbind() {
		BookVH holder = this.target;
		// A second unbind throws, since target is cleared below.
		if (holder == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		holder.ivItemSongAvatar = null;
		holder.playProgress = null;
		holder.tvItemSongTitle = null;
		holder.tvItemSongArtist = null;
		holder.ibItemSongMore = null;
		holder.tvItemSongDuration = null;
		holder.ivDrag = null;
		holder.checkbox = null;
		viewSongTitle.setOnClickListener(null);
		this.viewSongTitle = null;
		viewSongArtist.setOnClickListener(null);
		this.viewSongArtist = null;
		// Null when the layout had no mask, so there is no listener to remove.
		if (viewFakeMask != null) {
			this.viewFakeMask.setOnClickListener(null);
			this.viewFakeMask = null;
		}
	}
}
