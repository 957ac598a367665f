/*
 * Shows, in a dialog, the songs of one folder passed in as a parcelable argument. onCreateView
 * binds views and reads the folder and context, then onViewCreated creates the adapter over the
 * shared songs list and loads the folder's songs from the repository with the stored sort order
 * and type. onSongsLoaded refills that list in place and toggles the empty state. While resumed,
 * the fragment listens to a BaseActivity2 host: song add, remove or update events reload the list,
 * while playlist, album and artist events only redraw it.
 */
package com.obralix.music.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.core.DataManager;
import com.obralix.music.core.storage.prefs.SongProvider;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.listeners.OnSongsChangedListener;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseActivity2;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SongsIncludeExclueFragment extends DialogFragment implements OnSongsChangedListener {

	@BindView(R.id.rv_songs)
	RecyclerView rvSongs;

	@BindView(R.id.iv_no_data)
	ImageView ivSongNoSong;
	@BindView(R.id.ll_ads_container_empty)
	LinearLayout llAdsContainerEmptySong;
	@BindView(R.id.tv_no_data)
	TextView tvSongNoSong;

	@BindView(R.id.tv_title_dialog_song_in_folder)
	TextView tvTitleDialogSongInFolder;

	private Unbinder unbinder;
	private Context context;

	private SongAdapter songAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place, never reassigned.
	 */
	private ArrayList<Song> songs = new ArrayList<>();
	private Folder folder;
	private ThemeColors currentTheme;

	private void setupRecyclerView() {
		songAdapter = new SongAdapter(context, songs, null);
		rvSongs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		rvSongs.setAdapter(songAdapter);
	}

	private void notifyAdapterChanged() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The folder is stored under "folder" and read back in onCreateView; STYLE_NO_TITLE removes
	 * the dialog's title bar.
	 */
	public static SongsIncludeExclueFragment newInstance(Folder folder) {
		Bundle args = new Bundle();
		args.putParcelable("folder", folder);

		SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
		fragment.setStyle(STYLE_NO_TITLE, 0);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * When true the text, image and ad container are shown and an ad is requested; when false all
	 * three are hidden.
	 */
	private void showEmptyState(boolean visible) {
		if (visible) {
			tvSongNoSong.setVisibility(View.VISIBLE);
			ivSongNoSong.setVisibility(View.VISIBLE);
			llAdsContainerEmptySong.setVisibility(View.VISIBLE);

			showEmptyAds();
		} else {
			tvSongNoSong.setVisibility(View.GONE);
			ivSongNoSong.setVisibility(View.GONE);
			llAdsContainerEmptySong.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs folder and context, which onCreateView sets; the repository call returns the list
	 * directly, so loading happens on the calling thread.
	 */
	public void loadSongs() {
		DataManager dataManager = DataManager.getInstance();
		List<Song> songList = dataManager.getRepository()
		                                 .getSongListInFolder(folder.getId(), SongProvider.getSortOrder(context),
		                                                      SongProvider.getSortType(context));
		onSongsLoaded(songList);
	}

	/**
	 * Acts only when ads are enabled, the list is empty and the fragment is attached; any
	 * exception is printed and swallowed.
	 */
	public void showEmptyAds() {
		try {
			if (AppConfig.showAds && songs.isEmpty() && isAdded()) {
				ivSongNoSong.setVisibility(View.VISIBLE);

				if (context instanceof BaseActivity) {
					BaseActivity baseActivity = (BaseActivity) context;
					baseActivity.showEmptyStateAds(llAdsContainerEmptySong, ivSongNoSong, songs);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_include_exclude_detail_songs, container, false);
		unbinder = ButterKnife.bind(this, view);

		ivSongNoSong.setImageResource(R.drawable.ic_no_song);
		tvSongNoSong.setText(R.string.tab_song_no_song);

		// loadSongs and applyTheme both use this context, so they must run after this line.
		context = getActivity();
		folder = getArguments().getParcelable("folder");
		// For a folder named Rock the title reads as the dialog title string followed by "
		// 'Rock'".
		tvTitleDialogSongInFolder.setText(getString(R.string.s_dialog_song_detail_title) + " '" + folder.getName() + "'");
		tvTitleDialogSongInFolder.setSelected(true);

		applyTheme(view);
		return view;
	}

	protected void applyTheme(View view) {
		ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
		// The first call always applies the gradient because currentTheme is null; later calls
		// repaint only when the theme differs from the one last applied.
		if ((currentTheme == null || !theme.equals(currentTheme)) && view != null) {
			currentTheme = theme;
			Drawable mDrawable = ImageLoader.createGradient(context, theme.startColor, theme.endColor);
			view.setBackground(mDrawable);
		}
	}

	@Override
	public void onSongAdded() {
		loadSongs();
	}

	@Override
	public void onSongRemoved() {
		loadSongs();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the bound view fields; unbinding twice throws.
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		// Registered only while resumed and removed in onPause, so events that arrive while paused
		// are not seen.
		super.onResume();
		if (getActivity() instanceof BaseActivity2) {
			((BaseActivity2) getActivity()).addSongsChangedListener(this);
		}

	}

	@Override
	public void onPause() {
		if (getActivity() instanceof BaseActivity2) {
			((BaseActivity2) getActivity()).removeSongsChangedListener(this);
			notifyAdapterChanged();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The dialog spans the screen width and wraps its height; this is done in onStart,
			// when the dialog's window exists.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onSongUpdated() {
		loadSongs();
	}

	@Override
	public void onPlaylistChanged() {
		notifyAdapterChanged();
	}

	@Override
	public void onAlbumChanged() {
		notifyAdapterChanged();
	}

	@Override
	public void onArtistChanged() {
		notifyAdapterChanged();
	}

	/**
	 * Load start and end need no handling here.
	 */
	@Override
	public void onLoadStart() {

	}

	@Override
	public void onLoadEnd() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before loadSongs, because onSongsLoaded calls songAdapter without
		// a null check.
		setupRecyclerView();
		loadSongs();
	}

	public void onSongsLoaded(List<Song> songList) {
		// A null result leaves the list empty, so the empty state is shown.
		songs.clear();

		if (songList != null) {
			songs.addAll(songList);
		}
		songAdapter.notifyDataSetChanged();

		showEmptyState(songs.isEmpty());
	}
}
