package com.obralix.music.ui.playlist.addsong;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.auto.link.textview.AutoLinkTextView;
import com.obralix.music.mp3.mp3player.R;

import com.auto.link.textview.AutoLinkMode;

import app.base.BaseViewHolder;

import app.util.SongUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that keeps its own copy of the items and filters them through one Android Filter.
 * Subclasses decide which items match and how results are shown.
 */
public abstract class FilterableListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder>
        implements Filterable {

    // Filter
    protected String filterQuery = "";
    private Filter.FilterListener filterListener;
    protected Filter filter = null;
    // Items
    protected final List<T> items = new ArrayList<>();

    // region Abstract methods

    /**
     * @param query the query to filter with
     * @return the items that pass the filter.
     */
    protected abstract List<T> filterItems(CharSequence query);

    /**
     * Called before a non-empty query is applied again to a new list of items.
     */
    protected abstract void prepareFiltering();

    /**
     * Receives the filtered items on the main thread.
     */
    protected abstract void showFilteredItems(List<T> filteredItems);

    /**
     * Shows the items when the query is empty.
     */
    protected abstract void showAllItems(List<T> allItems);

    // endregion

    /**
     * Set the list of items
     *
     * @param itemList to make the recycler view show
     */
    protected void refreshList(List<T> itemList) {
        replaceItems(itemList);
        // A query of only whitespace counts as empty, so "  " shows every item without running the
        // filter.
        if (TextUtils.isEmpty(filterQuery.trim())) {
            showAllItems(itemList);
        } else {
            // First prepare the filtering
            prepareFiltering();
            // Then do the actual filtering
            applyFilter(filterQuery);
        }
    }

    /**
     * Filter query
     *
     * @param query to filter the items
     */
    public void applyFilter(String query) {
        // A null query is ignored, so the last shown results stay on screen.
        if (query != null) {
            getFilter().filter(query, filterListener);
        }
    }

    /**
     * Set the listener notified when filtering completes.
     *
     * @param filterListener the listener passed to the filter.
     */
    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Replaces the items
     *
     * @param itemList to be replaced in the adapter
     */
    protected void replaceItems(List<T> itemList) {
        // Clears and then copies, so later changes to itemList do not reach items.
        items.clear();
        items.addAll(itemList);
    }

    // region Highlighting

    protected void highlightQuery(AutoLinkTextView textView) {
        try {
            if (!TextUtils.isEmpty(filterQuery)) {
                textView.setText(null);

                // Escape regex metacharacters in the query
                String pattern = filterQuery.replaceAll("[\\[\\])({}|+?^$\\\\.*]", "\\\\$0");

                // Highlight the filter characters
                textView.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
                textView.clearCustomRegex();
                textView.setCustomRegexMinLength(1);
                textView.setCustomModeColor(SongUtils.getContextThemeData(
                        textView.getContext(), R.attr.home_accent_color
                ));
                textView.setCustomRegex(pattern);
            } else {
                textView.clearCustomRegex();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            textView.clearCustomRegex();
        }
    }

    protected void setFilterQuery(String query) {
        filterQuery = query;
    }

    // endregion

    // region Filterable members

    /**
     * Returns the filter, created on first use.
     */
    @Override
    public Filter getFilter() {
        // Built once on first use and then reused, so every query runs through the same Filter
        // instance.
        if (filter == null) {
            // For filtering
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence filterWord) {

                    // This runs on the filter's worker thread. The trimmed query is stored here so
                    // publishResults can check it.
                    filterQuery = filterWord.toString().trim();
                    List<T> filteredItems = filterItems(filterWord);
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                    return filterResults;

                }

                @Override
                protected void publishResults(CharSequence filterWord, FilterResults filterResults) {
                    // This method runs in main thread
                    if (filterResults != null &&
                            TextUtils.equals(filterQuery, filterWord.toString().trim())) {
                        showFilteredItems((List<T>) filterResults.values);
                    }
                }
            };
        }
        return filter;
    }

    // endregion
}
