package com.obralix.music.ui.home.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;

import app.home.PlaylistListener;
import app.home.SongAdapter;
import app.util.SongUtils;

/**
 * One home section (item_home_section): the playlist's name as a header that opens the playlist,
 * and a horizontal list of up to ten of its songs in the row layout the subclass names. A tap on
 * a song plays it within the section's queue.
 */
public abstract class BaseSectionViewHolder extends RecyclerView.ViewHolder implements SongAdapter.ItemListener {

    private final PlaylistListener listener;
    private final RecyclerView recyclerView;
    private final TextView tvTitle;
    private final SongAdapter songAdapter;
    private Playlist playlist;

    public BaseSectionViewHolder(View itemView, PlaylistListener listener) {
        super(itemView);
        this.listener = listener;
        tvTitle = itemView.findViewById(R.id.tv_section_title);
        recyclerView = itemView.findViewById(R.id.rv_section_songs);
        songAdapter = new SongAdapter().setItemListener(this);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(songAdapter);
        itemView.findViewById(R.id.ll_section_header).setOnClickListener(v -> {
            if (this.listener != null && playlist != null) this.listener.onPlaylistClick(playlist);
        });
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
    }

    protected void setRecyclerLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * On: the preview is a random pick of the playlist's songs instead of its first ones.
     */
    protected boolean isPreviewEnabled() {
        return false;
    }

    /**
     * On: a tap plays within all the playlist's songs instead of the shown preview.
     */
    protected boolean isShowAllSongs() {
        return false;
    }

    public void bindPlaylist(Playlist playlist) {
        this.playlist = playlist;
        tvTitle.setText(playlist.getShowedPlaylistName());
        updateSongs(playlist);
    }

    public void updateSongs(Playlist item) {
        List<Song> shown = new ArrayList<>(item.getPreviewSongList(isPreviewEnabled()));
        List<Song> queue = isShowAllSongs() && item.getSongListTemp() != null ? item.getSongListTemp() : shown;
        songAdapter.setSongList(queue, shown);
    }

    /**
     * Binds one song row (SongAdapter hands every bind here) and makes its tap play the song.
     */
    @Override
    public void onItemClick(View clickedView, List<Song> songs, Song song) {
        TextView title = clickedView.findViewById(R.id.tv_song_title);
        TextView artist = clickedView.findViewById(R.id.tv_song_artist);
        ImageView cover = clickedView.findViewById(R.id.iv_song_cover);
        title.setText(song.getTitle());
        artist.setText(song.getArtistName());
        SongUtils.loadSongCoverDefault(getContext(), song.getData(), cover);
        clickedView.setOnClickListener(v -> {
            if (listener != null) listener.onSongClick(songs, song, songs.indexOf(song));
        });
    }
}
