/*
 * Shows the songs of one album in a list with pull-to-refresh, shuffle, sort and a per-song menu.
 * The album arrives through the "data" argument set by newInstance. onCreate builds the presenter,
 * onCreateView binds views and reads the album, and onViewCreated attaches the presenter and calls
 * initViews to start loading. The presenter answers through showSongs, which refills the songs
 * list that the adapter, shuffle, playback and song menu all read. onDestroyView unbinds the
 * views, drops pending delayed callbacks and detaches the presenter.
 */
package com.obralix.music.ui.album.details;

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

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.menu.SongPopupMenu;
import com.obralix.music.menu.SortMenuHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment2;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsFragment extends BaseFragment2 implements AlbumDetailsView {

	@BindView(R.id.tv_album_detail_title)
	TextView    tvAlbumDetailTitle;
	@BindView(R.id.rv_album_detail)
	RecyclerView rvAlbumDetail;
	@BindView(R.id.swipe_refresh_album_detail)
	SwipeRefreshLayout swipeRefreshAlbumDetail;
	@BindView(R.id.btn_shuft_list)
	View                                 btnShuffleAll;
	/**
	 * The single list handed to the adapter; showSongs changes it in place, so the adapter always
	 * sees the same instance.
	 */
	private   ArrayList<Song>            songs = new ArrayList<>();
	private   AlbumDetailsPresenter      presenter;
	private   SongPopupMenu              songPopupMenu;
	private   Album                      album;
	private   SortMenuHelper             sortPopupMenu;
	private   Unbinder                   unbinder;
	private   Context                    context;
	/**
	 * Runs the delayed back navigation from showSongs; onDestroyView removes its pending callbacks
	 * so they cannot fire after the view is gone.
	 */
	private   final Handler              handler = new Handler();

	/**
	 * Stores the album under "data", the key that onCreateView reads back.
	 */
	public static AlbumDetailsFragment newInstance(Album album) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", album);

		AlbumDetailsFragment fragment = new AlbumDetailsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Needs presenter, context and album already set, which holds because it runs from
	 * onViewCreated after onCreate and onCreateView.
	 */
	public void initViews() {
		adapter = new SongAdapter(context, songs, this);
		rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
		rvAlbumDetail.setAdapter(adapter);
		presenter.loadSongs(album);
		tvAlbumDetailTitle.setText(album.getAlbumName());
		// A pull-to-refresh reloads the same album; showSongs then stops the spinner.
		swipeRefreshAlbumDetail.setOnRefreshListener(() -> presenter.loadSongs(album));
		btnShuffleAll.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_details, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Takes the context field as assigned in onCreate.
		sortPopupMenu = new SortMenuHelper(context);
		// Assumes creation through newInstance; without arguments getArguments returns null and
		// this line throws.
		album = (Album) getArguments().getParcelable("data");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getContext();
		presenter = new AlbumDetailsPresenter(context);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields and removes their click listeners.
		unbinder.unbind();
		handler.removeCallbacksAndMessages(null);
		presenter.detachView();
	}

	@OnClick(R.id.ib_album_detail_back)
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
		// Attached before initViews, since initViews starts the load whose result comes back
		// through showSongs.
		presenter.attachView(this);
		initViews();
	}

	@Override
	public void showSongs(List<Song> songs) {
		// Ends the refresh spinner whether the load came from a pull or from initViews.
		if (swipeRefreshAlbumDetail.isRefreshing()) {
			swipeRefreshAlbumDetail.setRefreshing(false);
		}
		// Null input is treated as an empty result. For example, deleting the last song gives an
		// empty list, and the screen closes 250 ms later.
		this.songs.clear();
		if (songs != null) {
			this.songs.addAll(songs);
		}
		adapter.notifyDataSetChanged();
		// Leave the screen once the album has no songs left
		if (this.songs.isEmpty() && isVisible()) {
			// The delay runs onBack after the list update, and it is skipped when the fragment is
			// not visible.
			handler.postDelayed(() -> onBack(), 250);
		}
	}

	@Override
	public void playSong(Song song, int position) {
		// position indexes into songs, the same list the adapter displays, so the queue starts at
		// the tapped row.
		MusicPlayer.openQueue(songs, position, true);
	}

	@Override
	public void showSongMenu(View v, Song song, int position) {
		// Created on the first menu request and reused after that.
		if (songPopupMenu == null) {
			songPopupMenu = new SongPopupMenu(context, getChildFragmentManager());
		}
		songPopupMenu.show(v, song, position, songs);
	}

	// Swallows clicks on the root so they don't reach the views below
	@OnClick(R.id.root_container)
	void fakeClick() {

	}


}
