/*
 * Contract for the genre screen: display genres, switch grid layout, react to loaded banner ads,
 * report whether active.
 */
package genres2;

import app.base.LazyView;

import com.obralix.music.data.models.Genre;

import java.util.List;

public interface GenreView extends LazyView, GenreItemListener {

    void showGenres(List<Genre> data);
    void setGridViewEnabled(boolean isGridEnabled);
    void onNativeBannerAdsLoaded();
    boolean isActive();
}
