/*
 * Contract that AudioBookPresenter drives: isAlive gates event handling, showAudioBooks receives
 * loaded data, and ad events are forwarded.
 */
package app.audiobook;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;

import app.base.LazyView;

import app.songlist.SongItemListener;

import java.util.List;

public interface AudioBookView extends LazyView, SongItemListener {

    boolean isAlive();

    void showAudioBooks(List<Song> songs, List<AudioBook> audioBooks);

    void onNativeBannerAdsLoaded();

    /**
     * Empty by default, so implementers need not override it.
     */
    default void onCheckVisibleHolders() {
    }
}
