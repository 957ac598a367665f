/*
 * Presents the browser history list: it keeps an in-memory copy of the stored entries, filters
 * that copy by a search query and deletes entries. Each database or filter step runs as an RxJava
 * Single on the io scheduler and delivers its result on the main thread. Typed queries pass
 * through a subject debounced at 400 ms into searchHistory, while an empty query shows the whole
 * cache at once. currentQuery is shared by the search and delete paths, and result handlers drop
 * output for any query that is no longer current. reloadHistories refills the cache from the
 * database, either when called or on a history-changed event.
 */
package app.browserhistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.base.BasePresenter;
import app.browser.BrowserEvent;
import app.web.BrowserHistory;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.Disposable;
import app.ApplicationModule;
import rx.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.blankj.utilcode.util.ToastUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.browser.history.BrowserHistoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class BrowserHistoryPresenter<V extends BrowserHistoryView> extends BasePresenter<V> {

    /**
     * Cache of loaded entries. It is a copy-on-write list because it is cleared and edited on io
     * threads while the filter iterates it, and each iteration sees a stable snapshot.
     */
    private final List<BrowserHistory> histories = new CopyOnWriteArrayList<>();
    private final Context context;
    private PublishSubject<String> queryInput;
    private Disposable searchDisposable;
    /**
     * Latest query handed to the filter or submitted empty; result handlers compare against it to
     * discard results from superseded searches.
     */
    private String currentQuery;

    public BrowserHistoryPresenter(Context context) {
        this.context = context;
        setupSearchInput();
    }
    @SuppressLint("CheckResult")
    private void setupSearchInput() {
        queryInput = PublishSubject.create();

        // Debounce keeps only the last value after 400 ms of quiet, so typing a, ab, abc in quick
        // succession runs one search, for abc.
        Disposable d = queryInput
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged);

        // Kept in the inherited disposables collection rather than in searchDisposable, so this
        // subscription outlives individual searches.
        disposables.add(d);
    }
    private void onSearchQueryChanged(String query) {
        // Empty values arrive here only from the clearing path of submitSearch, which has already
        // shown the full list, so they are dropped.
        if (query == null || query.isEmpty()) return;
        searchHistory(query);
    }
    public void submitSearch(String query) {
        // An empty query skips the debounce so the full list appears at once, and it cancels any
        // filter still running.
        if (TextUtils.isEmpty(query)) {
            currentQuery = query;

            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }

            // Replaces any pending debounced query; the empty value is ignored downstream.
            queryInput.onNext(query);

            getView().showHistories(new ArrayList<>(histories), query);
            return;
        }

        queryInput.onNext(query);
    }
    private void searchHistory(String query) {
        currentQuery = query;
        // Only one filter runs at a time; disposing the previous Single keeps a slow earlier query
        // from delivering after a newer one.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchDisposable = Single.<List<BrowserHistory>>create(emitter -> filterHistories(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        histories -> onFilterSuccess(query, histories),
                        throwable -> onFilterError(query, throwable)
                );
    }
    private void filterHistories(String query, SingleEmitter<List<BrowserHistory>> emitter) {
        List<BrowserHistory> filteredHistories = new ArrayList<>();

        // Case-insensitive substring match on title or URL: the query "News" keeps an entry titled
        // "Daily news". An empty match list is still emitted as success.
        for (BrowserHistory history : histories) {
            if (history.getTitle().toLowerCase().contains(query.toLowerCase()) || history.getUrl().toLowerCase().contains(query.toLowerCase())) {
                filteredHistories.add(history);
            }
        }

        emitter.onSuccess(filteredHistories);
    }

    private void onFilterSuccess(String query, List<BrowserHistory> histories) {
        // Drops the result if the view is gone or the query changed while the filter ran.
        if (isViewAttached() && TextUtils.equals(currentQuery, query)) {
            getView().showHistories(histories, query);
        }
    }
    private void onFilterError(String query, Throwable throwable) {
        if (isViewAttached() && TextUtils.equals(currentQuery, query)) {
            // A filter failure is shown as an empty result for that query.
            getView().showHistories(new ArrayList<>(), query);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrowserEvent event) {
        // EventBus delivers on the main thread, so the reload may touch the view directly.
        if (event == BrowserEvent.BROWSER_HISTORY_CHANGED) {
            reloadHistories();
        }
    }
    public void deleteAllHistories() {
        getView().showLoading();

        Disposable disposable = Single.create(this::clearAllFromDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onClearAllSuccess, this::onClearAllError);

        disposables.add(disposable);
    }

    /**
     * Runs on an io thread; it clears the database first, then the cache, and emits true for the
     * success handler.
     */
    private void clearAllFromDb(SingleEmitter<Boolean> emitter) {
        ApplicationModule.getInstance().getGreenDaoHelper().deleteBrowserAllHistory();
        histories.clear();
        emitter.onSuccess(true);
    }

    private void onClearAllSuccess(Boolean success) {
        if (!isViewAttached()) return;
        ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
        getView().hideLoading();
    }

    private void onClearAllError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideLoading();
    }
    public void deleteHistory(BrowserHistory browserHistory) {
        getView().showLoading();

        Disposable disposable = Single.<Boolean>create(emitter -> removeHistoryFromDb(browserHistory, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteHistorySuccess, this::onDeleteHistoryError);

        disposables.add(disposable);
    }
    private void removeHistoryFromDb(BrowserHistory browserHistory, SingleEmitter<Boolean> emitter) {
        ApplicationModule.getInstance().getGreenDaoHelper().deleteBrowserHistories(browserHistory);
        // The cached entry is found through BrowserHistory.equals.
        histories.remove(browserHistory);
        emitter.onSuccess(true);
    }
    private void onDeleteHistorySuccess(Boolean success) {
        if (!isViewAttached()) return;

        ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
        getView().hideLoading();
        // After a delete the view is rebuilt by case: with no entries left it shows the empty
        // state; with no active query it shows the whole cache; with an active query it re-runs
        // the filter so the removed entry leaves the filtered list.
        if (histories.isEmpty()) {
            getView().showEmptyState();
        } else if (TextUtils.isEmpty(currentQuery)) {
            getView().showHistories(new ArrayList<>(histories), "");
        } else {
            searchHistory(currentQuery);
        }
    }
    private void onDeleteHistoryError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideLoading();
    }

    public void reloadHistories() {
        getView().showLoading();

        Disposable disposable = Single.<List<BrowserHistory>>create(BrowserHistoryPresenter::fetchHistories)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoriesLoaded, this::onHistoriesLoadError);

        disposables.add(disposable);
    }
    /**
     * Static because it touches only the database helper; it runs on the io thread.
     */
    private static void fetchHistories(SingleEmitter<List<BrowserHistory>> emitter) {
        List<BrowserHistory> result = ApplicationModule.getInstance().getGreenDaoHelper().getBrowserHistories();
        emitter.onSuccess(result);
    }
    private void onHistoriesLoaded(List<BrowserHistory> result) {
        // The cache is replaced before the view check, so it stays current even when no view is
        // attached.
        histories.clear();
        histories.addAll(result);

        if (!isViewAttached()) return;

        getView().showHistories(new ArrayList<>(result), "");
        getView().hideLoading();
    }
    private void onHistoriesLoadError(Throwable throwable) {
        // A failed load leaves the cache empty rather than stale.
        histories.clear();
        if (!isViewAttached()) return;

        getView().showHistories(new ArrayList<>(), "");
        getView().hideLoading();
    }

}
