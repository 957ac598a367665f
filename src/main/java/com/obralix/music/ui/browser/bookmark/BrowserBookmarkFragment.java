/*
 * Bookmark manager screen. BookmarkPresenter loads, filters, edits and deletes bookmarks, and
 * reports back through showBookmarks and showEmptyState. Those calls refill one list shared with
 * the adapter and decide which of the list, empty view, search box and delete-all button appear.
 * The presenter is made in onCreate, and views are bound in onCreateView and wired in
 * onViewCreated before the first load, so presenter callbacks rely on the views being bound. Every
 * search text change goes to the presenter, results are accepted only for the query still in the
 * search box, and tapping a bookmark hands its URL to the UrlLoader given to newInstance.
 */
package com.obralix.music.ui.browser.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.webview.UrlLoader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import bookmarks.BookmarkPresenter;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import app.web.Bookmark;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class BrowserBookmarkFragment extends BaseFragment implements BookmarkView {
    private Context context;
    private BookmarkPresenter presenter;
    /**
     * Held only in a field, not in the arguments Bundle; while it is null, bookmark taps are
     * ignored.
     */
    private UrlLoader browserCallback;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_delete)
    AppCompatImageView ivDeleteAll;
    @BindView(R.id.rv_bookmarks)
    RecyclerView rvBookmarks;
    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.search_view)
    SearchView searchView;

    private ItemBrowserBookmarkAdapter adapter;

    private Unbinder unbinder;
    private MaterialDialog dialog;

    /**
     * The same instance the adapter is built on, so it is refilled in place rather than replaced.
     */
    private final List<Bookmark> bookmarks = new ArrayList<>();

    /**
     * With no bookmarks, a non-empty query shows the no-results message without the ad. An empty
     * query shows the empty message with the ad, and also collapses and hides the search box. With
     * bookmarks, the list, search box and delete-all button are shown, but delete-all is hidden
     * again whenever the search box is expanded.
     */
    private void updateEmptyState() {
        if (bookmarks.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            if (searchView.getQuery() != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                emptyAdView.setMessage(getString(R.string.msg_no_data_found));
                emptyAdView.removeAd();
            } else {
                emptyAdView.setMessage(getString(R.string.msg_empty_data));
                emptyAdView.showAd();
            }
            if (searchView.getQuery().toString().isEmpty()) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchView.setVisibility(View.GONE);
            }
        } else {
            ivDeleteAll.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            rvBookmarks.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }
        if (!searchView.isIconified() && !bookmarks.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private void onDeleteAllClicked(View v) {
        showDeleteAllDialog();
    }

    /**
     * Returning false lets SearchView run its default collapse after the delete-all button and
     * toolbar title are restored.
     */
    private boolean onSearchClosed() {
        if (!UtilsLib.isEmptyList(bookmarks)) {
            ivDeleteAll.setVisibility(View.VISIBLE);
        } else {
            ivDeleteAll.setVisibility(View.GONE);
        }
        toolbar.setTitle(getString(R.string.lbl_bookmarks));
        return false;
    }

    /**
     * Gaining focus clears the title and hides delete-all. Losing focus with an empty query
     * reloads the full list through an empty search.
     */
    private void onSearchFocusChanged(View view, boolean isFocused) {
        if (isFocused) {
            ivDeleteAll.setVisibility(View.GONE);
            toolbar.setTitle("");
        } else if (searchView.getQuery().toString().isEmpty()) {
            presenter.searchBookmarks("");
        }
    }

    /**
     * Passes an empty query, so showBookmarks applies the cleared list only when the search box is
     * empty.
     */
    private void confirmDeleteAll(MaterialDialog dialogInterface, DialogAction dialogAction) {
        presenter.deleteAllBookmarks2();
        showBookmarks(new ArrayList<>(), "");
    }

    private void confirmRemoveBookmark(Bookmark bookmark, MaterialDialog dialogInterface, DialogAction dialogAction) {
        presenter.deleteBookmark(bookmark);
        // Removed from the shared list by equality, then the adapter is refreshed.
        bookmarks.remove(bookmark);
        adapter.notifyDataSetChanged();
    }

    /**
     * Needed because the edit dialog is built with autoDismiss off, so its cancel button closes
     * nothing on its own.
     */
    private static void cancelDialog(MaterialDialog appDialog, DialogAction dialogAction) {
        appDialog.dismiss();
    }

    /**
     * Checks the trimmed title for emptiness, then the URL for emptiness, then the URL format. The
     * first failure focuses that field, shows the error and returns with the dialog still open;
     * for example, a URL of only spaces trims to empty and stops at the second check.
     */
    private void confirmEditBookmark(AppCompatEditText etTitle, AppCompatEditText etUrl, Bookmark bookmark, int position, MaterialDialog dialogInterface, DialogAction dialogAction) {
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            etTitle.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etTitle, context.getString(R.string.msg_field_empty));
            return;
        }
        String url = etUrl.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            etUrl.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etUrl, context.getString(R.string.msg_field_empty));
            return;
        }
        if (!UtilsLib.isUrlFormat(url)) {
            etUrl.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etUrl, context.getString(R.string.lbl_invalid_url));
            return;
        }
        bookmark.setTitle(title);
        bookmark.setUrl(url);
        presenter.updateBookmark2(bookmark);
        // Reload the list for the current query so the edited item stays visible
        presenter.searchBookmarks(searchView.getQuery().toString().trim());
        adapter.notifyItemChanged(position);
        // The dialog is dismissed only here, after a successful save.
        dialogInterface.dismiss();
    }

    //////////// Public methods /////////////////////////
    public static BrowserBookmarkFragment newInstance(UrlLoader browserCallback) {
        // Arguments stay empty; the callback is set directly on the instance.
        Bundle args = new Bundle();
        BrowserBookmarkFragment fragment = new BrowserBookmarkFragment();
        fragment.setBrowserCallback(browserCallback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showEmptyState() {
        updateEmptyState();
    }

    public void setBrowserCallback(UrlLoader browserCallback) {
        this.browserCallback = browserCallback;
    }

    @Override
    public void showBookmarks(List<Bookmark> listBookmarks, String query) {
        // Drops stale results: if the list for "ne" arrives after the box already reads "new", the
        // strings differ and nothing changes.
        if (!TextUtils.equals(query, searchView.getQuery().toString())) return;
        bookmarks.clear();
        bookmarks.addAll(listBookmarks);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void showDeleteAllDialog() {
        // Any dialog still showing is dismissed first, so only one is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.lbl_delete_all_bookmark)
                .content(R.string.confirm_delete_all_bookmark)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_delete_all)
                .onPositive((dialogInterface, dialogAction) -> confirmDeleteAll(dialogInterface, dialogAction))
                .build();

        // A failed show is printed rather than thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRemoveBookmarkDialog(Bookmark bookmark) {
        // Any dialog still showing is dismissed first, so only one is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.menu_remove_bookmark)
                .content(R.string.confirm_remove_bookmark)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_remove)
                .onPositive((dialogInterface, dialogAction) -> confirmRemoveBookmark(bookmark, dialogInterface, dialogAction))
                .build();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showEditBookmarkDialog(Bookmark bookmark, int position) {
        // Any dialog still showing is dismissed first, so only one is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.subview_edit_bookmark, null);
        AppCompatEditText etTitle = view.findViewById(R.id.et_title);
        AppCompatEditText etUrl = view.findViewById(R.id.et_url);
        etTitle.setText(bookmark.getTitle());
        etUrl.setText(bookmark.getUrl());
        // Not cancelable and not auto-dismissed, so it closes only through cancelDialog or a valid
        // confirmEditBookmark.
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.action_edit_bookmark)
                .cancelable(false)
                .autoDismiss(false)
                .customView(view, true)
                .negativeText(R.string.action_cancel)
                .onNegative((dialogInterface, dialogAction) -> cancelDialog(dialogInterface, dialogAction))
                .positiveText(R.string.action_edit)
                .onPositive((dialogInterface, dialogAction) -> confirmEditBookmark(etTitle, etUrl, bookmark, position, dialogInterface, dialogAction))
                .build();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditBookmark(Bookmark bookmark, int position) {
        showEditBookmarkDialog(bookmark, position);
    }

    @Override
    public void onDeleteBookmark(Bookmark bookmark) {
        showRemoveBookmarkDialog(bookmark);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and presenter exist before any view does, so onViewCreated can use both.
        context = getContext();
        presenter = new BookmarkPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_bookmark, container, false);
        // Released in onDestroyView, which nulls every bound view, including the base class's ad
        // views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        adapter = new ItemBrowserBookmarkAdapter(context, bookmarks, this);
        rvBookmarks.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvBookmarks.setAdapter(adapter);
        ivDeleteAll.setOnClickListener(this::onDeleteAllClicked);
        // Delete-all and the empty view stay hidden until the first results arrive through
        // showBookmarks.
        ivDeleteAll.setVisibility(View.GONE);
        emptyAdView.setVisibility(View.GONE);
        // Both submit and each text change run a search; returning false keeps SearchView's
        // default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                presenter.searchBookmarks(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                presenter.searchBookmarks(s);
                return false;
            }
        });
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        // The initial load runs last, after the adapter and listeners are in place.
        presenter.loadBookmarks();
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        // Does nothing without a callback.
        if (browserCallback != null) {
            browserCallback.isReady();
            browserCallback.loadUrl(bookmark.getUrl());
        }
    }
}
