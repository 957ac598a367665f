/*
 * Runs the trash screen, which lists songs that can be searched, selected, restored or deleted.
 * onCreate binds the views, attaches a TrashPresenter, builds an empty adapter and then calls the
 * presenter's init with the intent extras; song lists come back through showSongs. Search text is
 * normalized and passed to the adapter's filter, and that filter reports back through
 * onFilterComplete to refresh the empty state and the select-all checkbox. Selection changes from
 * the adapter or the checkbox all go through onSelectionChanged, which sets the count label and
 * the restore/delete action bar.
 */
package com.obralix.music.ui.trash;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.songlist.SongCallbacks;
import app.songlist.SortDialog;

import app.util.FeatureGate;
import app.util.SongUtils;

import ads.FirebaseEventTracker;
import adsmanager.AdManager;

import trash.TrashSongListener;
import trash.TrashPresenter;

public class ActivityTrash extends BaseActivity implements TrashSongListener, Filter.FilterListener {

	@BindView(com.utility.R.id.checkbox)
	CheckBox checkBox;

	@BindView(com.utility.R.id.container)
	View container;

	@BindView(R.id.container_search)
	ViewGroup containerSearch;

	@BindView(R.id.et_search)
	EditText edtSearch;

	@BindView(R.id.empty_ad_view)
	EmptyAdView emptyAdView;

	@BindView(R.id.fl_banner_bottom2)
	FrameLayout frBannerBottom;

	@BindView(R.id.iv_clear)
	ImageButton ivClear;

	@BindView(R.id.iv_search)
	ImageButton ivSearch;

	@BindView(R.id.ll_action)
	ViewGroup llAction;

	@BindView(R.id.ctl_sort)
	ViewGroup containerSort;

	@BindView(R.id.rv_song)
	RecyclerView rvSong;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.tv_song_selected)
	TextView tvSongSelected;

	private TrashPresenter trashPresenter;

	private TrashSongAdapter adapter;
	private SortDialog sortDialog;
	private Context context;

	private Menu menu;
	/**
	 * Holds the trimmed search text, which filterSongs then replaces with its lower-cased,
	 * accent-stripped form.
	 */
	private String keyword = "";
	/**
	 * Stays false until the first showSongs call, so the empty view cannot appear before any list
	 * has been delivered.
	 */
	private boolean dataLoaded = false;

	/**
	 * Tests the unfiltered source list, not the filtered items, so a search that matches nothing
	 * keeps the sort bar and does not show the empty ad view. The first menu item is visible only
	 * in the empty branch.
	 */
	private void updateEmptyState() {
		if (adapter.getSourceSongs().isEmpty() && dataLoaded) {
			emptyAdView.setVisibility(View.VISIBLE);
			emptyAdView.showAd();
			containerSort.setVisibility(View.GONE);
			llAction.setVisibility(View.GONE);
			setDeleteMenuVisible(true);
		} else {
			emptyAdView.setVisibility(View.GONE);
			emptyAdView.removeAd();
			llAction.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE : View.GONE);
			containerSort.setVisibility(View.VISIBLE);
			setDeleteMenuVisible(false);
		}
	}

	private void setupRecyclerView() {
		updateTheme(container);

		// Starts with an empty list; showSongs replaces it with real data later.
		adapter = new TrashSongAdapter(context, new ArrayList<>(), this);
		rvSong.setLayoutManager(new WrapContentLinearLayoutManager(context));
		rvSong.setAdapter(adapter);

		tvSongSelected.setText(String.format(Locale.getDefault(), "%d %s", 0,
				getString(R.string.lbl_song_selected)));
	}

	private void setupListeners() {
		toolbar.setNavigationOnClickListener(this::onNavigationClick);

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) { updateSearchState(s); }
		});

		edtSearch.setOnEditorActionListener(this::onEditorAction);
	}

	private void onNavigationClick(View view) {
		onBackPressed();
	}

	/**
	 * Returning false lets the default editor-action handling run after the keyboard is hidden.
	 */
	private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			KeyboardUtils.hideSoftInput(edtSearch);
		}
		return false;
	}

	/**
	 * Runs after every edit and filters again even when the keyword is empty.
	 */
	private void updateSearchState(Editable editable) {
		keyword = editable.toString().trim();
		if (keyword.isEmpty()) {
			ivClear.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.VISIBLE);
			ivSearch.setVisibility(View.GONE);
		}
		filterSongs();
	}

	/**
	 * Treats item 0 of the inflated menu as the delete item, and does nothing until
	 * onCreateOptionsMenu has stored the menu.
	 */
	private void setDeleteMenuVisible(boolean visible) {
		if (menu != null) {
			MenuItem deleteMenu = menu.getItem(0);
			if (deleteMenu != null) {
				deleteMenu.setVisible(visible);
			}
		}
	}

	/**
	 * Passes this activity as the FilterListener, so the results arrive later in onFilterComplete
	 * rather than when filter returns.
	 */
	private void filterSongs() {
		// Lower-case and strip accents so matching ignores them
		keyword = UtilsLib.removeAccents(keyword.toLowerCase(Locale.ROOT));
		adapter.setKeyword(keyword);
		adapter.getFilter().filter(keyword, this);
	}

	private void updateSelectAllCheckbox(int filteredCount) {
		// An empty result always unchecks the box, even if the adapter reports that everything is
		// selected.
		checkBox.setChecked(filteredCount > 0 && adapter.isAllSelected());
	}

	@Override
	public void onSongAction(Song song, int action) {
		SongCallbacks.onSongAction(this, song, action);
	}

	@Override
	protected void onReady() {
		refreshContent();
	}

	@Override
	public void onSelectionChanged(int count) {
		// A count of 1 uses the singular label and more than 1 the plural; 0 falls to the else
		// branch, which resets the label and hides the action bar.
		if (count > 0) {
			if (count > 1)
				tvSongSelected.setText(String.format(Locale.getDefault(), "%d %s", count,
						getString(R.string.lbl_songs_selected)));
			else
				tvSongSelected.setText(String.format(Locale.getDefault(), "%d %s", count,
						getString(R.string.lbl_song_selected)));

			// The action bar also needs at least one item in the adapter, so a selection hidden by
			// the filter does not show it.
			llAction.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
		} else {
			tvSongSelected.setText(String.format(Locale.getDefault(), "%d %s", 0,
					getString(R.string.lbl_song_selected)));
			llAction.setVisibility(View.GONE);
		}
		// With no keyword this uses getFilteredCount; with a keyword it uses getItemCount.
		int filteredCount = keyword.trim().isEmpty() ? adapter.getFilteredCount() : adapter.getItemCount();
		updateSelectAllCheckbox(filteredCount);
	}

	@Override
	public void onSongClick(Song song, int position) {}

	@Override
	public void onSongMoreClick(View view, Song song, int position) {}

	@Override
	public void refreshContent() {
		if (FeatureGate.isFeatureAvailable(context)) {
			AdManager.getInstance().showBanner(frBannerBottom);
		}
	}

	@Override
	public void showSongs(List<Song> songs) {
		// A null list is handled as an empty one.
		if (songs == null) { songs = new ArrayList<>(); }
		dataLoaded = true;
		adapter.updateSongs(songs);

		// Applies any active search to the new list so the visible rows stay filtered.
		if (!TextUtils.isEmpty(keyword)) {
			filterSongs();
		}

		// Hides the search box only when no songs exist at all.
		containerSearch.setVisibility(UtilsLib.isEmptyList(songs) ? View.GONE : View.VISIBLE);
		updateEmptyState();
		// Refreshes the label, action bar and checkbox from the adapter's current selection after
		// the list changes.
		onSelectionChanged(adapter.getSelectedCount());
	}

	@OnCheckedChanged(com.utility.R.id.checkbox)
	void checkOrUncheckAllSong(boolean isChecked) {
		// Only a user tap counts. updateSelectAllCheckbox calls setChecked, which also fires this
		// listener, and without this check it would select or clear every song.
		if (checkBox.isPressed()) {
			if (isChecked) {
				adapter.selectAll();
			} else {
				adapter.deselectAll();
			}
			onSelectionChanged(adapter.getSelectedCount());
		}
	}

	@OnClick(R.id.iv_clear)
	void clearSearch() {
		// Clearing the text triggers afterTextChanged, which restores the search icon and runs the
		// filter again.
		edtSearch.setText("");
	}

	@OnClick(R.id.ll_delete)
	void deletePerSelectedSongs() {
		List<Song> selectedSongs = adapter.getSelectedSongs();
		if (selectedSongs.size() > 0) {
			SongUtils.showDeleteConfirmDialog(context, selectedSongs);
		}
	}

	@Override
	public void clearSelectedSongs() {
		adapter.clearSelectedSongs();
	}

	@Override
	public void onSongsChanged() {
		SongCallbacks.onSongAction(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trash_manager);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);

		// Moves focus off the search field so it does not start focused.
		container.requestFocus();
		edtSearch.clearFocus();

		context = this;

		sortDialog = new SortDialog(this);

		// The presenter is attached and the adapter built before init, so any showSongs call that
		// init triggers finds the adapter ready.
		trashPresenter = new TrashPresenter(context);
		trashPresenter.attach(this);
		setupRecyclerView();
		trashPresenter.init(getIntent().getExtras());

		// onReady goes through refreshContent, which shows the bottom banner only when FeatureGate
		// allows it.
		onReady();
		setupListeners();
		FirebaseEventTracker.logExtraValueEvent("app_screen_view", "trash");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;

		getMenuInflater().inflate(R.menu.menu_trash, menu);
		// The null check covers a menu built before the adapter exists; here visibility depends on
		// getItemCount, while updateEmptyState uses the source list.
		setDeleteMenuVisible(adapter != null && adapter.getItemCount() == 0);

		toolbar.setTitle(getString(R.string.manage_the_trash));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		trashPresenter.detach();
	}

	@Override
	public void onFilterComplete(int count) {
		updateEmptyState();
		updateSelectAllCheckbox(count);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the same dialog as the sort button and still returns the superclass result.
		if (item.getItemId() == R.id.action_sort) {
			sortDialog.show();
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.ll_restore)
	void restoreSelectedSongs() {
		List<Song> selectedSongs = adapter.getSelectedSongs();
		if (selectedSongs.size() > 0) {
			SongUtils.showRestoreDialog(context, selectedSongs);
		}
	}

	@OnClick(R.id.iv_sort)
	void sortSong() {
		sortDialog.show();
	}
}
