/*
 * Fills the six view fields of a VolumeAndSpeedDialog from an inflated view tree, and clears them
 * again in unbind. Every lookup is required, so a layout that lacks any of these ids throws during
 * construction rather than leaving a field null. The speed bar is looked up as HasMinSeekBar,
 * while the volume bar is a plain SeekBar.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class VolumeAndSpeedDialog_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and nulled by unbind; a null value here means the bindings were
	 * already cleared.
	 */
	private VolumeAndSpeedDialog target;
	
	public VolumeAndSpeedDialog_ViewBinding(VolumeAndSpeedDialog target, View source) {
		this.target = target;
		
		target.rvVolumeOptions = Utils.findRequiredViewAsType(source, R.id.rv_volume_options, "field 'rvVolumeOptions'", RecyclerView.class);
		target.rvSpeedOptions = Utils.findRequiredViewAsType(source, R.id.rv_speed_options, "field 'rvSpeedOptions'", RecyclerView.class);
		target.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tv_current_speed, "field 'tvCurrentSpeed'", TextView.class);
		target.tvCurrentVolumePercent = Utils.findRequiredViewAsType(source, R.id.tv_current_volume_percent, "field 'tvCurrentVolumePercent'", TextView.class);
		target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
		target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", HasMinSeekBar.class);
	}
	
	@Override
	public void unbind() {
		VolumeAndSpeedDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling this before the fields are cleared means a second unbind fails at the check
		// above instead of touching a released dialog.
		this.target = null;
		
		target.rvVolumeOptions = null;
		target.rvSpeedOptions = null;
		target.tvCurrentSpeed = null;
		target.tvCurrentVolumePercent = null;
		target.sbVolume = null;
		target.sbSpeed = null;
	}
}
