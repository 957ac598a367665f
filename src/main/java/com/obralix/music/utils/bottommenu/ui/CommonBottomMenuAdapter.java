/*
 * Turns a mixed list of menu entries into RecyclerView rows. The constructor expands each group
 * into its tagged children, and getItemViewType picks a row kind by exact class. Matching holders
 * then draw text options, radio-style switchers, divider lines or caller-supplied views. Clicks on
 * option and switcher rows write to two shared pieces of state: the per-group choice map and the
 * list of picked items. After a switcher click every row is rebound, which keeps the radio marks
 * in step. getItems and getItemIds read that state back for the dialog's buttons.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.listitem.CountedTextItem;
import app.listitem.GroupItem;
import app.listitem.ListItem;
import app.listitem.SpacingItem;
import app.listitem.TaggedItem;
import app.listitem.TextItem;
import app.listitem.ViewItem;

import callback.ItemSelectListener;

public class CommonBottomMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keyed by a group's position, this holds the switcher child currently chosen for that group.
     * Because it is a TreeMap, getItems returns the choices in ascending group order, whatever
     * order they were clicked in.
     */
    private final Map<Integer, TaggedItem> optionsById = new TreeMap<>(); // Used for Switcher object only
    /**
     * Picked entries in click order. Plain option rows are added on each click, and switcher rows
     * whose tag is zero or less are toggled in and out.
     */
    private final List<TextItem> selectedItems = new ArrayList<>();
    /**
     * The flattened rows the list shows. Group entries never appear here; only their children do.
     */
    private final List<Object> displayItems = new ArrayList<>();
    private ItemSelectListener<TextItem> listener;

    public CommonBottomMenuAdapter(List<Object> inputItems) {
        for (Object i : inputItems) {
            // The class comparison is exact, so a subclass of GroupItem stays a single row and is
            // not expanded.
            if (i.getClass() == GroupItem.class) {

                GroupItem groupItem = (GroupItem) i;
                for (TaggedItem taggedItem : groupItem.getChildren()) {
                    // Init default item
                    if (taggedItem.getPosition() == groupItem.getLevel()) {
                        // The child whose position equals the group's level becomes the starting
                        // choice. For example, a group at position 7 with level 2 preselects its
                        // child at position 2. If several children match, the last one wins.
                        optionsById.put(groupItem.getPosition(), taggedItem);
                    }
                    // Each child is tagged with its group's position. That tag later serves as the
                    // key into optionsById when the row is bound or clicked.
                    displayItems.add(taggedItem.setTag(groupItem.getPosition()));
                }
            } else {
                displayItems.add(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = displayItems.get(position);
        int type = getItemViewType(position);

        // The branches follow getItemViewType: 1 is a plain option, 2 a switcher, 3 a line and 4 a
        // container.
        if (type == 1) {
            ((ItemViewHolder) holder).bind((CountedTextItem) item);
        } else if (type == 3) {
            ((ItemLineViewHolder) holder).bindLine((SpacingItem) item);
        } else if (type == 4) {
            ((ContainerViewHolder) holder).bindView((ViewItem) item);
        } else if (type == 2) {
            ((ItemSwitcherViewHolder) holder).bind((TaggedItem) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Types 3, 4 and 2 get their own holders. Type 1 and the fallback type 5 both use the
        // plain option layout.
        if (typeView == 3) {
            return new ItemLineViewHolder(layoutInflater.inflate(R.layout.item_bottom_menu_line, parent, false));
        } else if (typeView == 4) {
            // Container rows are built in code as a full-width frame whose height follows the view
            // placed in it when bound.
            FrameLayout wrapFrameLayout = new FrameLayout(parent.getContext());
            wrapFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ContainerViewHolder(wrapFrameLayout);
        } else if (typeView == 2) {
            return new ItemSwitcherViewHolder(layoutInflater.inflate(R.layout.item_bottom_menu_option_switcher, parent, false));
        } else {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.item_bottom_menu_option, parent, false));
        }
    }

    /**
     * Builds a fresh list on each call: one chosen switcher item per group in ascending group
     * order, followed by selectedItems in click order.
     */
    public List<Object> getItems() {
        List<Object> mergedItems = new ArrayList<>();

        List<Object> switcherItems = new ArrayList<>(optionsById.values());
        mergedItems.addAll(switcherItems);
        mergedItems.addAll(selectedItems);

        return mergedItems;
    }

    public List<Integer> getItemIds() {
        List<Integer> ids = new ArrayList<>();

        List<Object> mergedItems = getItems();
        // This is an unchecked cast, so every entry from getItems must be a ListItem or the loop
        // throws ClassCastException. The ids come out in the same order as getItems.
        for (ListItem item : (List<ListItem>) (List) mergedItems) {
            ids.add(item.getPosition());
        }

        return ids;
    }

    /**
     * Returns the adapter so construction and listener setup can be chained.
     */
    public CommonBottomMenuAdapter setListener(ItemSelectListener<TextItem> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = displayItems.get(position);
        Class<?> type = item.getClass();

        // Matching is by exact class, so a subclass of any of these item types falls through to
        // type 5.
        if (type.equals(CountedTextItem.class)) {
            return 1; // Used for Normal text
        } else if (type.equals(TaggedItem.class)) {
            return 2; // Used for Switcher item
        } else if (type.equals(SpacingItem.class)) {
            return 3;
        } else if (type.equals(ViewItem.class)) {
            return 4;
        } else {
            return 5;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_label)
        TextView tvLabel;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(CountedTextItem item) {
            tvLabel.setText(item.getText());
            // The count value is used as the drawable resource id for the icon.
            ivIcon.setImageResource(item.getCount());

            itemView.setOnClickListener(view -> onItemClicked(item, view));
        }

        private void onItemClicked(CountedTextItem item, View view) {
            // The item is added on every click, so repeated taps put the same item in the list
            // more than once. The listener is called after the list is updated.
            selectedItems.add(item);

            if (listener != null) {
                listener.onSelect(item.getPosition(), item);
            }
        }
    }


    class ItemSwitcherViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.layout_wrap_icon)
        View layoutWrapIcon;
        @BindView(R.id.tv_label)
        TextView tvLabel;
        @BindView(R.id.rd_option)
        RadioButton rdOption;

        public ItemSwitcherViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(TaggedItem item) {
            tvLabel.setText(item.getText());
            int iconRes = item.getCount();

            // A count of zero or less means there is no icon. Both the icon and its wrapper are
            // hidden.
            if (iconRes > 0) {
                ivIcon.setVisibility(View.VISIBLE);
                layoutWrapIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(iconRes);
            } else {
                layoutWrapIcon.setVisibility(View.GONE);
                ivIcon.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(view -> onOptionClicked(item, view));

            int groupType = item.getTag();
            // The checked state is decided in this order. First, is the item in selectedItems? If
            // not, does its group have a choice yet (if not, it is unchecked)? If so, it is
            // checked when its position equals that choice's position. For example, if group 7
            // holds the child at position 3, row 3 is checked and its siblings at 2 and 4 are not.
            if (selectedItems.contains(item)) {
                rdOption.setChecked(true);
            } else if (!optionsById.containsKey(groupType)) {
                rdOption.setChecked(false);
            } else {
                TaggedItem selectedItem = optionsById.get(groupType);
                if (selectedItem == null) {
                    rdOption.setChecked(false);
                } else if (selectedItem.getTag() == groupType) {
                    rdOption.setChecked(item.getPosition() == selectedItem.getPosition());
                }
            }
        }

        private void onOptionClicked(TaggedItem item, View view) {
            int groupType = item.getTag();
            // A positive tag works like a radio group: the click replaces the group's choice. A
            // tag of zero or below works like a checkbox and toggles the item in selectedItems.
            if (groupType > 0) {
                optionsById.put(groupType, item);
            } else if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

            // Rebinds every row, not just this one, so the sibling previously chosen in the same
            // group loses its check mark.
            notifyDataSetChanged();
        }
    }

    static class ItemLineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_line)
        View viewLine;

        public ItemLineViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindLine(SpacingItem item) {
            // The cast requires the line's parent in item_bottom_menu_line to be a RelativeLayout;
            // any other parent type throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
            int defaultMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_default_margin);

            // The left and right margins are always the shared dialog margin; only the top and
            // bottom margins come from the item.
            if (item.hasNoOffset()) {
                params.setMargins(defaultMargin, 0, defaultMargin, 0);
            } else {
                int start = item.getStartOffset();
                int end = item.getEndOffset();

                // Negative offsets are clamped to zero. For example, start -4 and end 6 give a top
                // margin of 0 and a bottom margin of 6.
                params.setMargins(defaultMargin, Math.max(start, 0), defaultMargin, Math.max(end, 0));
            }

            // The height is set in pixels, converted by the item using the row's context.
            params.height = item.toPixels(itemView.getContext());
        }
    }

    static class ContainerViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        public ContainerViewHolder(ViewGroup container) {
            super(container);
            this.container = container;
        }

        public void bindView(ViewItem item) {
            View wrapView = item.getView();
            if (item.isVisible()) {
                int paddingEnd = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_default_margin);
                container.setPadding(paddingEnd, 0, paddingEnd, 0);
            }

            // Clears any view left from a previous binding of this recycled container.
            container.removeAllViews();
            // A view can have only one parent, so the supplied view is first detached from
            // wherever it was last shown. Without this, addView would throw IllegalStateException.
            if (wrapView.getParent() != null) {
                ((ViewGroup) wrapView.getParent()).removeView(wrapView);
            }
            container.addView(wrapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
