/*
 * Binds an AlbumDetailsFragment's title, list, refresh layout and shuffle button to its fields
 * after the base binding has run. It routes four debounced clicks to the fragment: shuffle, sort,
 * back and the root container. Each listening view is kept so that unbind can clear it. unbind
 * nulls the fragment's fields, detaches the listeners, then lets the base class undo its own part.
 * It may run only once.
 */
package com.obralix.music.ui.album.details;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AlbumDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
	private AlbumDetailsFragment target;

	private View viewBtnShuffleList;
	private View viewBtnSortList;
	private View viewIbAlbumDetailBack;
	private View viewRootContainer;

	public AlbumDetailsFragment_ViewBinding(final AlbumDetailsFragment target, View source) {
		// The base binding runs first and handles the parent class's views; the fields below
		// belong only to this fragment.
		super(target, source);

		this.target = target;

		View view;
		target.tvAlbumDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_detail_title, "field 'tvAlbumDetailTitle'", TextView.class);
		target.rvAlbumDetail = Utils.findRequiredViewAsType(source, R.id.rv_album_detail, "field 'rvAlbumDetail'", RecyclerView.class);
		target.swipeRefreshAlbumDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_album_detail, "field 'swipeRefreshAlbumDetail'", SwipeRefreshLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
		// This view is both a bound field and a click source, so unbind must null the field and
		// remove the listener.
		target.btnShuffleAll = view;
		viewBtnShuffleList = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.shuffAllSong();  }
		});
		view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
		viewBtnSortList = view;
		// The clicked view is passed on so the sort popup can anchor to it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.sortListSong(v);  }
		});
		view = Utils.findRequiredView(source, R.id.ib_album_detail_back, "method 'onBack'");
		viewIbAlbumDetailBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBack();  }
		});
		// Binding the root's click lets the fragment's empty handler consume taps on the
		// background.
		view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
		viewRootContainer = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.fakeClick();  }
		});
	}

	@Override
	public void unbind() {
		AlbumDetailsFragment target = this.target;
		// A repeated unbind throws because the first call nulled target.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvAlbumDetailTitle = null;
		target.rvAlbumDetail = null;
		target.swipeRefreshAlbumDetail = null;
		target.btnShuffleAll = null;

		viewBtnShuffleList.setOnClickListener(null);
		viewBtnShuffleList = null;
		viewBtnSortList.setOnClickListener(null);
		viewBtnSortList = null;
		viewIbAlbumDetailBack.setOnClickListener(null);
		viewIbAlbumDetailBack = null;
		viewRootContainer.setOnClickListener(null);
		viewRootContainer = null;

		// Runs after this class's own cleanup, so base state is undone last, in the reverse order
		// of construction.
		super.unbind();
	}
}
