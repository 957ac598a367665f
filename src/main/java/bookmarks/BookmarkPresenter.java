/*
 * Keeps an in-memory copy of the bookmarks and drives the bookmark screen from it. Each database
 * operation runs in a Single on the io scheduler, updates the copy there, and reports back on the
 * main thread, where callbacks check that a view is still attached before touching it. Worker
 * threads and the main thread both change the copy, so every access locks on the list itself.
 * Search text goes through a 400 ms debounce and is matched against the copy, not the database, so
 * loadBookmarks must run first for searches to find anything.
 */
package bookmarks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.subjects.PublishSubject;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.browser.bookmark.BookmarkView;

import app.ApplicationModule;
import app.base.BasePresenter;
import io.reactivex.disposables.Disposable;

import app.web.Bookmark;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookmarkPresenter extends BasePresenter<BookmarkView> {
	
	private final Context context;
	/**
	 * Cache of loaded bookmarks, guarded by synchronizing on this list.
	 */
	private final List<Bookmark> bookmarks = new ArrayList<>();
	/**
	 * Latest query requested; filter results for any other query are discarded.
	 */
	private String currentQuery;
	private PublishSubject<String> searchSubject;
	private Disposable searchDisposable;

	public BookmarkPresenter(Context context) {
		this.context = context;
		setupSearchDebounce();
	}

	/**
	 * Empty queries are handled immediately by searchBookmarks, so after the debounce only
	 * non-empty text starts a filter.
	 */
	private void searchIfNotEmpty(String query) {
		if (query != null && !query.isEmpty()) {
			search(query);
		}
	}
	
	private void deleteAllBookmarksInDb(SingleEmitter<Boolean> emitter) {
		ApplicationModule.getInstance().getGreenDaoHelper().deleteAllBookmarks();
		synchronized (bookmarks) {
			bookmarks.clear();
		}
		emitter.onSuccess(true);
	}

	private void onDeleteAllSuccess(Boolean result) {
		if (!isViewAttached()) return;
		ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
		getView().showContent();
	}

	private void onDeleteAllError(Throwable error) {
		if (!isViewAttached()) return;
		getView().showContent();
	}
	
	private void deleteBookmarkInDb(Bookmark bookmark, SingleEmitter<Boolean> emitter) {
		ApplicationModule.getInstance().getGreenDaoHelper().deleteBookmarks(bookmark);
		synchronized (bookmarks) {
			bookmarks.remove(bookmark);
		}
		emitter.onSuccess(true);
	}

	private void onDeleteSuccess(Boolean result) {
		if (!isViewAttached()) return;
		ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
		getView().showContent();
		getView().showEmptyState();
	}

	private void onDeleteError(Throwable error) {
		if (!isViewAttached()) return;
		getView().showContent();
	}
	
	private void updateBookmarkInDb(Bookmark bookmark, SingleEmitter<Boolean> emitter) {
		ApplicationModule.getInstance().getGreenDaoHelper().updateBookmark(bookmark);
		synchronized (bookmarks) {
			// Replaces the cached entry that has the same id; an exception while comparing one
			// entry, such as from a null id, is printed and the scan goes on to the next entry.
			for (int i = 0; i < bookmarks.size(); i++) {
				Bookmark b = bookmarks.get(i);
				try {
					if (b.getId().equals(bookmark.getId())) {
						bookmarks.set(i, bookmark);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		emitter.onSuccess(true);
	}

	private void onUpdateSuccess(Boolean result) {
		if (!isViewAttached()) return;
		getView().showContent();
	}

	private void onUpdateError(Throwable error) {
		if (!isViewAttached()) return;
		getView().showContent();
	}

	private static void loadBookmarksFromDb(SingleEmitter<List<Bookmark>> emitter) {
		List<Bookmark> data = ApplicationModule.getInstance().getGreenDaoHelper().getBookmarks();
		emitter.onSuccess(data);
	}

	private void onBookmarksLoaded(List<Bookmark> bookmarks) {
		// The cache is refreshed even if the view has detached, so later searches see the current
		// data.
		synchronized (this.bookmarks) {
			this.bookmarks.clear();
			this.bookmarks.addAll(bookmarks);
		}
		if (!isViewAttached()) return;
		// The view gets a copy of the loaded list, along with an empty query.
		getView().showBookmarks(new ArrayList<>(bookmarks), "");
		getView().showContent();
	}

	private void onBookmarksLoadError(Throwable error) {
		synchronized (bookmarks) {
			bookmarks.clear();
		}
		if (!isViewAttached()) return;
		getView().showBookmarks(new ArrayList<>(), "");
		getView().showContent();
	}

	private void filterBookmarks(String query, SingleEmitter<List<Bookmark>> emitter) {
		List<Bookmark> filtered = new ArrayList<>();
		synchronized (bookmarks) {
			for (Bookmark b : bookmarks) {
				// Case-insensitive substring match on title or URL: the query "news" matches the
				// title "Daily News".
				if (b.getTitle().toLowerCase().contains(query.toLowerCase()) || b.getUrl().toLowerCase().contains(query.toLowerCase())) {
					filtered.add(b);
				}
			}
		}
		emitter.onSuccess(filtered);
	}

	private void onFilterSuccess(String query, List<Bookmark> list) {
		if (!isViewAttached()) return;
		// A slower filter for an older query can finish after a newer one was requested; comparing
		// with currentQuery drops its result.
		if (TextUtils.equals(currentQuery, query)) {
			getView().showBookmarks(list, query);
		}
	}

	private void onFilterError(String query, Throwable error) {
		if (!isViewAttached()) return;
		if (TextUtils.equals(currentQuery, query)) {
			getView().showBookmarks(new ArrayList<>(), query);
		}
	}

	private void search(String query) {
		currentQuery = query;
		// Cancels the in-flight filter so only the newest query's work runs.
		if (searchDisposable != null && !searchDisposable.isDisposed()) {
			searchDisposable.dispose();
		}
		searchDisposable = Single.<List<Bookmark>>create(emitter -> filterBookmarks(query, emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(list -> onFilterSuccess(query, list),
						error -> onFilterError(query, error));
	}

	@SuppressLint("CheckResult")
	private void setupSearchDebounce() {
		searchSubject = PublishSubject.create();
		Disposable sub = searchSubject
				.debounce(400L, TimeUnit.MILLISECONDS)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::searchIfNotEmpty);
		disposables.add(sub);
	}

	public void searchBookmarks(String query) {
		if (TextUtils.isEmpty(query)) {
			// Empty text bypasses the debounce: it cancels any pending filter and shows the whole
			// cache at once, and the empty currentQuery makes late filter results be ignored.
			currentQuery = query;
			if (searchDisposable != null && !searchDisposable.isDisposed()) {
				searchDisposable.dispose();
			}
			List<Bookmark> copy;
			synchronized (bookmarks) {
				copy = new ArrayList<>(bookmarks);
			}
			getView().showBookmarks(copy, query); // return to list original
		} else {
			searchSubject.onNext(query);
		}
	}

	public void deleteAllBookmarks2() {
		// Hides content while the database work runs; both completion callbacks show it again.
		getView().hideContent();
		Disposable sub = Single.create(this::deleteAllBookmarksInDb)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::onDeleteAllSuccess,
						this::onDeleteAllError);
		disposables.add(sub);
	}

	public void deleteBookmark(Bookmark bookmark) {
		getView().hideContent();
		Disposable sub = Single.<Boolean>create(emitter -> deleteBookmarkInDb(bookmark, emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::onDeleteSuccess,
						this::onDeleteError);
		disposables.add(sub);
	}

	public void updateBookmark2(Bookmark bookmark) {
		getView().hideContent();
		Disposable sub = Single.<Boolean>create(emitter -> updateBookmarkInDb(bookmark, emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::onUpdateSuccess,
						this::onUpdateError);
		disposables.add(sub);
	}

	public void loadBookmarks() {
		// Content stays hidden until onBookmarksLoaded or onBookmarksLoadError shows it again.
		getView().hideContent();
		Disposable sub = Single.create(BookmarkPresenter::loadBookmarksFromDb)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(rx.AndroidSchedulers.mainThread())
				.subscribe(this::onBookmarksLoaded,
						this::onBookmarksLoadError);
		disposables.add(sub);
	}
}
