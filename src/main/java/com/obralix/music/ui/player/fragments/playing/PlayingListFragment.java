/*
 * Shows the player's queue in a list and keeps it scrolled near the current song. The fragment
 * owns one song list shared by reference with its adapter. refreshSongs refills that list from the
 * playing queue, while EventBus messages refill it from the player's song list. While its view
 * exists, the fragment is registered as a song-change listener on PlayerActivity and with
 * EventBus, and most callbacks just rerun refreshSongs. A layout listener on the list scrolls back
 * to the current song when the list's height changes by 51 to 199 pixels.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.data.models.Song;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listener.OnSongsChangedListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingListFragment extends BaseFragment implements OnSongsChangedListener {
  @BindView(R.id.rv_playing_songs)
  RecyclerView rvPlayingSongs;

  private Context context;
  private Unbinder unbinder;
  /**
   * Shared with the adapter and refilled in place, never replaced, so the adapter sees every
   * update.
   */
  private List<Song> songs = new ArrayList<>();
  private PlayingAdapter adapter;

  public static PlayingListFragment newInstance() {
    Bundle args = new Bundle();

    PlayingListFragment fragment = new PlayingListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The adapter is created on the first call only. Later calls reuse it; a new list view gets it
   * with a new layout manager. rvPlayingSongs must already be bound.
   */
  private void refreshSongs() {
    songs.clear();
    songs.addAll(MusicPlayer.getPlayingQueue());
    if (adapter == null) {
      adapter = new PlayingAdapter(context, songs);
    }
    else {
      adapter.notifyDataSetChanged();
    }
    if (rvPlayingSongs.getAdapter() != adapter) {
      rvPlayingSongs.setLayoutManager(new LinearLayoutManager(context));
      rvPlayingSongs.setAdapter(adapter);
    }

    // The cast holds because the list gets a LinearLayoutManager whenever this adapter is attached
    // to it.
    LinearLayoutManager llManager = ((LinearLayoutManager) rvPlayingSongs.getLayoutManager());
    int currentSong = MusicPlayer.getPosition();

    // Scroll the list to the current song when it sits at the edge of the visible range
    if (MusicPlayer.getRepeatMode() == 0 && currentSong > 0 &&
      (llManager.findLastVisibleItemPosition() < currentSong + 1 || llManager.findFirstVisibleItemPosition() > currentSong - 1)) {
      // Example: current song 10 with items 3 to 9 visible. The last visible item, 9, is below 11,
      // so the list jumps to put item 10 at the top. With items 5 to 12 visible, neither test
      // holds and the list stays put. Position 0 never triggers a scroll.
      llManager.scrollToPositionWithOffset(currentSong, 0);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_playing_songs, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Paired with the unregister in onDestroyView, so events arrive only while the view exists.
    EventBus.getDefault().register(this);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = getContext();
  }

  @Override
  public void onServiceConnected() {
    refreshSongs();
  }

  @Override
  public void onServiceDisconnected() {

  }

  @Override
  public void onQueueChanged() {
    refreshSongs();
  }

  @Override
  public void onMediaStoreChanged() {
    refreshSongs();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this, rvPlayingSongs is null, which is why onMessageEvent checks it before scrolling.
    unbinder.unbind();
    ((PlayerActivity) context).removeOnSongsChangedListener(this);
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    // Refills the shown list from MusicPlayer's song list. The scroll is skipped once the view is
    // released or the position is 0.
    songs.clear();
    // This uses the player's song list, unlike refreshSongs, which uses the playing queue. The
    // adapter already exists here because onViewCreated ran refreshSongs.
    songs.addAll(MusicPlayer.getSongList());
    adapter.notifyDataSetChanged();
    if (rvPlayingSongs != null && MusicPlayer.getPosition() > 0) {
      ((LinearLayoutManager) rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getPosition(), 0);
    }
  }

  @Override
  public void onPlayingMetaChanged() {
    refreshSongs();
  }

  @Override
  public void onPlayStateChanged() {
    refreshSongs();
  }

  @Override
  public void onRepeatModeChanged() {
    refreshSongs();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((PlayerActivity) context).addOnSongsChangedListener(this);
    // The first fill happens here, which creates the adapter and attaches it with its layout
    // manager.
    refreshSongs();
    rvPlayingSongs.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                 int oldBottom) {
        // Example: the bottom moves from 1200 to 1100, a difference of 100, so the list scrolls
        // back to the current song. A change of 40 or 300 pixels leaves the scroll alone.
        if (Math.abs(oldBottom - bottom) > 50 && Math.abs(oldBottom - bottom) < 200 && MusicPlayer.getPosition() > 0) {
          ((LinearLayoutManager) rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getPosition(), 0);
        }
      }
    });
  }

  @Override
  public void onShuffleModeChanged() {
    refreshSongs();
  }
}
