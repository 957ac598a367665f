package ranking;

/**
 * A shortcut candidate with its rank: the plays of its songs added up. Folders are also marked
 * selected once a song of the library lies in them.
 */
public class RankedItem<T> {

    private final T item;
    private long rank;
    private boolean selected;

    public RankedItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public long getRank() {
        return rank;
    }

    public void addPlayCount(long playCount) {
        rank += playCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
