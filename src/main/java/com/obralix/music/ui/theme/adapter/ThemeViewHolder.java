/*
 * Common base for theme rows; the adapter calls bind with each row's theme and position.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.theme2.Theme;

abstract class ThemeViewHolder extends RecyclerView.ViewHolder {
    public ThemeViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(Theme e, int position);
}
