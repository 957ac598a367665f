/*
 * Binds an ArtistDetailsFragment's list, refresh layout, title and shuffle button to its fields
 * after the base binding has run. It routes four debounced clicks to the fragment's handlers:
 * shuffle, sort, back and the root container. Each listening view is kept so that unbind can
 * detach its listener. unbind nulls the fragment's fields, clears the listeners, then calls the
 * base unbind. A second call throws.
 */
package com.obralix.music.ui.artist.details;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class ArtistDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
	private ArtistDetailsFragment target;

	private View viewBtnShuffleList;
	private View viewBtnSortList;
	private View viewIbArtistDetailBack;
	private View viewRootContainer;

	public ArtistDetailsFragment_ViewBinding(final ArtistDetailsFragment target, View source) {
		// The base binding goes first and covers the parent class's views; only this fragment's
		// views are bound below.
		super(target, source);

		this.target = target;

		View view;
		target.rvArtistDetail = Utils.findRequiredViewAsType(source, R.id.rv_artist_detail, "field 'rvArtistDetail'", RecyclerView.class);
		target.swipeRefreshArtistDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_artist_detail, "field 'swipeRefreshArtistDetail'", SwipeRefreshLayout.class);
		target.tvArtistDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_artist_detail_title, "field 'tvArtistDetailTitle'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_shuft_list, "field 'btnShuffleAll' and method 'shuffAllSong'");
		// This view is both a field and a click source, so unbind must both null the field and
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
		// The clicked view is forwarded so the sort popup can position itself against it.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.sortListSong(v);  }
		});
		view = Utils.findRequiredView(source, R.id.ib_artist_detail_back, "method 'onBack'");
		viewIbArtistDetailBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBack();  }
		});
		// Binding the root's click lets the empty handler consume taps that would otherwise reach
		// views underneath.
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
		ArtistDetailsFragment target = this.target;
		// target was nulled by the first unbind, so any repeat call throws here.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rvArtistDetail = null;
		target.swipeRefreshArtistDetail = null;
		target.tvArtistDetailTitle = null;
		target.btnShuffleAll = null;

		viewBtnShuffleList.setOnClickListener(null);
		viewBtnShuffleList = null;
		viewBtnSortList.setOnClickListener(null);
		viewBtnSortList = null;
		viewIbArtistDetailBack.setOnClickListener(null);
		viewIbArtistDetailBack = null;
		viewRootContainer.setOnClickListener(null);
		viewRootContainer = null;

		// Base cleanup runs last, mirroring the constructor, which bound the base first.
		super.unbind();
	}
}
