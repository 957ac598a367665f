/*
 * A single-choice list adapter: each row shows one string from `items` with a radio button, and
 * `selectedIndex` is the one piece of selection state shared by every row. `onBindViewHolder`
 * hands the position to the holder, which sets the text, checks only the selected row and attaches
 * the click handlers. A click on the row or on its radio button moves `selectedIndex` and redraws
 * the list, so exactly one radio stays checked. The dialog's owner reads the final choice through
 * `getSelectedIndex` when the user confirms.
 */
package app.language;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<String> items;
    /**
     * Index into `items` of the checked row; the non-static holders read and write it directly, so
     * all rows see one shared value.
     */
    private int selectedIndex;

    LanguageAdapter(List<String> items, int selectedItem) {
        this.items = items;
        this.selectedIndex = selectedItem;
    }

    /**
     * Read by the dialog's confirm callback to learn which row was picked; it starts at the index
     * given to the constructor.
     */
    int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LanguageViewHolder extends BaseViewHolder {

        private ViewGroup container;
        private RadioButton radioButton;
        private TextView titleView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item);
            radioButton = itemView.findViewById(R.id.radio_button);
            titleView = itemView.findViewById(R.id.tv_item_name);
        }

        @Override
        protected void onBind() {

        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            String menuItem = items.get(position);

            titleView.setText(menuItem);
            // Setting the state in both branches matters because a recycled row view keeps
            // whatever checked state it had for its previous position.
            if (selectedIndex == position) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            // Listeners are reattached on every bind so they capture the row's current position
            // rather than one from before the view was recycled.
            container.setOnClickListener(v -> onRowClicked(position, v));
            radioButton.setOnClickListener(v -> onRadioClicked(position, v));
        }

        private void onRowClicked(int position, View view) {
            selectedIndex = position;
            // Rebinds every visible row so the previously checked radio is cleared, not just the
            // clicked one.
            notifyDataSetChanged();
        }

        private void onRadioClicked(int position, View view) {
            selectedIndex = position;
            notifyDataSetChanged();
        }
    }

}
