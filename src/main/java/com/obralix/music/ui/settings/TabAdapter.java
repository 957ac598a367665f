/*
 * Drives a reorderable settings list of tabs: each row shows a tab code, a checkbox that enables
 * it, and a drag handle. The constructor counts the enabled tabs into selectedCount, and each
 * row's click handler updates that tab's flag and the count, refusing to clear the last one. Drags
 * start from the handle through the ItemTouchHelper given to setItemTouchHelper, which must be set
 * before a handle is touched. onItemMove swaps the stored ranks of two tabs and moves the item in
 * the list. The list passed in is held and changed in place, and getTabs returns that same list.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.locale.LocaleItem;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.List;

import app.songlist.SongMoveHelper;
import app.songlist.DragAdapterWrapper;

import app.util.SongUtils;

public class TabAdapter extends RecyclerView.Adapter<BaseViewHolder> implements DragAdapterWrapper.ItemMoveListener  {

    /**
     * The caller's list itself, not a copy: toggles, drags and replaceTabs all change it, so
     * getTabs reflects every edit.
     */
    private List<LocaleItem> tabs;
    private Context context;
    /**
     * Number of ticked rows, including forced special tabs; it only lets a user untick while more
     * than one remains.
     */
    private int selectedCount = 0;
    private ItemTouchHelper itemTouchHelper;

    public TabAdapter(Context context, List<LocaleItem> tabs) {
        this.context = context;
        this.tabs = tabs;

        // Count the tabs that start enabled, plus special tabs, which are always forced on; the
        // click handler compares against this count.
        for (LocaleItem tabCode : tabs){
            if(tabCode.enabled || tabCode.isSpecialKind()){
                selectedCount++;
            }
        }
    }

    private void adjustSelectedCount(boolean add) {
        if (add) {
            selectedCount++;
        } else {
            selectedCount--;
        }
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.checkbox_tab)
        CheckBox checkBoxTab;

        @BindView(R.id.tv_tab_name)
        TextView tvTabName;

        @BindView(R.id.iv_item_drag)
        ImageView ivDrag;

        /**
         * Mirrors this row's tab state for the click handler, because by the time the handler
         * runs, the CheckBox has already flipped itself.
         */
        boolean checked = false;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            tvTabName.setText("");
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void setPosition(int position) {
            super.setPosition(position);

            LocaleItem itemTab = tabs.get(position);
            tvTabName.setText(itemTab.getCode());

            if (itemTab.isSpecialKind()) {
                // Writes into the model on every bind, so special tabs stay enabled in the list
                // the caller reads back.
                itemTab.enabled = true;
                checkBoxTab.setChecked(itemTab.isEnabled());
                // The checkbox is disabled so a special tab can never be unticked; no click
                // listener is set on this branch.
                checkBoxTab.setEnabled(false);
            } else {
                checked = itemTab.isEnabled();
                checkBoxTab.setEnabled(true);
                checkBoxTab.setChecked(checked);
                // Replaced on each bind, so a recycled holder acts on the tab at its current
                // position.
                checkBoxTab.setOnClickListener(view -> {
                    boolean newState = !checked;
                    // At least one tab has to stay enabled
                    if (!newState && selectedCount < 2) {
                        checkBoxTab.setChecked(true);
                        SongUtils.showStringResourceToast(context, R.string.msg_min_tab, "min_tab");
                    } else {
                        checked = newState;
                        checkBoxTab.setChecked(newState);
                        itemTab.setEnabled(newState);
                        adjustSelectedCount(newState);
                    }
                });
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still runs after the drag starts.
            ivDrag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    //Start drag item on the list
                    itemTouchHelper.startDrag(this);
                }
                return false;
            });

        }
    }

    /**
     * Every new tab is enabled, so the count is simply the list size; notifyDataSetChanged rebinds
     * every row with that state.
     */
    public void replaceTabs(List<LocaleItem> tabCodes) {
        tabs.clear();
        tabs.addAll(tabCodes);
        for (LocaleItem code : tabs) {
            code.enabled = true;
        }
        selectedCount = tabs.size();
        notifyDataSetChanged();
    }

    public List<LocaleItem> getTabs() {
        return tabs;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_tab, parent, false));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        // Adapter positions are used because layout positions can lag behind the data during a
        // drag.
        int fromPosition = fromViewHolder.getAdapterPosition();
        int toPosition = toViewHolder.getAdapterPosition();

        LocaleItem finFrom = tabs.get(fromPosition);
        LocaleItem finTo = tabs.get(toPosition);

        // Example: dragging a tab of rank 2 onto one of rank 5 gives the first rank 5 and the
        // second rank 2.
        int fromRank = finFrom.getPosition();
        finFrom.setPosition(finTo.getPosition());
        finTo.setPosition(fromRank);

        // The item is removed, then inserted at the target index. Example: [A,B,C] with from 0 and
        // to 1 becomes [B,C], then [B,A,C], matching notifyItemMoved.
        tabs.remove(fromPosition);
        tabs.add(toPosition, finFrom);


        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Hands the final drag positions to SongMoveHelper together with this adapter.
        SongMoveHelper.onSongMoved(this, fromPosition, toPosition);
    }
}
