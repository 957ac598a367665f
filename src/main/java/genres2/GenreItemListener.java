/*
 * Receives clicks on a genre item and on its menu.
 */
package genres2;

import android.view.View;

import com.obralix.music.data.models.Genre;

public interface GenreItemListener {
    void onGenreItemClick(View view, Genre item, int position);
    void onGenreMenuClick(Genre item);
}
