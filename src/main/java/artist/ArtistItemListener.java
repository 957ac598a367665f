/*
 * Callbacks for a tapped artist and for its "more" control at a list position.
 */
package artist;

import android.view.View;

import com.obralix.music.data.models.Artist;

public interface ArtistItemListener {
  void onArtistClicked(Artist artist);

  void onArtistMoreClick(View view, Artist artist, int indexPosition);
}
