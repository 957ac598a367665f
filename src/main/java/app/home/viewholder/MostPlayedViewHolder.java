/*
 * Home section holder for most-played songs. On a click it runs the base handling, then writes the
 * clicked song's play count into a counter text in the clicked view.
 */
package app.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.viewholder.BaseSectionViewHolder;

import java.util.List;

import app.home.PlaylistListener;

public class MostPlayedViewHolder extends BaseSectionViewHolder {

  public MostPlayedViewHolder(final View itemView, PlaylistListener compositeDisposable) {
    super(itemView, compositeDisposable);
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_home_most_play;
  }

  @Override
  public void onItemClick(View clickedView, List<Song> songs, Song song) {
    super.onItemClick(clickedView, songs, song);
    ((TextView) clickedView.findViewById(R.id.tv_number_of_play)).setText(String.valueOf(song.getPlayCount()));
  }
}
