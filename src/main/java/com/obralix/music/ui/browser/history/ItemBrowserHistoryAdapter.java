/*
 * Shows a list of browser history entries in a RecyclerView, binding each row's title, address and
 * relative time. The list is not copied: rows read and remove straight from the caller's list, so
 * the adapter and its owner always see the same entries. A row tap goes to onHistoryItemClick; the
 * remove button deletes the row locally and then tells the listener through
 * onHistoryRemoveRequested and onDataChanged, in that order.
 */
package com.obralix.music.ui.browser.history;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.web.BrowserHistory;

import com.obralix.music.mp3.mp3player.R;

import java.util.List;

/**
 * The visited pages, newest as the presenter orders them: title, address and time. A tap opens the
 * page; the remove button drops the row and asks the listener to delete it.
 */
public class ItemBrowserHistoryAdapter extends RecyclerView.Adapter<ItemBrowserHistoryAdapter.ViewHolder> {

    public interface HistoryActionListener {
        void onHistoryItemClick(BrowserHistory history);

        void onHistoryRemoveRequested(BrowserHistory history);

        void onDataChanged();
    }

    private final Context context;
    /**
     * The fragment's own list, shared so that its refills show here.
     */
    private final List<BrowserHistory> histories;
    private final HistoryActionListener listener;

    public ItemBrowserHistoryAdapter(Context context, List<BrowserHistory> histories, HistoryActionListener listener) {
        this.context = context;
        this.histories = histories;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_browser_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrowserHistory history = histories.get(position);
        holder.tvTitle.setText(history.getTitle());
        holder.tvUrl.setText(history.getUrl());
        // getTime is treated as milliseconds since the epoch and shown relative to now, for
        // example "5 minutes ago".
        holder.tvTime.setText(DateUtils.getRelativeTimeSpanString(history.getTime()));
        // The lambda keeps the entry bound at this moment, which is the one shown in the row.
        holder.itemView.setOnClickListener(v -> listener.onHistoryItemClick(history));
        // The position is read when tapped, not when bound, because earlier removals shift rows; a
        // position captured at bind time could remove the wrong entry.
        holder.ivRemove.setOnClickListener(v -> removeAt(holder.getBindingAdapterPosition()));
    }

    private void removeAt(int position) {
        // A holder no longer in the adapter reports a negative position, and a tap can race a list
        // change, so both cases are ignored.
        if (position < 0 || position >= histories.size()) {
            return;
        }
        // With three entries, tapping row 1 removes it first, so the count is 2 when
        // notifyItemRemoved(1) runs and the RecyclerView sees a consistent adapter.
        BrowserHistory history = histories.remove(position);
        notifyItemRemoved(position);
        // The listener is told only after the row is gone, so onDataChanged sees the already
        // shortened list and can, for example, detect that it is empty.
        listener.onHistoryRemoveRequested(history);
        listener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvUrl;
        final TextView tvTime;
        final View ivRemove;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_history_title);
            tvUrl = itemView.findViewById(R.id.tv_history_url);
            tvTime = itemView.findViewById(R.id.tv_history_time);
            ivRemove = itemView.findViewById(R.id.iv_history_remove);
        }
    }
}
