/*
 * Contract for the bookmark screen: show bookmarks for a search term or an empty state, and
 * receive bookmark actions.
 */
package com.obralix.music.ui.browser.bookmark;

import app.base.LazyView;

import java.util.List;

import app.web.Bookmark;

public interface BookmarkView extends LazyView, ItemBrowserBookmarkAdapter.BookmarkActionListener {
    void showBookmarks(List<Bookmark> bookmarks, String term);

    void showEmptyState();
}
