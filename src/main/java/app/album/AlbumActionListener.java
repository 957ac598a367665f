/*
 * Callbacks for an album row: a plain tap, and an item action with its view and position.
 */
package app.album;

import android.view.View;

import com.obralix.music.data.models.Album;

public interface AlbumActionListener {
    void onAlbumClick(Album album);

    void onAlbumItemAction(View view, Album album, int position);
}
