/*
 * Routes the four taps of the home buttons row to a HomeActionListener that is set after the
 * holder is built. The listener is read on each tap, so setting or replacing it later takes effect
 * at once.
 */
package com.obralix.music.ui.home.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import app.home.HomeActionListener;

/**
 * The home buttons row (item_home_buttons): previous, play, next and favorite.
 */
public class ViewHolderButtons extends RecyclerView.ViewHolder {

    /**
     * Null until setListener runs; taps before that do nothing.
     */
    private HomeActionListener listener;

    public ViewHolderButtons(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.iv_home_previous).setOnClickListener(v -> {
            if (listener != null) listener.onPreviousClick();
        });
        itemView.findViewById(R.id.iv_home_play).setOnClickListener(v -> {
            if (listener != null) listener.onPlayClick();
        });
        itemView.findViewById(R.id.iv_home_next).setOnClickListener(v -> {
            if (listener != null) listener.onNextClick();
        });
        itemView.findViewById(R.id.iv_home_favorite).setOnClickListener(v -> {
            if (listener != null) listener.onFavoriteClick();
        });
    }

    public void setListener(HomeActionListener listener) {
        this.listener = listener;
    }
}
