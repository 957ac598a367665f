/*
 * Album-screen contract with lazy-view and album-callback hooks, plus display, grid, ad and
 * activity checks the presenter uses.
 */
package app.album;

import com.obralix.music.data.models.Album;

import app.base.LazyView;

import java.util.List;

public interface AlbumView extends LazyView, AlbumActionListener {

    void showAlbums(List<Album> albums);

    void setGridMode(boolean isGrid);

    void onNativeBannerAdsLoaded();

    boolean isActive();
}
