/*
 * Shows a list of numeric volume or speed choices as rows and reports the tapped value to a single
 * listener. setOptions swaps the list and redraws every row. Each row's text is the formatted
 * number followed by the shared suffix. Each bind replaces the row's click handler, so a recycled
 * row reports its current value.
 */
package com.obralix.music.ui.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import java.util.List;

import app.util.SongUtils;

public class VolumeAndSpeedOptionAdapter extends RecyclerView.Adapter<VolumeAndSpeedOptionAdapter.ItemViewHolder> {
	private String suffix;
	private List<Float> options;
	private OnOptionSelectedListener listener;
	
	public interface OnOptionSelectedListener {
		void onOptionSelected(float option);
	}
	
	public void setOptions(List<Float> options, boolean isVolume, String suffix) {
		// The list is stored by reference, so edits made to it later appear only after another
		// notify call.
		this.options = options;
		this.suffix = suffix;
		notifyDataSetChanged();
	}
	
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.item_volume_speed_option, parent, false)
		);
	}
	
	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		Float value = options.get(position);
		holder.bind(value, suffix);
		
		// The lambda captures this position's value, and binding a recycled holder installs a new
		// lambda in its place.
		holder.itemView.setOnClickListener((v) -> notifyOptionClicked(value, v));
	}
	
	private void notifyOptionClicked(Float option, View v) {
		// A click that arrives before any listener is set is dropped.
		if (listener != null) {
			listener.onOptionSelected(option);
		}
	}
	
	/**
	 * Returns the adapter so the call can be chained right after construction.
	 */
	public VolumeAndSpeedOptionAdapter setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be attached before setOptions has run.
		return options == null ? 0 : options.size();
	}
	
	static class ItemViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.tv_option)
		TextView tvOption;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		public void bind(Float option, String suffix) {
			String optionText = SongUtils.formatFloat(option);
			// The suffix is appended right after formatFloat's text, with no separator between
			// them.
			tvOption.setText(String.format("%s%s", optionText, suffix));
		}
	}
}
