package app.album;

import com.obralix.music.data.models.Album;

import base.BaseView;

import java.util.List;

/**
 * Album list screen; onMessageEvent in AlbumPresenter ignores every event while isActive returns
 * false.
 */
public interface AlbumView extends BaseView, AlbumActionListener {

    void showAlbums(List<Album> albums);

    void setGridMode(boolean isGrid);

    void onNativeBannerAdsLoaded();

    boolean isActive();
}
