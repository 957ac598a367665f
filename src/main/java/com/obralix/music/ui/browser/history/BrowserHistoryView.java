package com.obralix.music.ui.browser.history;

import app.base.LazyView;
import app.web.BrowserHistory;

import java.util.List;

/**
 * View of BrowserHistoryPresenter: the histories found for a keyword, loading, and the list state
 * after a delete.
 */
public interface BrowserHistoryView extends LazyView, ItemBrowserHistoryAdapter.HistoryActionListener {

    void showHistories(List<BrowserHistory> browsingHistories, String keyword);

    default void showLoading() {
        hideContent();
    }

    default void hideLoading() {
        showContent();
    }

    /**
     * After a delete the list may have run empty.
     */
    default void showEmptyState() {
        onDataChanged();
    }
}
