/*
 * Binds each song of the given list into a preview row and paints the row with the colors set
 * through the setters and the public playingTextColor field, where 0 leaves the layout's color.
 * Colors are read when a row is bound, so a change shows only on rows bound after it. The song
 * playing in MusicPlayer is matched by id to pick the playing color.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import app.base.BaseViewHolder;

import java.util.List;
import java.util.Objects;

/**
 * Shows the song list of the theme preview in the colors of the theme being previewed.
 */
public class ThemePreviewSongAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Song> songs;
    /**
     * A color of 0 means unset and leaves the layout's own color.
     */
    private int titleColor;
    private int accentColor;
    private int iconTint;
    /**
     * Public and without a setter; when it is 0, the playing song is colored like every other
     * title.
     */
    public int playingTextColor;

    public ThemePreviewSongAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the position is handed over; the song itself is fetched from songs in
        // ViewHolder.onBind through getBoundPosition.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_theme_preview_song, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return songs == null ? 0 : songs.size();
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public class ViewHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvArtist;
        ImageView ivMore;
        /**
         * Captured once from the inflated layout, so a recycled row that was painted with the
         * playing or title color can be put back to the layout's color.
         */
        private final ColorStateList defaultTitleColors;

        public ViewHolder(View v) {
            super(v);
            tvTitle = v.findViewById(R.id.tv_preview_song_title);
            tvArtist = v.findViewById(R.id.tv_preview_song_artist);
            ivMore = v.findViewById(R.id.iv_preview_song_more);
            defaultTitleColors = tvTitle.getTextColors();
        }

        /**
         * The song now playing takes the playing color for its title.
         */
        @Override
        protected void onBind() {
            Song song = songs.get(getBoundPosition());
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtistName());
            Song current = MusicPlayer.getCurrentSong();
            // Objects.equals keeps the id comparison from failing when either id is null.
            boolean playing = current != null && Objects.equals(current.getId(), song.getId());
            if (playing && playingTextColor != 0) {
                tvTitle.setTextColor(playingTextColor);
            } else if (titleColor != 0) {
                tvTitle.setTextColor(titleColor);
            } else {
                tvTitle.setTextColor(defaultTitleColors);
            }
            // Unlike the title there is no reset branch here: with 0 the artist text and the icon
            // keep whatever color the view already has.
            if (accentColor != 0) {
                tvArtist.setTextColor(accentColor);
            }
            if (iconTint != 0) {
                ivMore.setImageTintList(ColorStateList.valueOf(iconTint));
            }
        }
    }
}
