/*
 * Wires the activity's toolbar, bottom banner layout and container from the inflated view after
 * the base class binds its own views, and unbind nulls those three fields before letting the base
 * class release the rest.
 */
package com.obralix.music.ui.exclude;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ExcludeSongActivity_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Held only until unbind; null afterwards marks the bindings as cleared.
	 */
	private ExcludeSongActivity activity;

	public ExcludeSongActivity_ViewBinding(ExcludeSongActivity activity, View source) {
		super(activity, source);

		this.activity = activity;

		activity.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarExcludeSongs'",
		                                                            Toolbar.class);
		activity.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'",
		                                                       LinearLayout.class);
		activity.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
	}

	@Override
	public void unbind() {
		ExcludeSongActivity target = this.activity;
		// A second unbind call throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.activity = null;

		target.toolbarExcludeSongs = null;
		target.llBannerBottom = null;
		target.container = null;

		super.unbind();
	}
}
