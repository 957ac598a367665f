/*
 * Shows the songs of one artist in a list with pull-to-refresh, shuffle, sort and a per-song menu.
 * The artist comes from the "data" argument written by newInstance and is read in onCreateView.
 * onCreate builds the presenter and attaches it at once, and onViewCreated runs initViews to start
 * the first load. Results return through showSongs, which refills the shared songs list used by
 * the adapter, shuffle, playback and song menu. onDestroyView unbinds the views and detaches the
 * presenter.
 */
package com.obralix.music.ui.artist.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.menu.SongPopupMenu;
import com.obralix.music.menu.SortMenuHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment2;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailsFragment extends BaseFragment2 implements ArtistDetailsView {
    @BindView(R.id.rv_artist_detail)
    RecyclerView rvArtistDetail;
    @BindView(R.id.swipe_refresh_artist_detail)
    SwipeRefreshLayout swipeRefreshArtistDetail;
    @BindView(R.id.tv_artist_detail_title)
    TextView tvArtistDetailTitle;
    @BindView(R.id.btn_shuft_list)
    View btnShuffleAll;
    /**
     * Passed to the adapter once and then refilled in place, so the adapter and the player calls
     * share one list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArtistDetailsPresenter presenter;
    private Artist artist;
    private SortMenuHelper sortPopupMenu;
    private SongPopupMenu songPopupMenu;
    private Unbinder unbinder;
    private Context context;

    /**
     * Stores the artist under "data", the key that onCreateView reads back.
     */
    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", artist);

        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs presenter, context and artist already set. It runs from onViewCreated, after onCreate and
     * onCreateView.
     */
    public void initViews() {
        // The adapter reports taps and menu requests back to this fragment as the view, through
        // playSong and showSongMenu.
        adapter = new SongAdapter(context, songs, this);
        rvArtistDetail.setLayoutManager(new LinearLayoutManager(context));
        rvArtistDetail.setAdapter(adapter);
        presenter.loadSongs(artist);
        tvArtistDetailTitle.setText(artist.getArtistName());
        // A pull-to-refresh reloads the same artist; showSongs clears the spinner when the result
        // arrives.
        swipeRefreshArtistDetail.setOnRefreshListener(() -> presenter.loadSongs(artist));
        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_details, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Uses the context field as it was assigned in onCreate.
        sortPopupMenu = new SortMenuHelper(context);
        // Requires arguments from newInstance; otherwise getArguments returns null and this
        // throws.
        artist = (Artist) getArguments().getParcelable("data");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        presenter = new ArtistDetailsPresenter(context);
        // Attached once per fragment creation instead of per view, so it is already attached when
        // initViews triggers the first load.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Detaches the presenter that onCreate attached.
        presenter.detachView();
    }

    @OnClick(R.id.ib_artist_detail_back)
    void onBack() {
        requireActivity().onBackPressed();
    }

    @OnClick(R.id.btn_shuft_list)
    void shuffAllSong() {
        MusicPlayer.shuffleAll(songs, true);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View v) {
        sortPopupMenu.show(v, "SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Stops the spinner for both pull refreshes and the initial load.
        if (swipeRefreshArtistDetail.isRefreshing())
            swipeRefreshArtistDetail.setRefreshing(false);
        // Null input is treated as an empty list; an artist with no songs left empties the screen
        // and starts the delayed exit below.
        this.songs.clear();
        if (songs != null)
            this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
        // Leave the screen once the artist has no songs left
        if (this.songs.isEmpty() && isVisible()) {
            // This Handler is created per call and not kept, so onDestroyView cannot cancel it;
            // the callback checks isVisible again after 250 ms before going back.
            new Handler().postDelayed(() -> { if (isVisible()) onBack(); }, 250);
        }
    }

    @Override
    public void playSong(Song song, int position) {
        // position indexes into songs, the same list the adapter shows, so the queue starts at the
        // tapped song.
        MusicPlayer.openQueue(songs, position, true);
    }

    @Override
    public void showSongMenu(View v, Song song, int position) {
        // Built on the first request and reused for later menus.
        if (songPopupMenu == null)
            songPopupMenu = new SongPopupMenu(context, getChildFragmentManager());
        songPopupMenu.show(v, song, position, songs);
    }

    // Swallows clicks on the root so they don't reach the views below
    @OnClick(R.id.root_container)
    void fakeClick(){

    }

}
