/*
 * Shows the songs of the audio book list with search, check-boxes and drag reordering. `items`
 * holds the rows on screen, which may be filtered, while `allItems` and `songs` keep the full list
 * in the same order. `setData` rebuilds all three lists. When drag is enabled it re-checks songs
 * that were checked before and registers every row with the selection tracker. Filtering runs
 * through an android `Filter`, and results are published only if they belong to the latest query.
 * Drag moves update the visible and full lists together and tell the listener that the order
 * changed.
 */
package com.obralix.music.ui.audiobook.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.utility.UtilsLib;

import audiobook.AudioBookManager;

import app.ui.adapter.BaseViewHolder;
import app.ui.adapter.IndexedAdapter;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongItemListener;
import app.songlist.SongMoveHelper;
import app.util.CheckableNode;

import audiobook.AudioBookAdapterCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioBookAdapter2 extends IndexedAdapter implements DragAdapterWrapper.ItemMoveListener, AudioBookAdapterCallback, SectionIndexer, Filterable {
	/**
	 * Compares against the stored count before calling super, so `onSelectionChanged` fires only
	 * when the count actually changes. A repeated value, such as 0 after 0 in `setData`, is not
	 * reported.
	 */
	SelectionTracker selectionTracker = new SelectionTracker() {
		@Override
		public void setChildCount(int childCount) {
			if (getChildCount() != childCount)
				listener.onSelectionChanged(childCount);

			super.setChildCount(childCount);
		}
	};
	/**
	 * Rows currently shown. Adapter positions index this list, and filter results replace its
	 * contents.
	 */
	List<SongItem> items = new ArrayList<>();
	private final SongItemListener listener;
	private boolean dragEnabled;
	/**
	 * Full song list, kept parallel to `allItems`. `setData` stores the caller's list itself, so
	 * drag moves change that same list.
	 */
	private List<Song> songs = new ArrayList<>();
	private ItemTouchHelper touchHelper;
	/**
	 * Set by `bind` and cleared by `releaseHolder`.
	 */
	private WeakReference<BookVH> holder = new WeakReference<>(null);
	/**
	 * Unfiltered rows. Access is synchronized on this list because `performFiltering` reads it on
	 * the filter's worker thread.
	 */
	private final List<SongItem> allItems = new ArrayList<>();
	/**
	 * Latest query, written at the start of each filtering pass. It is used to drop results and
	 * passes that belong to an older query.
	 */
	private String searchText = "";
	private Filter filter = null;
	private Filter.FilterListener filterListener;
	private int lastPosition = 0;

	/**
	 * The selection tracker reports to the listener only if the listener implements
	 * `OnCheckChangedListener`. A touch helper exists only when drag is enabled.
	 */
	public AudioBookAdapter2(SongItemListener listener, boolean dragEnabled) {
		this.listener = listener;
		if (listener instanceof CheckableNode.OnCheckChangedListener)
			selectionTracker.setListener((CheckableNode.OnCheckChangedListener) listener);

		this.dragEnabled = dragEnabled;
		if (dragEnabled) {
			touchHelper = new ItemTouchHelper(new DragAdapterWrapper(this));
		} else touchHelper = null;
	}

	/**
	 * One key per song, chosen by the audio-book sort preference. For a sort other than name,
	 * album or artist nothing is added, so this list can be shorter than `songs`.
	 */
	private final List<String> sortKeys = new ArrayList<>();

	@Override
	public List<String> getItemTitles() {
		return sortKeys;
	}

	public void attachRecyclerView(@Nullable RecyclerView recyclerView) {
		// Does nothing when drag is disabled or no view is given.
		if (touchHelper != null && recyclerView != null)
			touchHelper.attachToRecyclerView(recyclerView);
	}

	public List<SongItem> getItems() {
		return items;
	}

	public List<Song> getSongs() {
		return songs;
	}

	/**
	 * Walks `allItems` rather than `items`, so checked songs hidden by the current filter are
	 * still returned.
	 */
	public List<Song> getCheckedSongs() {
		List<Song> checked = new ArrayList<>();
		for (SongItem item : allItems) {
			if (item.isChecked())
				checked.add(item.getValue());
		}

		return checked;
	}

	@Override
	public void onBindViewHolder(app.base.BaseViewHolder holder, int position) {
		// The search text is passed before `bind` so the holder renders with the current query.
		// Other holder types are left unbound.
		if (holder instanceof BookVH) {
			((BookVH) holder).setSearchText(searchText);
			((BookVH) holder).bind(items.get(position), position);
		}

	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BookVH(parent, listener, this, touchHelper, dragEnabled);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public BookVH getViewHolder() {
		return holder == null ? null : holder.get();
	}

	/**
	 * Progress updates stop before the reference is dropped. `AudioBookManager` is released even
	 * when no holder is bound.
	 */
	public void releaseHolder() {
		if (this.holder != null && holder.get() != null) {
			holder.get().cancelProgressUpdates();
			holder.clear();
		}
		AudioBookManager.getInstance().release();
	}

	public void filterQuery(String query) {
		if (query != null)
			getFilter().filter(query, filterListener);
	}

	@Override
	public void onItemDismiss(int position) {

	}

	@Override
	public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
		// allItems and songs are moved at the same indexes to keep them parallel. Playback uses
		// getSongs() with an adapter position.
		int fromPosition = srcHolder.getAdapterPosition();
		int toPosition = targetHolder.getAdapterPosition();
		// The target row is read before the removal so its identity can locate the destination in
		// `allItems`, whose indexes differ while a filter is active.
		SongItem targetSong = items.get(toPosition);
		SongItem moveSong = items.remove(fromPosition);
		items.add(toPosition, moveSong);
		synchronized (allItems) {
			// Example with `allItems` [A,B,C] filtered to `items` [A,C]: dragging A onto C gives
			// allFrom 0 and allTo 2. Removing A leaves [B,C], and inserting at 2 gives [B,C,A].
			int allFrom = indexOfItem(moveSong);
			int allTo = indexOfItem(targetSong);
			allItems.remove(allFrom);
			allItems.add(allTo, moveSong);
			songs.remove(allFrom);
			songs.add(allTo, moveSong.getValue());
		}
		notifyItemMoved(fromPosition, toPosition);
		if (listener != null) {
			listener.onSongOrderChanged();
		}
	}

	/**
	 * Uses reference identity, not `equals`, which only compares song ids.
	 */
	private int indexOfItem(SongItem item) {
		for (int i = 0; i < allItems.size(); i++)
			if (allItems.get(i) == item) return i;
		return -1;
	}

	@Override
	public void onItemMoved(int fromPosition, int toPosition) {
		SongMoveHelper.onSongMoved(this, fromPosition, toPosition);
	}

	public void toggleAll() {
		// Applies the opposite of the tracker's current checked state to all rows.
		selectionTracker.applyChecked(!selectionTracker.isChecked());
	}

	@Override
	public void bind(BookVH holder) {
		this.holder = new WeakReference<>(holder);
	}

	public void setFilterListener(Filter.FilterListener filterListener) {
		this.filterListener = filterListener;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused for every query.
		if (filter == null)
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence charSequence) {
					// Written first so that any earlier pass still looping in `filterItems` sees
					// the new query and stops.
					searchText = charSequence.toString().trim();
					List<SongItem> results = filterItems(charSequence);

					FilterResults filterResults = new FilterResults();
					filterResults.values = results;
					filterResults.count = results.size();
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Results whose constraint no longer matches the latest query are dropped, so
					// a slow earlier pass cannot overwrite newer results.
					if (results != null && TextUtils.equals(searchText, constraint.toString().trim())) {
						replaceItems((List<SongItem>) results.values);
					}
				}
			};

		return filter;
	}

	private List<SongItem> filterItems(CharSequence charSequence) {
		if (UtilsLib.isEmptyList(allItems)) return new ArrayList<>();
		List<SongItem> results = new ArrayList<>();
		String query = charSequence.toString().trim().toLowerCase();
		// An empty query returns `allItems` itself, and `replaceItems` then copies it into
		// `items`.
		if (TextUtils.isEmpty(query)) {
			return allItems;
		}

		synchronized (allItems) {
			for (SongItem value : allItems) {
				// a newer query has replaced this one
				if (!TextUtils.equals(query, searchText.toLowerCase()))
					return new ArrayList<>();

				// The match is case-insensitive on title or artist name, and empty fields never
				// match. Example: the query "ab" matches the title "Abbey".
				if ((!TextUtils.isEmpty(value.getValue().getTitle()) && value.getValue().getTitle().toLowerCase().contains(query))
						|| (!TextUtils.isEmpty(value.getValue().getArtistName()) && value.getValue().getArtistName().toLowerCase().contains(query))) {
					results.add(value);
				}
			}
		}
		return results;
	}

	@Override
	public AudioBook getBook(int positionInAdapter) {
		return AudioBookManager.getInstance().getAudioBook(positionInAdapter);
	}

	public void setData(List<Song> songs, List<AudioBook> books) {
		AudioBookManager.getInstance().setAudioBooks(books);
		this.songs = songs;
		items.clear();
		// `SongItem` equality comes from the song id, so a new item for a previously checked song
		// is found in this set and checked again.
		Set<SongItem> selectedItems = new HashSet<>();
		if (dragEnabled) {
			for (CheckableNode item : selectionTracker.getChildren()) {
				if (item.isChecked()) {
					selectedItems.add((SongItem) item);
				}
			}
			// The old children are removed and the count reset before the new items are added, so
			// the tracker holds only the current data.
			selectionTracker.getChildren().clear();
			selectionTracker.setChildCount(0);
		}
		sortKeys.clear();
		List<Integer> lastPositions = new ArrayList<>();
		for (Song song : songs) {
			SongSort audioBookSortBy = PreferenceHelper.getAudioBookSortBy(BaseApplication.getInstance());
			if (audioBookSortBy == SongSort.NAME) sortKeys.add(song.title);
			else if (audioBookSortBy == SongSort.ALBUM) sortKeys.add(song.albumName);
			else if (audioBookSortBy == SongSort.ARTIST) sortKeys.add(song.artistName);

			SongItem item = new SongItem(song);


			if (dragEnabled) {
				if (selectedItems.contains(item))
					item.setChecked(true);

				selectionTracker.addChild(item);
				// Links the item back to the tracker as its parent, so a check change on the item
				// can reach the group.
				item.getParent().add(selectionTracker);
			}
			items.add(item);
		}
		synchronized (allItems) {
			allItems.clear();
			allItems.addAll(items);
		}

		// While a search is active the new data is filtered again after being shown whole.
		notifyDataSetChanged();
		// Re-runs the current query so a refresh does not discard an active search.
		if (!TextUtils.isEmpty(searchText.trim()))
			filterQuery(searchText);
	}

	public void refreshHolder() {
		BookVH holder = this.holder == null ? null : this.holder.get();
		if (holder != null) {
			holder.updateProgressState();
		}
	}

	private void replaceItems(List<SongItem> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}


	/**
	 * `hashCode` is the hash of the song id (0 without a song), and `equals` compares these
	 * hashes. This lets set lookups match items that were rebuilt for the same song.
	 */
	public static class SongItem extends CheckableNode.ItemNode<Song> {
		SongItem(Song song) {
			this.value = song;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (!(obj instanceof SongItem)) return false;
			return obj.hashCode() == hashCode();
		}

		@Override
		public int hashCode() {
			return value == null ? 0 : value.getId().hashCode();
		}
	}

	/**
	 * Group node that parents every row when drag is enabled. Its children and checked state drive
	 * select-all and the selection count.
	 */
	static class SelectionTracker extends CheckableNode.GroupNode<Integer> {
	}
}
