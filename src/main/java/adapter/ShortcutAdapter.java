/*
 * Shows Shortcutable items as label rows and forwards a tapped item to the Listener. The adapter
 * keeps its own copy of the items: the constructor and setData copy the given list, and setData
 * then redraws every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of shortcut candidates (albums, artists, ...): each shows its label, a tap hands it to
 * the listener to be pinned.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ViewHolder> {

    public interface Listener {
        void onShortcutClick(Shortcutable shortcutable);
    }

    private final List<Shortcutable> data = new ArrayList<>();
    private Listener listener;

    public ShortcutAdapter(List<Shortcutable> shortcuts) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        data.addAll(shortcuts);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<Shortcutable> shortcuts) {
        data.clear();
        data.addAll(shortcuts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Shortcutable shortcutable = data.get(position);
        holder.tvLabel.setText(shortcutable.getLabel());
        // Each bind sets a new click listener that captures that row's item. listener is read at
        // tap time, so one set after binding still applies and a null one ignores the tap.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShortcutClick(shortcutable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Static, since it only holds the label view and needs nothing from the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvLabel;

        ViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_shortcut_label);
        }
    }
}
