/*
 * Shows the browser's visit history with a search box, per-item removal and a delete-all dialog
 * that can also wipe cookies and web storage. The presenter, created in onCreate, receives loads,
 * searches and deletions. Lists passed to showHistories replace the adapter's shared list in
 * place, after which updateEmptyState decides which of the delete button, empty view, list and
 * search view are visible. Tapping an entry passes its URL to the UrlLoader given to newInstance.
 * Views are bound in onCreateView and released in onDestroyView.
 */
package com.obralix.music.ui.browser.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import app.browserhistory.BrowserHistoryPresenter;

import app.webview.UrlLoader;

import app.ui.fragment.BaseMusicFragment;

import app.web.BrowserHistory;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class BrowserHistoryFragment extends BaseMusicFragment implements BrowserHistoryView {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_delete)
    AppCompatImageView ivDeleteAll;
    @BindView(R.id.rv_histories)
    RecyclerView rvHistories;
    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.search_view)
    SearchView searchView;

    private Unbinder unbinder;
    private BrowserHistoryPresenter presenter;
    private Context context;
    /**
     * The adapter holds this same instance, so the list is only changed in place (clear then
     * addAll) and then notified.
     */
    private final List<BrowserHistory> histories = new ArrayList<>();
    private ItemBrowserHistoryAdapter historyAdapter;
    private UrlLoader browserListener;
    private MaterialDialog deleteDialog;

    /**
     * With no entries and a non-empty query, shows the no-data-found message and removes the ad.
     * With no entries and no query, shows the empty message with showAd and collapses and hides
     * the search view. With entries, shows the list, the search view and the delete-all button.
     */
    private void updateEmptyState() {
        if (histories.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            if (searchView.getQuery() != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                emptyAdView.setMessage(getString(R.string.msg_no_data_found));
                emptyAdView.removeAd();
            } else {
                emptyAdView.setMessage(getString(R.string.msg_empty_data));
                emptyAdView.showAd();
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchView.setVisibility(View.GONE);
            }
        } else {
            ivDeleteAll.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            rvHistories.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }

        // Checked after both branches, so an expanded search view hides delete-all even when
        // entries exist.
        if (!searchView.isIconified() && !histories.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void onDeleteAllClick(View v) {
        // show confirm dialog
        showDeleteAllDialog();
    }

    /**
     * Tapping the search icon resubmits whatever query the view already holds.
     */
    private void onSearchClick(View v) {
        if (searchView.getQuery() != null) {
            presenter.submitSearch(searchView.getQuery().toString());
        }
    }

    /**
     * Restores delete-all only when entries exist and puts the title back. Returning false leaves
     * SearchView's default close handling in place.
     */
    private boolean onSearchClosed() {
        if (!UtilsLib.isEmptyList(histories)) {
            ivDeleteAll.setVisibility(View.VISIBLE);
        } else {
            ivDeleteAll.setVisibility(View.GONE);
        }
        toolbar.setTitle(getString(R.string.menu_history));
        return false;
    }

    /**
     * Gaining focus hides delete-all and blanks the title. Losing focus with an empty query
     * submits an empty search.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        DebugLog.loge("hasFocus: " + hasFocus);
        if (hasFocus) {
            ivDeleteAll.setVisibility(View.GONE);
            toolbar.setTitle("");
        } else if (searchView.getQuery() == null || TextUtils.isEmpty(searchView.getQuery().toString())) {
            presenter.submitSearch("");
        }
    }

    /**
     * The listener is stored on the instance, not in the arguments Bundle. A fragment the system
     * recreates therefore has no browserListener, and history taps do nothing until
     * setBrowserListener is called.
     */
    public static BrowserHistoryFragment newInstance(UrlLoader handler) {
        Bundle args = new Bundle();
        BrowserHistoryFragment fragment = new BrowserHistoryFragment();
        fragment.setBrowserListener(handler);
        fragment.setArguments(args);
        return fragment;
    }

    private void showDeleteAllDialog() {
        // Any dialog still showing is dismissed first, so two never stack.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        // The positive button reads Cancel and has no callback; the negative button, Delete all,
        // runs onDeleteAllConfirmed. The checkbox starts checked, so by default cookies and web
        // storage are cleared too.
        deleteDialog = new MaterialDialog.Builder(context)
                .title(R.string.lbl_delete_all_history)
                .content(R.string.msg_confirm_delete_all_history)
                .checkBoxPrompt(getString(R.string.menu_clear_history_cache), true, (compoundButton, b) -> onDeleteConfirmCheckChanged(compoundButton, b))
                .positiveText(R.string.action_cancel)
                .negativeText(R.string.action_delete_all)
                .onNegative((dialog, which) -> {onDeleteAllConfirmed(dialog, which);})
                .build();

        // A failure to show is printed rather than thrown.
        try {
            deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onDeleteConfirmCheckChanged(CompoundButton compoundButton, boolean b) {

    }

    /**
     * The checkbox is read when the button is pressed, not through its change listener. The empty
     * list is passed with keyword "", so showHistories accepts it only while the search query is
     * also empty.
     */
    private void onDeleteAllConfirmed(MaterialDialog dialog, DialogAction which) {
        presenter.deleteAllHistories();
        if (dialog.isPromptCheckBoxChecked()) {
            clearBrowsingData();
        }
        showHistories(new ArrayList<>(), "");
    }

    /**
     * removeAllCookies with a null callback runs without notifying completion; WebStorage data for
     * this app's WebViews is deleted as well.
     */
    public void clearBrowsingData() {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onHistoryItemClick(BrowserHistory history) {
        // Without a listener the tap does nothing.
        if (browserListener != null) {
            browserListener.isReady();
            browserListener.loadUrl(history.getUrl());
        }
    }

    public void setBrowserListener(UrlLoader browserListener) {
        this.browserListener = browserListener;
    }

    /**
     * Only recomputes visibility; the list is not reloaded here.
     */
    @Override
    public void onDataChanged() {
        updateEmptyState();
    }

    /**
     * Only forwards to the presenter; histories is not changed here.
     */
    @Override
    public void onHistoryRemoveRequested(BrowserHistory history) {
        presenter.deleteHistory(history);
    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and presenter are created before any view exists, and onViewCreated uses both.
        context = getContext();
        presenter = new BrowserHistoryPresenter(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser_history, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onBackClick);

        // The adapter receives the shared histories list and this fragment as its item listener.
        historyAdapter = new ItemBrowserHistoryAdapter(context, histories, this);
        rvHistories.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvHistories.setAdapter(historyAdapter);

        ivDeleteAll.setOnClickListener(this::onDeleteAllClick);
        // Both start hidden until updateEmptyState runs after the first results.
        ivDeleteAll.setVisibility(View.GONE);
        emptyAdView.setVisibility(View.GONE);
        // Every keystroke and every submit go to the presenter; returning false leaves the default
        // handling to SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.submitSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                presenter.submitSearch(newText);
                return false;
            }
        });
        searchView.setOnSearchClickListener(this::onSearchClick);
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            onSearchFocusChanged(v, hasFocus);
        });

        // Starts the first load.
        presenter.reloadHistories();
    }

    @Override
    public void showHistories(List<BrowserHistory> browsingHistories, String keyword) {
        // Results are dropped unless their keyword equals the current query. For example, typing
        // "ab" submits "a" and then "ab"; a late list for "a" arriving while the query is "ab" is
        // ignored, so older results cannot overwrite newer ones.
        if (!TextUtils.equals(keyword, searchView.getQuery().toString())) {
            // Ignore old search submission
            return;
        }
        histories.clear();
        histories.addAll(browsingHistories);
        historyAdapter.notifyDataSetChanged();

        updateEmptyState();
    }
}
