/*
 * Home section holder for recently played songs. It supplies only its own layout id and passes
 * clicks unchanged to the base class, so all other behaviour comes from BaseSectionViewHolder.
 */
package app.home.viewholder;

import android.view.View;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.viewholder.BaseSectionViewHolder;

import java.util.List;

import app.home.PlaylistListener;

public class RecentPlayedViewHolder extends BaseSectionViewHolder {

  public RecentPlayedViewHolder(final View itemView, PlaylistListener compositeDisposable) {
    super(itemView, compositeDisposable);
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_home_recent_play;
  }

  @Override
  public void onItemClick(View clickedView, List<Song> songs, Song song) {
    super.onItemClick(clickedView, songs, song);
  }
}
