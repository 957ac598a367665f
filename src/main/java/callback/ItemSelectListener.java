package callback;

/**
 * A tap on one row of a list: its position and its item.
 */
public interface ItemSelectListener<T> {
    void onSelect(int position, T item);
}
