/*
 * Static move hook, given a listener and from/to positions; the adapter's onItemMoved calls it.
 */
package app.songlist;

public final class SongMoveHelper {
    public static void onSongMoved(app.songlist.DragAdapterWrapper.ItemMoveListener moveListener,
                                   int fromPosition, int toPosition) {
    }
}
