/*
 * Lists songs in a RecyclerView, one item layout per song. The item whose data path matches the
 * player's current song is marked with a playing icon, which is animated while playback runs. The
 * adapter keeps the list it was given by reference, so an owner can change that list in place and
 * then call notifyDataSetChanged. Tapping an item asks the player to play that song.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ImageLoader;

import java.util.List;

public class PlayingAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied. getItemCount reads its size, so it must not be null.
     */
    private List<Song> songs;

    public PlayingAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Replaces the list reference and redraws every item.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is delegated to the holder, which reads the song at this position from the
        // adapter's list.
        holder.bind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playing_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.iv_item_song_playing)
        ImageView ivItemSongPlaying;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void clearViews() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Song song = songs.get(position);
            tvItemSongTitle.setText(song.title);
            tvItemSongArtist.setText(song.artistName);
            String path = song.getData();
            ImageLoader.loadImage(context, path, ivItemSongAvatar);
            // The current song is matched by data path, not by object identity. getCurrentSong
            // must return a song here or this line throws.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                ivItemSongPlaying.setVisibility(View.VISIBLE);
                if (MusicPlayer.isPlaying()) {
                    // While playing, Glide loads the raw animated resource into the indicator;
                    // when paused, a static drawable is shown instead.
                    Glide.with(context)
                            .load(R.raw.playing_icon)
                            .into(ivItemSongPlaying);
                }
                else {

                    ivItemSongPlaying.setImageResource(R.drawable.music2);
                }
            }
            else {
                ivItemSongPlaying.setVisibility(View.GONE);
            }

            // The listener is set again on every bind and captures this song, so a recycled holder
            // always plays the song it currently shows.
            itemView.setOnClickListener(view -> {
                MusicPlayer.playSong(song);
            });

        }
    }
}
