/*
 * Shows a folder browser over device storage in a RecyclerView, using a stack of opened folders to
 * decide which path the presenter loads. Each load is rendered through onFilesLoaded, which calls
 * updateList to rebuild the playable song list and switch between the list and the empty state.
 * Clicking a directory pushes it and reloads; clicking a file either opens the player screen or
 * starts a queue of this folder's songs. Back pops the stack, and at the start folder asks a
 * parent FolderFragment to switch view mode. The bound view fields exist only between the bind in
 * onCreateView and the unbind in onDestroyView.
 */
package com.obralix.music.ui.folder.tree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.database.DatabaseManager;
import com.obralix.music.helper.SongOptionsMenu;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.PlayerController;
import com.obralix.music.ui.custom.HidingScrollListener;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.ui.folder.tree.SongItemListener;
import storage.StorageUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AudioFragment extends BaseFileFragment implements AudioView, FileItemListener, SongItemListener {
	@BindView(R.id.rv_audio)
	RecyclerView rvFolder;
	@BindView(R.id.btn_show_root)
	SwitchCompat swShowRoot;
	@BindView(R.id.swipe_refresh_folders)
	SwipeRefreshLayout swipeRefreshFolders;
	@BindView(R.id.tv_current_path)
	TextView tvCurrentPath;
	@BindView(R.id.iv_no_data)
	ImageView ivSongNoSong;
	@BindView(R.id.tv_no_data)
	TextView tvSongNoSong;
	@BindView(R.id.ll_ads_container_empty)
	LinearLayout llAdsContainerEmptySong;
	@BindView(R.id.box_search)
	View rootOnAccess;

	/**
	 * Songs of the folder on screen in list order, rebuilt on every load and used both as the play
	 * queue and to find a song's index.
	 */
	private ArrayList<Song> songs = new ArrayList<>();
	// Opened folders; the last one is the folder on screen
	private Stack<FileInfo> folderStack = new Stack<>();
	/**
	 * Created on the first more-click and reused afterwards.
	 */
	private SongOptionsMenu songOptionsMenu;
	private Unbinder unbinder;
	private Context context;
	private AudioPresenter presenter;

	public static AudioFragment newInstance() {
		Bundle args = new Bundle();
		AudioFragment fragment = new AudioFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_audios, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		context = getContext();
		ivSongNoSong.setImageResource(R.drawable.ic_no_song);
		tvSongNoSong.setText(R.string.tab_song_no_song);
		presenter = new AudioPresenter(context);
		presenter.attachView(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
		presenter.detachView();
	}

	/**
	 * The stack is seeded only when empty, so a view recreated on the same fragment instance stays
	 * in the folder it was showing. With an SD card path reported the start folder is "/" and the
	 * path label is hidden; otherwise it starts at internal storage with the label shown.
	 */
	private void initViews() {
		if (folderStack.size() == 0) {
			if (StorageUtils.getSdCardPath(context) != null) {
				folderStack.add(new FileInfo("/", "/"));
				tvCurrentPath.setVisibility(View.GONE);
			} else {
				folderStack.add(new FileInfo(StorageUtils.getInternalStoragePath(), "/"));
				tvCurrentPath.setText(StorageUtils.getInternalStoragePath() + "/");
				tvCurrentPath.setVisibility(View.VISIBLE);
			}
		}
		presenter.loadFiles(folderStack.lastElement().getPath());

		// Pull-to-refresh reloads the folder on top of the stack and restores the search box to
		// toolbar height.
		swipeRefreshFolders.setOnRefreshListener(() -> {
			presenter.loadFiles(folderStack.lastElement().getPath());
			UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
		});


		// This fragment is passed twice because it listens both for file clicks and for song
		// clicks.
		adapter = new FileMemoryAdapter(getContext(), presenter.getFiles(), this, this);
		rvFolder.setLayoutManager(
				!isGridLayout() ? new LinearLayoutManager(getContext()) : new GridLayoutManager(getContext(), 2));
		rvFolder.setItemAnimator(new DefaultItemAnimator());
		rvFolder.setAdapter(adapter);

		// Collapses the search box to zero height on onHide and brings it back to toolbar height
		// on onShow.
		rvFolder.addOnScrollListener(new HidingScrollListener() {
			@Override
			public void onHide() {
				UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, 0);
			}

			@Override
			public void onShow() {
				UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
			}
		});
	}

	/**
	 * Songs are taken only from entries that carry one, so a folder with 2 subfolders and 3 audio
	 * files gives a queue of 3 whose indexes differ from adapter positions.
	 */
	private void updateList() {
		if (swipeRefreshFolders.isRefreshing()) {
			swipeRefreshFolders.setRefreshing(false);
		}
		songs.clear();
		for (FileInfo info : presenter.getFiles()) {
			if (info.song != null)
				songs.add(info.song);
		}
		adapter.setData(presenter.getFiles());
		if (adapter.getItemCount() == 0) {
			rvFolder.setVisibility(View.GONE);
			tvSongNoSong.setVisibility(View.VISIBLE);
			ivSongNoSong.setVisibility(View.VISIBLE);
			llAdsContainerEmptySong.setVisibility(View.VISIBLE);
			updateEmptyView();
		} else {
			rvFolder.setVisibility(View.VISIBLE);
			tvSongNoSong.setVisibility(View.GONE);
			ivSongNoSong.setVisibility(View.GONE);
			llAdsContainerEmptySong.setVisibility(View.GONE);
		}
		// Restores the row and pixel offset saved by onFileClick when returning to a parent
		// folder, then zeroes them so a later refresh does not jump back; position 0 counts as
		// nothing saved.
		if (folderStack.lastElement().currentPosition != 0) {
			((LinearLayoutManager) rvFolder.getLayoutManager()).scrollToPositionWithOffset(folderStack.lastElement().currentPosition, folderStack.lastElement().offsetPosition);
			folderStack.lastElement().currentPosition = 0;
			folderStack.lastElement().offsetPosition = 0;
		}
	}

	@Override
	public void updateEmptyView() {
		super.updateEmptyView();
		try {
			// Runs only with ads enabled, an empty folder and the fragment attached; it expands
			// the app bar and the search box before filling the empty container, and any failure,
			// such as the host not being a MainActivity, is printed and ignored.
			if (com.obralix.music.AppConfig.showAds && presenter.getFiles().isEmpty() && isAdded()) {
				((MainActivity) getBaseActivity()).appBarLayout.setExpanded(true, true);
				UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));

				ivSongNoSong.setVisibility(View.VISIBLE);
				showEmptyAds(llAdsContainerEmptySong, ivSongNoSong, presenter.getFiles());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onBackPressed() {
		// Example: stack [/, /storage, /storage/Music] pops to /storage, which is reloaded and
		// labelled; popping back to "/" hides the label.
		if (folderStack.size() > 1) {
			folderStack.pop();
			presenter.loadFiles(folderStack.lastElement().getPath());
			tvCurrentPath.setText(folderStack.lastElement().getPath());
			if (folderStack.lastElement().getPath().equals("/")) {
				tvCurrentPath.setVisibility(View.GONE);
			} else {
				tvCurrentPath.setVisibility(View.VISIBLE);
			}
			return true;
		} else if (getParentFragment() != null && getParentFragment() instanceof FolderFragment) {
			FolderFragment fragment = (FolderFragment) getParentFragment();
			if (!fragment.isListMode) {
				fragment.switchViewMode();
				return true;
			}
		}
		return super.onBackPressed();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Keeps the switch checked whenever this page becomes visible.
		if (isVisibleToUser) {
			swShowRoot.setChecked(true);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onFilesLoaded(String mime, List<FileInfo> files) {
		updateList();
	}

	@Override
	public void onFileClick(View v, FileInfo info, int position) {
		String path = info.getPath();
		if (path != null && !path.isEmpty()) {
			File dir = new File(path);
			// The clicked row and its top offset are saved on the current folder before leaving
			// it, so updateList can restore them after back.
			folderStack.lastElement().currentPosition = position;
			folderStack.lastElement().offsetPosition = v.getTop();
			if (dir.isDirectory()) {
				folderStack.push(info);
				tvCurrentPath.setVisibility(View.VISIBLE);
				tvCurrentPath.setText(info.getPath());
				presenter.loadFiles(folderStack.lastElement().getPath());
				rvFolder.scrollToPosition(0);
			} else {
				// A file is matched to a database song by path; if it is the current song the
				// player screen opens, otherwise playback starts at its index in this folder's
				// songs.
				Song song = DatabaseManager.getInstance().getSongHelper().getSongByPath(info.getPath());
				if (PlayerController.getCurrentSong().cursorId == song.cursorId) {
					PlayerActivity.start((Activity) context);
				} else {
					PlayerController.openQueue(songs, songs.indexOf(song), true);
				}
			}
		}
	}

	@Override
	public void onFileLongClick(View v, FileInfo info, int position) {

	}

	@Override
	public void onSongClick(Song song, int position) {
		// The current song is matched by data path first and then by cursorId; either match opens
		// the player instead of restarting the queue.
		if (PlayerController.getCurrentSong().getData().equals(song.getData())) {
			PlayerActivity.start((Activity) context);
		} else {
			if (PlayerController.getCurrentSong().cursorId == song.cursorId) {
				PlayerActivity.start((Activity) context);
			} else {
				PlayerController.openQueue(songs, songs.indexOf(song), true);
			}
		}
	}

	@Override
	public void onSongMoreClick(View v, Song song, int position) {
		if (songOptionsMenu == null) {
			songOptionsMenu = new SongOptionsMenu(context, getChildFragmentManager());
		}
		// The menu receives the whole folder list and the song's index in it.
		songOptionsMenu.show(v, song, songs.indexOf(song), songs);
	}

	/**
	 * Always false, so the list uses a LinearLayoutManager, which updateList casts to when
	 * restoring scroll.
	 */
	public boolean isGridLayout() {
		return false;
	}

	@OnTouch(R.id.btn_show_root)
	public boolean switchStatus(SwitchCompat switchCompat, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			swShowRoot.setChecked(true);
			if (getParentFragment() instanceof FolderFragment) {
				FolderFragment fragment = (FolderFragment) getParentFragment();
				fragment.switchViewMode();
			}
		}
		return true;
	}

	// Consumes clicks so they don't reach the views behind
	@OnClick({R.id.root_container, R.id.box_search})
	public void fakeClick(View view) {

	}

}
