/*
 * Sets the one text view of a VolumeAndSpeedOptionAdapter row holder from the row view, and clears
 * it in unbind. The lookup is required, so a row layout without tv_option throws when the holder
 * is bound.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class VolumeAndSpeedOptionAdapter$ItemViewHolder_ViewBinding implements Unbinder {
	private VolumeAndSpeedOptionAdapter.ItemViewHolder target;
	
	public VolumeAndSpeedOptionAdapter$ItemViewHolder_ViewBinding(
			VolumeAndSpeedOptionAdapter.ItemViewHolder target, View source) {
		this.target = target;
		
		target.tvOption = Utils.findRequiredViewAsType(source, R.id.tv_option, "field 'tvOption'", TextView.class);
	}
	
	@Override
	public void unbind() {
		VolumeAndSpeedOptionAdapter.ItemViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing this first makes a repeated unbind throw at the check above.
		this.target = null;
		
		target.tvOption = null;
	}
}
