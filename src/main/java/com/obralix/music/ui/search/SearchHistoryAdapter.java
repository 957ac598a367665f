/*
 * Shows a list of SearchHistory entries in a RecyclerView, each row showing the entry's text next
 * to a delete icon. setItems replaces the adapter's own list and redraws every row.
 * onBindViewHolder only hands the position to the holder, whose setPosition reads the entry from
 * that list and routes row taps and delete-icon taps to the listener given at construction.
 */
package com.obralix.music.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    private OnHistoryActionListener listener;
    /**
     * The adapter's own copy of the entries: setItems copies the caller's elements in, so later
     * adds or removes on the caller's list show only after setItems is called again.
     */
    private final List<SearchHistory> historyItems = new ArrayList<>();

    public SearchHistoryAdapter(Context context, OnHistoryActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clearing before addAll replaces the rows rather than appending to them, and an empty list
     * leaves zero rows; notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<SearchHistory> items) {
        historyItems.clear();
        historyItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row content is set in ViewHolder.setPosition, which looks the entry up by this
        // position.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * Kept non-static so each holder can read the adapter's historyItems and listener directly.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.textView)
        TextView textView;
        @BindView(R.id.iv_delete)
        AppCompatImageView ivDelete;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            SearchHistory history = historyItems.get(position);

            textView.setText(history.getText());
            // The click listeners are set again on every bind, so a recycled row reports the entry
            // it now shows and not one it showed before.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(history);
            });

            ivDelete.setOnClickListener(v -> {
                listener.onDelete(history);
            });
        }
    }


    /**
     * Implemented by the screen that owns the list: onItemClick receives a tapped entry and
     * onDelete an entry whose delete icon was tapped.
     */
    interface OnHistoryActionListener {
        void onItemClick(SearchHistory history);

        void onDelete(SearchHistory history);
    }
}
