/*
 * Screen contract the presenter drives: artist list, grid toggle, banner refresh and an activity
 * check.
 */
package artist;

import app.base.LazyView;

import com.obralix.music.data.models.Artist;

import java.util.List;

public interface ArtistView extends LazyView, ArtistItemListener {
  void showArtists(List<Artist> artists);
  void refreshBannerAds();
  boolean isViewActive();
  void setGridView(boolean isGrid);
}
