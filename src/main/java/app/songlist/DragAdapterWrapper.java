package app.songlist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that lets the rows of a list be dragged up and down. Drags start from
 * the adapter (its drag handle calls ItemTouchHelper.startDrag), not from a long press. Each step
 * of a drag goes to the adapter as onItemMove(holder, target) and, once the row has moved, as
 * onItemMoved(from, to).
 */
public class DragAdapterWrapper extends ItemTouchHelper.Callback {

    /**
     * Implemented by the adapters whose rows can be reordered. The adapters were written against
     * two spellings of the move calls; each spelling hands on to the other, so an adapter
     * overrides the one it uses.
     */
    public interface ItemMoveListener {

        void onItemDismiss(int position);

        /** A row is dragged over another: move it in the adapter's list. */
        default void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            onMove(viewHolder, target);
        }

        default void onMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        }

        /** A row has moved from one adapter position to another. */
        default void onItemMoved(int fromPosition, int toPosition) {
            onItemMove(fromPosition, toPosition);
        }

        default void onItemMove(int fromPosition, int toPosition) {
        }
    }

    private final ItemMoveListener listener;

    public DragAdapterWrapper(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder, target);
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos,
                        @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        listener.onItemMoved(fromPos, toPos);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
