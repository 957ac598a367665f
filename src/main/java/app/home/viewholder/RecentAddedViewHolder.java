/*
 * Home section holder for recently added songs. Its preview and show-all options stay off until
 * markAdded is called. Both hooks read the same flag, so one call turns both on, and nothing turns
 * them off again.
 */
package app.home.viewholder;

import android.view.View;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.viewholder.BaseSectionViewHolder;

import java.util.List;

import app.home.PlaylistListener;

public class RecentAddedViewHolder extends BaseSectionViewHolder {

  private boolean added = false;
  public RecentAddedViewHolder(final View itemView, PlaylistListener compositeDisposable) {
    super(itemView, compositeDisposable);
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_home_recent_added;
  }

  @Override
  protected boolean isPreviewEnabled() {
    return added;
  }

  @Override
  protected boolean isShowAllSongs() {
    return added;
  }

  @Override
  public void onItemClick(View clickedView, List<Song> songs, Song song) {
    super.onItemClick(clickedView, songs, song);
  }

  /**
   * Changes the answer of later isPreviewEnabled and isShowAllSongs calls.
   */
  public void markAdded() {
    this.added = true;
  }
}
