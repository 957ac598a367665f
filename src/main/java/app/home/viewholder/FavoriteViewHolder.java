/*
 * Home section holder for favorites that shows its songs in a horizontal grid. It overrides the
 * layout id and layout manager hooks of BaseSectionViewHolder. Before each song update it replaces
 * the grid, then hands the playlist to the base class for binding.
 */
package app.home.viewholder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.viewholder.BaseSectionViewHolder;

import java.util.List;

import app.home.PlaylistListener;

public class FavoriteViewHolder extends BaseSectionViewHolder {

  public FavoriteViewHolder(final View itemView, PlaylistListener compositeDisposable) {
    super(itemView, compositeDisposable);
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_home_favorite;
  }

  @Override
  public void onItemClick(View clickedView, List<Song> songs, Song song) {
    super.onItemClick(clickedView, songs, song);
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // Starts with two rows; updateSongs swaps in a new grid on every update.
    return createGridLayoutManager(2);
  }

  private GridLayoutManager createGridLayoutManager(int spanCount) {
    return new GridLayoutManager(getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);
  }

  @Override
  public void updateSongs(Playlist item) {
    // In a horizontal grid the span count is the number of rows: a 1-track playlist gets one row
    // rather than a half-empty second row, and 0 tracks also gets one row.
    if (item.getNoOfTracks() < 2) {
      setRecyclerLayoutManager(createGridLayoutManager(1));
    } else {
      setRecyclerLayoutManager(createGridLayoutManager(2));
    }
    super.updateSongs(item);
  }
}
