/*
 * Shows every AppWidgetSize value as a tile in a RecyclerView, each with a name string and a
 * preview image, and passes a tap on a tile to an OnWidgetClickListener. The item list is filled
 * once in the constructor from AppWidgetSize.values(), so its order and count follow the enum
 * declaration and do not change afterwards. Binding loads the preview through Glide with a fixed
 * string signature. A tap must pass SongUtils.canTriggerClick() before the listener gets the enum
 * value at that position.
 */
package com.obralix.music.ui.settings.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.obralix.music.mp3.mp3player.R;

import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.SongUtils;

import app.widget.AppWidgetSize;

public class SettingWidgetsAdapter extends RecyclerView.Adapter<SettingWidgetsAdapter.PreviewViewHolder> {
    private Context context;
    private OnWidgetClickListener listener;
    private List<AppWidgetSize> items = new ArrayList<>();

    public SettingWidgetsAdapter(Context context, OnWidgetClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Copies the enum constants into the mutable list; an enum with three constants gives
        // three tiles, in declaration order.
        this.items.addAll(Arrays.asList(AppWidgetSize.values()));
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_widget_preview, viewGroup, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        holder.nameView.setText(context.getString(items.get(position).getNameRes()));
        // The signature is part of Glide's cache key, so a cached preview is reused until that
        // string changes.
        Glide.with(context)
                .load(items.get(position).getPreviewRes())
                .signature(new StringSignature("12.8"))
                .into(holder.previewView);

        // The lambda keeps the position seen at bind time and looks the item up again when the
        // tile is tapped.
        holder.rootLayout.setOnClickListener(view -> onItemClicked(position, view));
    }

    /**
     * A null listener drops the tap; otherwise SongUtils.canTriggerClick() decides whether this
     * tap is passed on.
     */
    private void onItemClicked(int position, View view) {
        if (listener != null) {
            if (SongUtils.canTriggerClick()) {
                listener.onWidgetSelected(items.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks each row view up by id once, so binding needs no further lookups.
     */
    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout rootLayout;
        public TextView nameView;
        public AppCompatImageView previewView;
        public AppCompatImageView settingView;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootView);
            nameView = itemView.findViewById(R.id.tvName);
            previewView = itemView.findViewById(R.id.ivPreview);
            settingView = itemView.findViewById(R.id.ivSetting);
        }
    }

    /**
     * Package-private, so only types in this package, such as SettingWidgetsFragment, can
     * implement it.
     */
    interface OnWidgetClickListener {
        void onWidgetSelected(AppWidgetSize appWidgetSize);
    }
}
