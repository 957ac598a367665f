/*
 * Connects a DialogBlurActivity's views to its fields and forwards two view events to it, then
 * undoes this on unbind. The constructor looks up the seek bar, check box and frame layout in the
 * source view by id, failing if one is missing or has the wrong type. It also installs a
 * checked-change listener and a debounced click listener that call back into the target. unbind
 * clears those fields and listeners and may run only once.
 */
package com.obralix.music.pservices.appwidgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class DialogBlurActivity_ViewBinding implements Unbinder {
	private DialogBlurActivity target;

	/**
	 * Both views are kept here only so that unbind can detach the listeners installed in the
	 * constructor.
	 */
	private View viewCkEnableRound;
	private View viewBtnOk;

	public DialogBlurActivity_ViewBinding(final DialogBlurActivity target, View source) {
		this.target = target;

		View view;
		target.sbOverlay = Utils.findRequiredViewAsType(source, R.id.sb_overlay, "field 'sbOverlay'", SeekBar.class);
		// The description names both the field and the method, so a lookup failure reports
		// everything that depends on this view.
		view = Utils.findRequiredView(source, R.id.ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
		target.ckEnableRound = Utils.castView(view, R.id.ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
		viewCkEnableRound = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		target.onCheckedChanged(button, isChecked);		}
		});
		target.flPrevContainer = Utils.findRequiredViewAsType(source, R.id.fl_prev_container, "field 'flPrevContainer'", FrameLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
		viewBtnOk = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickOk();  }
		});
	}

	@Override
	public void unbind() {
		DialogBlurActivity target = this.target;
		// The first unbind nulls target, so any later call lands here and throws.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.sbOverlay = null;
		target.ckEnableRound = null;
		target.flPrevContainer = null;

		((CompoundButton) viewCkEnableRound).setOnCheckedChangeListener(null);
		viewCkEnableRound = null;
		viewBtnOk.setOnClickListener(null);
		viewBtnOk = null;

	}
}
