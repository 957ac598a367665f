package app.playlist;

/**
 * Empty default implementation of an optional PlaylistSelectionView callback.
 */
public final class PlaylistDialogHelper {

    /**
     * Does nothing with its argument, so a null view is accepted.
     */
    public static void showPlaylistDialog(PlaylistSelectionView playlistSelectionView) {
    }
}
