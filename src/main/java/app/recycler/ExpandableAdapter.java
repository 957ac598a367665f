/*
 * Turns a flat list into collapsible groups for a RecyclerView: a row of type 1000 or 1002 starts
 * a group, and its children run up to the next such row. setItems must run first and shows only
 * the group rows. Expand and collapse then insert or remove a group's children in visibleItems and
 * headerPositions together, and record the open state in expandedStates. Group holders call toggle
 * on click and animate their arrow.
 */
package app.recycler;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableAdapter<T extends ExpandableAdapter.ListItem> extends RecyclerView.Adapter<ExpandableAdapter.BaseViewHolder> {

    protected Context context;
    protected List<T> items = new ArrayList<>(); //List đầy đủ không thay đổi
    protected List<T> visibleItems = new ArrayList<>(); //List hiển thị có thể thay đổi
    /**
     * When this is 1, expanding a group through toggle also collapses every other open group of
     * type 1000; other values allow several groups to stay open.
     */
    private int expandMode;
    /**
     * Runs parallel to visibleItems: entry i is the index in items of visible row i, and expand
     * and collapse resolve groups through it.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    /**
     * Keyed by a group's index in items, so the state survives shifts in visible positions; a
     * present key means the group is expanded.
     */
    private SparseIntArray expandedStates = new SparseIntArray();
    private float arrowRotation = 90;

    public ExpandableAdapter(Context context) {
        this.context = context;
    }

    protected View inflate2(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).type;
    }

    protected boolean isExpanded(int groupPos) {
        // groupPos is a visible position, so it is turned into an items index before the lookup; a
        // missing key returns -1.
        int mappedPosition = headerPositions.get(groupPos);
        return expandedStates.get(mappedPosition, -1) >= 0;
    }

    public void setArrowRotation(float arrowRotation) {
        this.arrowRotation = arrowRotation;
    }

    public void expandArrow(View view) {
        view.animate().setDuration(150).rotation(arrowRotation);
    }

    public void collapseArrow(View view) {
        view.animate().setDuration(150).rotation(0);
    }


    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        List<T> headerItems = new ArrayList<>();
        expandedStates.clear();
        headerPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            // types 1000 and 1002 are group items
            if (items.get(i).type == 1000
                    || items.get(i).type == 1002) {
                headerPositions.add(i);
                headerItems.add(items.get(i));
            }
        }
        // Only group rows are shown at first, and all groups start collapsed because
        // expandedStates was cleared.
        this.visibleItems = headerItems;
        notifyDataSetChanged();
    }

    public void setExpandMode(int expandMode) {
        this.expandMode = expandMode;
    }

    /**
     * Thay đổi trạng thái mở rộng
     *
     * @param groupPos Vị trí group cần
     * @param isAnimatble nếu true, thông báo thay đổi cho chính item group
     */
    public boolean toggle(int groupPos, boolean isAnimatble) {
        if (isExpanded(groupPos)) {
            collapse(groupPos, isAnimatble);
            return false;
        } else {
            expand(groupPos, isAnimatble);
            if (expandMode == 1) { //Đóng ngay các mục khác
                collapseOthers(groupPos);
            }
            return true;
        }
    }


    /**
     * Đóng các group đang mở rộng khác ngoài groupPos.
     */
    public void collapseOthers(int groupPos) {
        // Walks from the end so that collapsing a later group does not shift the positions of
        // earlier ones still to be checked.
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            if (i != groupPos && getItemViewType(i) == 1000 && isExpanded(i)) {
                collapse(i, true);
            }
        }
    }

    public void collapse(int groupPos, boolean isAnimatble) {
        // Expects the group to be expanded, so the rows just after groupPos are exactly its
        // children; each child is removed from that same index until the next group row in items.
        int groupIndex = headerPositions.get(groupPos);
        int startingIndex = groupIndex + 1;
        int collapsedCount = 0;
        for (int i = startingIndex; i < items.size(); i++) {
            if (items.get(i).type == 1000 ||
                    items.get(i).type == 1002) {
                break;
            }
            collapsedCount++;
            visibleItems.remove(groupPos + 1);
            headerPositions.remove(groupPos + 1);
        }
        notifyItemRangeRemoved(groupPos + 1, collapsedCount);
        // The group's own entry sits before the removed range, so it still gives the group's items
        // index.
        int mappedPosition = headerPositions.get(groupPos);
        expandedStates.delete(mappedPosition);
        if (isAnimatble) notifyItemChanged(groupPos);
    }

    public void expand(int groupPos, boolean isAnimatble) {
        int itemViewType;
        int groupIndex = headerPositions.get(groupPos);
        int startingIndex = groupIndex + 1;
        int expandCount = 0;
        // Example: items [G, a, b, H] are shown as [G, H] with headerPositions [0, 3]; expand(0)
        // inserts a and b at 1 and 2, which gives headerPositions [0, 1, 2, 3] and notifies two
        // rows inserted from position 1.
        for (int i = groupPos, index = startingIndex; index < items.size(); index++) {
            itemViewType = items.get(index).type;
            if (itemViewType == 1000 ||
                    itemViewType == 1002) {
                break;
            }
            expandCount++;
            i++;
            visibleItems.add(i, items.get(index));
            headerPositions.add(i, index);
        }
        notifyItemRangeInserted(groupPos + 1, expandCount);
        int mappedPosition = headerPositions.get(groupPos);
        expandedStates.put(mappedPosition, 1);
        if (isAnimatble) notifyItemChanged(groupPos);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ListItem {
        public int type;

        public ListItem(int type) {
            this.type = type;
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base class for a {@link RecyclerView.ViewHolder} that will be used by a
     * {@link ExpandableAdapter} for the 'group' level views.
     */
    public class GroupViewHolder extends BaseViewHolder {

        ImageView arrow;

        public GroupViewHolder(View nameTextView, ImageView arrow) {
            super(nameTextView);
            this.arrow = arrow;
            // Clicking the item view toggles the group
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onArrowClicked();
                }
            });

        }

        public void updateArrow(int groupPosition) {
            // Sets the rotation without animation, for binding a recycled holder to its group's
            // current state.
            arrow.setRotation(isExpanded(groupPosition) ? arrowRotation : 0);
        }

        protected void onArrowClicked() {
            // The holder's adapter position is its visible position, which is what toggle expects
            // as groupPos.
            if (toggle(getAdapterPosition(), false)) {
                expandArrow(arrow);
            }else {
                collapseArrow(arrow);
            }
        }
    }
}
