/*
 * Callbacks for the home screen's playback button row: play, previous, next and favorite.
 */
package app.home;

public interface HomeActionListener {

    void onPlayClick();

    void onPreviousClick();

    void onNextClick();

    void onFavoriteClick();

}
