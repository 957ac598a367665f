/*
 * Shows the user's playlists in a drag-reorderable list where they can select playlists, then
 * delete or back them up after a confirmation dialog. onCreateView binds the views and attaches a
 * new PlaylistPresenter to this fragment. onViewCreated wires the list and buttons, then asks the
 * presenter to reload. The presenter answers through callbacks such as showPlaylists, hideContent
 * and showContent, and the adapter reports selection changes through onPositionChanged. A saved
 * reorder sets a flag that onDestroyView turns into a single PLAYLIST_SORT event, and one dialog
 * field stops two confirmation dialogs from stacking.
 */
package com.obralix.music.ui.playlist.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.Event;
import app.event.EventType;
import app.playlist.PlaylistClickHelper;
import app.playlist.PlaylistDialogHelper;
import app.playlist.PlaylistPresenter;
import app.playlist.PlaylistSelectionView;
import app.songlist.DragAdapterWrapper;
import app.util.FeatureGate;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;

import adsmanager.AdManager;
import ads.FirebaseEventTracker;
import dialog.DialogUtils;

import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import org.greenrobot.eventbus.EventBus;

public class ManagePlaylistFragment extends BaseFragment implements PlaylistSelectionView {
	private Unbinder unbinder;
	private PlaylistPresenter presenter;
	/**
	 * The confirmation dialog currently held by this fragment. showBackupConfirm and
	 * showDeleteConfirm refuse to open a second one while it is showing, and onDestroyView
	 * dismisses and clears it.
	 */
	private MaterialDialog dialog;
	private ItemManagePlaylistAdapter adapter;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshPlaylist;

	@BindView(R.id.rv_items)
	RecyclerView rvPlaylist;

	@BindView(R.id.tv_total_items)
	TextView tvTotalItems;

	@BindView(R.id.iv_select_all)
	AppCompatImageView ivSelectAll;

	@BindView(R.id.tv_delete)
	AppCompatTextView btnDelete;

	@BindView(R.id.tv_backup)
	AppCompatTextView btnBackup;

	@BindView(R.id.empty_ad_view)
	EmptyAdView emptyAdView;

	@BindView(R.id.ll_manage_info)
	ViewGroup llManageInfo;

	@BindView(R.id.ll_bottom_actions)
	ViewGroup llBottomActions;

	@BindView(R.id.fr_ad_top_container)
	ViewGroup frAdTopContainer;

	@BindView(R.id.fr_bottom_native_ads)
	ViewGroup frBottomNativeAd;
	/**
	 * Set by onRefresh after the presenter is told to save the current order, and consumed once in
	 * onDestroyView to post the sort event.
	 */
	private boolean sortChanged;
	/**
	 * True from the end of onViewCreated until onDestroyView, and returned by isSelectionMode.
	 */
	private boolean viewReady = false;

	private void setupViews() {
		// The adapter gets this fragment as its callback target, and it also keeps the touch
		// helper so its rows can start drags. The wrapper acts as the ItemTouchHelper callback
		// around the same adapter.
		adapter = new ItemManagePlaylistAdapter(getBaseActivity(), this);
		DragAdapterWrapper adapterWrapper = new DragAdapterWrapper(adapter);
		ItemTouchHelper itemDragHelper = new ItemTouchHelper(adapterWrapper);
		adapter.setItemTouchHelper(itemDragHelper);
		rvPlaylist.setLayoutManager(new WrapContentLinearLayoutManager(getBaseActivity()));
		rvPlaylist.setAdapter(adapter);
		itemDragHelper.attachToRecyclerView(rvPlaylist);
		// The bottom delete and backup bar stays hidden until onPositionChanged reports a nonzero
		// count.
		llBottomActions.setVisibility(View.GONE);
		// A pull to refresh starts a reload, and showContent stops the spinner when the presenter
		// delivers results.
		swipeRefreshPlaylist.setOnRefreshListener(() -> reloadPlaylists());
		toolbar.setNavigationOnClickListener(this::onBackClicked);
		ivSelectAll.setOnClickListener(this::onSelectAllClicked);
		btnDelete.setOnClickListener(this::onDeleteClicked);
		btnBackup.setOnClickListener(this::onBackupClicked);
	}

	private void reloadPlaylists() {
		presenter.reloadPlaylists();
	}

	private void onBackClicked(View v) {
		getBaseActivity().onBackPressed();
	}

	private void onSelectAllClicked(View v) {
		if (adapter != null) {
			adapter.toggleSelectAll();
		}
	}

	private void onDeleteClicked(View v) {
		if (adapter != null) {
			// With nothing selected the user gets a toast and no dialog opens. The backup button
			// uses the same rule.
			if (adapter.getSelectedPlaylists().isEmpty()) {
				ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
				return;
			}
			showDeleteConfirm(adapter.getSelectedPlaylists());
		}
	}

	private void onBackupClicked(View v) {
		if (adapter != null) {
			if (adapter.getSelectedPlaylists().isEmpty()) {
				ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
				return;
			}
			showBackupConfirm(adapter.getSelectedPlaylists());
		}
	}

	/**
	 * Runs from the dialog's positive-button callback with the list captured when the dialog
	 * opened, not the selection at confirm time.
	 */
	private void backupPlaylists(List<Playlist> playlistList, MaterialDialog dialog, DialogAction dialogAction) {
		presenter.backupPlaylists(getBaseActivity(), playlistList);
	}

	private void deletePlaylists(List<Playlist> playlistList, MaterialDialog dialog, DialogAction dialogAction) {
		presenter.deleteSelected(playlistList);
	}

	/**
	 * Creates the fragment with an empty argument bundle.
	 */
	public static ManagePlaylistFragment newInstance() {
		Bundle bundle = new Bundle();
		ManagePlaylistFragment fragment = new ManagePlaylistFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manage_playlist, container, false);
		unbinder = ButterKnife.bind(this, view);
		// A new presenter is created for each view. It is attached and switched with
		// setSystemDisabled(true) before onViewCreated triggers the first reload.
		presenter = new PlaylistPresenter(getBaseActivity());
		presenter.onAttach(this);
		presenter.setSystemDisabled(true);
		getBaseActivity().updateTheme(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Drops any open dialog so it does not outlive the view. The presenter is detached before
		// unbind, which sets every bound view field to null.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		presenter.detachView();
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
		viewReady = false;
		// Posts at most one event for a view's lifetime, no matter how many saves happened, and
		// only once the view is torn down.
		if (sortChanged) {
			sortChanged = false;
			// Notify ui update
			EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bottom native ad is requested again on each resume, and only when FeatureGate allows
		// it.
		if (FeatureGate.isFeatureAvailable(getContext())) {
			AdManager.getInstance().showBottomNativeAd(frBottomNativeAd, this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();
		// Reloading comes after setupViews because showPlaylists writes to the adapter, which
		// setupViews creates.
		presenter.reloadPlaylists();
		viewReady = true;

		FirebaseEventTracker.logExtraValueEvent("app_screen_view", "manage_playlist");
	}

	@Override
	public void onPlaylistSelected(Playlist playlist) {

	}

	@Override
	public void onPlaylistMenuClick(View v, Playlist playlist, int position) {
		PlaylistClickHelper.dispatchPlaylistClick(this, v, playlist, position);
	}

	@Override
	public void showPlaylists(List<Playlist> playlistList) {
		showContent();
		adapter.updatePlaylists(playlistList);
		// With three playlists this shows "3 " followed by the playlist title string.
		tvTotalItems.setText(String.format("%s %s", playlistList.size(), getString(R.string.str_tab_playlist_title)));
		// A non-empty list only reveals the info bar here, and the bottom bar is still controlled
		// by onPositionChanged.
		updateEmptyState(playlistList.isEmpty());
	}

	private void showBackupConfirm(final List<Playlist> playlistList) {
		// The tap is ignored while another confirmation dialog is already visible.
		if (dialog != null && dialog.isShowing()) return;
		dialog = DialogUtils.showNoticeDialog(getBaseActivity(),
				getString(R.string.str_backup_playlist),
				getString(R.string.str_confirm_backup_selected_playlist),
				getString(R.string.txt_backup),
				(dialog, which) -> backupPlaylists(playlistList, dialog, which));
	}

	private void showDeleteConfirm(final List<Playlist> playlistList) {
		if (dialog != null && dialog.isShowing()) return;
		dialog = DialogUtils.showNoticeDialog(getBaseActivity(),
				getString(R.string.lbl_delete_playlist),
				getString(R.string.msg_confirm_delete_selected_playlist),
				getString(R.string.str_mi_delete),
				(dialog, which) -> deletePlaylists(playlistList, dialog, which));
	}

	/**
	 * An empty list hides both management bars and shows the empty-state ad. A non-empty list
	 * hides and removes that ad.
	 */
	private void updateEmptyState(boolean empty) {
		if (empty) {
			llBottomActions.setVisibility(View.GONE);
			llManageInfo.setVisibility(View.GONE);

			emptyAdView.setVisibility(View.VISIBLE);
			emptyAdView.showAd();
		} else {
			llManageInfo.setVisibility(View.VISIBLE);
			emptyAdView.setVisibility(View.GONE);
			emptyAdView.removeAd();
		}
	}

	private void updateSelectAllIcon() {
		// When every item is selected, the icon switches to the unselect image, signalling that
		// the next tap clears the selection through toggleSelectAll.
		if (adapter != null && adapter.isAllSelected()) {
			ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect);
		} else {
			ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection);
		}
	}

	@Override
	public void showContent() {
		super.showContent();
		if (swipeRefreshPlaylist != null) {
			swipeRefreshPlaylist.setRefreshing(false);
		}
	}

	@Override
	public void onPositionChanged(int count) {
		updateSelectAllIcon();
		// For example, a count of 0 hides the delete and backup bar and a count of 2 shows it.
		llBottomActions.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		// Instead of hiding a loader, this hands the fragment to PlaylistDialogHelper to show its
		// playlist dialog.
		PlaylistDialogHelper.showPlaylistDialog(this);
	}

	@Override
	public boolean isSelectionMode() {
		// Reports selection mode only while the view is set up, tracked by viewReady.
		return viewReady;
	}

	@Override
	public void hideContent() {
		// While content is hidden, the pull-to-refresh spinner is shown, and showContent turns it
		// off.
		if (swipeRefreshPlaylist != null) {
			swipeRefreshPlaylist.setRefreshing(true);
		}
	}

	@Override
	public void onRefresh() {
		// Skipped before setupViews has built the adapter, so no save is requested and sortChanged
		// stays false.
		if (adapter != null) {
			// Persist the current item order; listeners are notified when the view is destroyed
			presenter.startSaveOrder(adapter.getPlaylists());
			sortChanged = true;
		}
	}
}
