/*
 * Screen for managing the audio book song list: reordering by drag, multi-selection, search, and
 * bulk actions on the checked songs. `presenter.loadData` delivers the data through
 * `showAudioBooks`, which feeds `AudioBookAdapter2`. Typing passes through a debounced subject
 * into the adapter's filter, and `onFilterComplete` then switches between the list and the empty
 * view. The adapter reports selection counts and order changes back here. `selectedCount` gates
 * the bottom actions and the back press, and `hasChanges` makes leaving the screen save the new
 * order. Removal runs on an io thread and returns to the main thread to restore the content.
 */
package com.obralix.music.ui.audiobook.managebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ApplicationModule;
import app.audiobook.AudioBookPresenter;
import app.audiobook.AudioBookView;
import app.base.PlaybackActivity;
import app.listitem.TextItem;
import app.recycler.DividerItemDecoration;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.songlist.SongCallbacks;
import app.songlist.SongMenu;
import io.reactivex.disposables.Disposable;
import app.util.CheckableNode;
import app.util.FeatureGate;
import app.util.ScreenNavigator;
import app.util.SongUtils;

import adsmanager.AdManager;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.schedulers.Schedulers;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.audiobook.adapter.AudioBookAdapter2;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.DebugLog;

import dialog.DialogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import playlistdialog.AddToPlaylistPresenter;

import rx.AndroidSchedulers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class ManageBookActivity extends PlaybackActivity implements AudioBookView, CheckableNode.OnCheckChangedListener, Filter.FilterListener {
	@BindView(R.id.ll_toolbar)
	Toolbar toolbar;
	@BindView(R.id.rv_pl_detail)
	RecyclerView rvSongs;

	@BindView(R.id.empty_ad_view)
	EmptyAdView emptyAdView;

	@BindView(R.id.layoutSearch)
	ViewGroup layoutSearch;

	@BindView(R.id.et_search)
	EditText edtSearch;

	@BindView(R.id.btnClear)
	ImageView ivClear;

	@BindView(R.id.ll_bottom_actions)
	ViewGroup containerBottom;
	@BindView(R.id.iv_check_all)
	ImageView ivCheckAll;

	@BindView(R.id.native_ads_container)
	ViewGroup nativeAdsContainer;

	@BindView(R.id.fr_ad_top_container)
	ViewGroup frAdTopContainer;

	private AudioBookPresenter presenter;
	private AudioBookAdapter2 adapter;
	private AddToPlaylistPresenter addToPlaylistDialog;
	private SongMenu moreMenu;

	private MaterialDialog dialog;
	/**
	 * Mirrors the select-all icon state. When set, a removal detaches the presenter and closes the
	 * screen on success.
	 */
	private boolean allChecked = false;
	/**
	 * Set by any drag move. It causes the order to be saved in `onBackPressed` and `onDestroy`.
	 */
	private boolean hasChanges = false;
	/**
	 * Count last reported by the adapter through `onSelectionChanged`.
	 */
	private int selectedCount = 0;
	private PublishSubject<String> searchSubject;

	/**
	 * Clears the count before finishing, so no selection is treated as pending.
	 */
	private void resetAndFinish() {
		selectedCount = 0;
		finish();
	}

	private SongMenu getMoreMenu() {
		if (moreMenu == null) {
			moreMenu = new SongMenu(this, disposables);
			moreMenu.setMode(6);
		}
		return moreMenu;
	}

	private void setupSearch() {
		this.searchSubject = PublishSubject.create();
		// Only text that has been stable for 300 ms reaches `onSearchChanged`, delivered on the
		// main thread. For example, typing "abc" quickly causes a single filter run for "abc".
		disposables.add(searchSubject.debounce(300, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onSearchChanged, ManageBookActivity::logError));
	}

	private void onNavigationClick(View v) {
		onBackPressed();
	}

	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search key only hides the keyboard. Filtering is driven by the text watcher, not by
		// this action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			KeyboardUtils.hideSoftInput(edtSearch);
			return true;
		}
		return false;
	}

	private static void logError(Throwable e) {
		DebugLog.loge(e.getMessage());
	}

	private void updateCheckAllIcon(boolean isCheckedAll) {
		this.allChecked = isCheckedAll;
		if (isCheckedAll) {
			ivCheckAll.setImageResource(R.drawable.ic_toolbar_unselect);
		} else {
			ivCheckAll.setImageResource(R.drawable.ic_toolbar_selection);
		}
	}


	@Override
	public void onCheckedChanged(boolean isCheckedAll) {
		// Posted to the UI thread so the icon is updated there whichever thread calls this.
		runOnUiThread(() -> updateCheckAllIcon(isCheckedAll));
	}

	@Override
	public void onSongLongClick(Song song, int position) {
		SongCallbacks.onSongAction(this, song, position);
	}

	@Override
	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	public void onSelectionChanged(int count) {
		selectedCount = count;
		// The count is stored immediately, but the title update is posted to the UI thread.
		runOnUiThread(() -> updateTitle(count));
	}

	@Override
	public void onSongClick(Song song, int position) {
		// Tapping the song already playing opens the player. Any other song starts the adapter's
		// song list at the tapped position.
		if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
			ScreenNavigator.openPlayer(this);
		} else {
			MusicPlayer.playSongsInOrder(this, adapter.getSongs(), position, true);
		}
	}

	@Override
	public void onSongMoreClick(View v, Song song, int tag) {

	}

	@Override
	public void onNativeBannerAdsLoaded() {
		refreshContent();
	}

	@Override
	public boolean isAlive() {
		return true;
	}

	@Override
	public void refreshContent() {
		// The native banner is shown only when the feature gate allows it and the container
		// exists.
		if (FeatureGate.isFeatureAvailable(this)) {
			if (nativeAdsContainer != null)
				AdManager.getInstance().showNativeBanner(nativeAdsContainer);
		}
	}

	@OnClick(R.id.iv_check_all)
	void checkAllSong() {
		// Nothing to toggle when no rows are shown.
		if (adapter.getItemCount() < 1)
			return;

		adapter.toggleAll();
		// Flips the icon straight away from the local flag instead of waiting for the tracker's
		// callback.
		onCheckedChanged(!allChecked);
	}

	@OnClick(R.id.btnClear)
	void clearSearch() {
		edtSearch.setText("");
	}

	@Override
	public void showAudioBooks(List<Song> songs, List<AudioBook> books) {
		if (songs == null || songs.isEmpty()) {
			resetAndFinish();
		}

		if (layoutSearch != null)
			layoutSearch.setVisibility(View.VISIBLE);

		adapter.setData(songs, books);
		// The check-all button is offered only when no search text is entered.
		if (edtSearch != null && TextUtils.isEmpty(edtSearch.getText().toString())) {
			setCheckAllVisible(adapter.getItemCount() > 0);
		}
	}

	@Override
	public void onPlayStateChanged() {
		if (adapter != null)
			adapter.refreshHolder();
	}

	public void init() {
		if (toolbar == null) return;
		toolbar.setNavigationOnClickListener(this::onNavigationClick);

		// Drag is enabled, which also turns on selection tracking in the adapter.
		adapter = new AudioBookAdapter2(this, true);
		adapter.setFilterListener(this);
		rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(this));
		// Sets the initial title to a count of zero.
		onSelectionChanged(0);

		if (!PreferenceHelper.hideDivLine) {
			rvSongs.addItemDecoration(new DividerItemDecoration(this, R.drawable.item_decoration));
		}

		rvSongs.setAdapter(adapter);
		adapter.attachRecyclerView(rvSongs);
		presenter.loadData();

		// Creates the subject before the watcher is added, so typing has somewhere to go. The
		// watcher also checks it for null.
		setupSearch();
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (searchSubject != null && s != null)
					searchSubject.onNext(s.toString());
			}
		});
		edtSearch.setOnEditorActionListener(this::onEditorAction);
	}

	@Override
	public void onSongOrderChanged() {
		this.hasChanges = true;
	}

	@Override
	public void onBackPressed() {
		// With songs selected, a confirmation dialog appears instead of leaving. The order is
		// saved only if a drag happened.
		if (selectedCount > 0) {
			showQuitDialog();
			return;
		}

		if (hasChanges) {
			SongUtils.saveSongOrderAsync(adapter.getSongs());
		}
		super.onBackPressed();
	}

	@OnClick({R.id.tv_add_to, R.id.tv_delete, R.id.tv_play, R.id.tv_favorites,
	          R.id.tv_remove_from, R.id.tv_more})
	public void onClicked(View v) {
		// Every bottom action needs at least one checked song.
		if (selectedCount == 0) {
			ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
			return;
		}
		switch (v.getId()) {
			case R.id.tv_add_to:
				if (!SongUtils.canTriggerClick()) {
					return;
				}
				// The playlist dialog presenter is created on first use and then reused.
				if (addToPlaylistDialog == null) {
					addToPlaylistDialog = new AddToPlaylistPresenter(this, disposables);
				}
				addToPlaylistDialog.show(ManageBookActivity::onPlaylistPicked, adapter.getCheckedSongs().toArray(new Song[0]));
				break;
			case R.id.tv_delete:
				SongUtils.showDeleteSongsDialog(getActivityContext(),
				        adapter.getCheckedSongs(), null, "", ManageBookActivity::onDeleteConfirmed);
				break;
			case R.id.tv_favorites:
				Disposable disposable = SongUtils.addSongsToFavorites(getActivityContext(), adapter.getCheckedSongs());
				disposables.add(disposable);
				break;
			case R.id.tv_remove_from:
				if (!SongUtils.canTriggerClick()) {
					return;
				}
				showRemoveDialog();
				break;
			case R.id.tv_more:
				getMoreMenu().showMultiSongMenu(adapter.getCheckedSongs(), ManageBookActivity::onMoreAction);
				break;
			case R.id.tv_play:
				// Plays the checked songs from the first one, then closes the screen.
				MusicPlayer.playSongsInOrder(getActivityContext(), adapter.getCheckedSongs(), 0, true);
				resetAndFinish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_book);
		// Views are bound and the presenter created before `init`, which uses both and calls
		// `presenter.loadData`.
		ButterKnife.bind(this);
		presenter = new AudioBookPresenter(this);
		presenter.attachView(this);
		updateTheme(findViewById(R.id.root_container));
		init();
	}

	private static void onDeleteConfirmed(MaterialDialog dlg, DialogAction which) {

	}

	private static void onMoreAction(View anchor, Dialog dialog, TextItem item, List<Integer> songs) {

	}

	private void onRemoveConfirmed(MaterialDialog dlg, DialogAction which) {
		removeSelected();
	}

	@Override
	protected void onDestroy() {
		// Saves the order here too, covering exits that do not pass through `onBackPressed`.
		if (hasChanges) {
			SongUtils.saveSongOrderAsync(adapter.getSongs());
		}
		presenter.detachView();
		removeListener(this);
		super.onDestroy();
	}

	private static void onPlaylistPicked(Playlist playlist) {

	}

	private void onQuitConfirmed(MaterialDialog dlg, DialogAction which) {
		resetAndFinish();
	}

	private void onRemoveError(Throwable throwable) {
		showContent();
		DebugLog.loge(throwable.getMessage());
	}

	/**
	 * Runs on the io thread. When every song was checked, the view is detached first because the
	 * screen closes once removal succeeds.
	 */
	private void removeSongsFromBook(List<Song> songs, ObservableEmitter<Integer> em) {
		if (allChecked)
			presenter.detachView();
		ApplicationModule.getInstance().getGreenDaoHelperOrInit(this).removeSongListFromAudioBook(songs);
		// Emits only while a subscriber is still attached, then always completes.
		if (!em.isDisposed())
			em.onNext(0);

		em.onComplete();
	}

	private void onRemoveSuccess(Integer integer) {
		MusicPlayer.updateNotification();
		ToastUtils.showShort(R.string.msg_remove_book_success);
		// UI work is skipped if the activity is already finishing or destroyed. Removing all songs
		// closes the screen.
		if (!isFinishing() && !isDestroyed()) {
			showContent();
			if (allChecked)
				resetAndFinish();
		}
	}

	@Override
	public void onFilterComplete(int count) {
		if (ivCheckAll == null || rvSongs == null || edtSearch == null)
			return;

		// Check-all stays hidden while a search is active. A count of 0 shows the empty view in
		// place of the list.
		setCheckAllVisible(TextUtils.isEmpty(edtSearch.getText().toString()));
		if (count == 0) {
			updateEmptyView(true);
			rvSongs.setVisibility(View.GONE);
		} else {
			updateEmptyView(false);
			rvSongs.setVisibility(View.VISIBLE);

		}
	}

	private void updateTitle(int count) {
		// Produces a title such as "3 " followed by the selected-label string.
		toolbar.setTitle(String.format("%d %s", count, getString(R.string.audiobooks_selected)));
		// Resets the select-all icon when nothing is selected and the list is empty.
		if (count == 0 && adapter.getItemCount() == 0) {
			onCheckedChanged(false);
		}
	}

	private void removeSelected() {
		removeSongs(adapter.getCheckedSongs());
	}

	private void onSearchChanged(String searchString) {
		if (adapter == null || edtSearch == null || ivCheckAll == null || ivClear == null || rvSongs == null)
			return;

		boolean isEmpty = TextUtils.isEmpty(searchString);
		ivClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		// The list stays hidden until `onFilterComplete` shows it again with the results.
		rvSongs.setVisibility(View.GONE);
		adapter.filterQuery(searchString);
	}

	private void showRemoveDialog() {
		// Prevents a second remove dialog while one is already showing.
		if (dialog != null && dialog.isShowing())
			return;
		dialog = DialogUtils.createBaseBuilder(getActivityContext())
				.title(R.string.action_remove_from_books_list)
				.content(R.string.lbl_confirm_remove_from_booklist)
				.negativeText(R.string.cancel)
				.positiveText(R.string.str_ok)
				.onPositive(this::onRemoveConfirmed).build();

		// A failure to show the dialog is only logged.
		try {
			dialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	private void showQuitDialog() {
		if (getActivityContext() != null) {
			DialogUtils.createBaseBuilder(getActivityContext())
					.content(R.string.msg_quit_song_selection)
					.negativeText(R.string.cancel)
					.positiveText(R.string.str_ok)
					.onPositive(this::onQuitConfirmed).build().show();
		}
	}

	private void updateEmptyView(boolean isEmpty) {
		if (isEmpty) {
			String message;
			// With no search text the message is the search tip, otherwise a no-songs-found
			// message.
			if (TextUtils.isEmpty(edtSearch.getText().toString())) {
				message = getString(R.string.str_search_tip_txt);
			} else {
				message = getString(R.string.str_lbl_no_songs_found);
			}
			rvSongs.setVisibility(View.GONE);
			emptyAdView.setVisibility(View.VISIBLE);
			emptyAdView.setMessage(message);
			emptyAdView.showAd();
		} else {
			emptyAdView.setVisibility(View.GONE);
			emptyAdView.removeAd();
			rvSongs.setVisibility(View.VISIBLE);
		}
	}

	private void removeSongs(List<Song> songs) {
		// The content is hidden while removing. The removal runs on io, the result is delayed 200
		// ms, then delivered on the main thread, where success or error shows the content again.
		hideContent();
		Disposable disposable = Observable.create((ObservableEmitter<Integer> em) -> removeSongsFromBook(songs, em))
		                                   .subscribeOn(Schedulers.io())
		                                   .delay(200, TimeUnit.MILLISECONDS)
		                                   .observeOn(AndroidSchedulers.mainThread())
		                                   .subscribe(this::onRemoveSuccess, this::onRemoveError);
		// Tracked in the activity's `disposables` with the other subscriptions.
		this.disposables.add(disposable);
	}

	private void setCheckAllVisible(boolean visible) {
		// Does nothing if the view is not bound.
		if (ivCheckAll != null)
			ivCheckAll.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
