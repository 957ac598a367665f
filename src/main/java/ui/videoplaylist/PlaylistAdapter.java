/*
 * Keeps its own list of playlists, replaced as a whole by setPlaylists, and binds each row from it
 * by position. Both setters redraw every row. Each holder gets its click listeners once, when it
 * is created. The listeners look up the row's adapter position at click time and pass the playlist
 * found there to the callback, which may be unset.
 */
package ui.videoplaylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.VideoPlaylist;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.BaseViewHolder;
import app.util.DebouncedClickListener;

/**
 * Rows of video playlists: name and video count. A tap on a row goes to onPlaylistClick,
 * a tap on its more button to onPlaylistMore; setHideMore(true) hides the more buttons.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
    /**
     * Elements are copied in by setPlaylists, so later changes to the caller's list do not show
     * until it is called again.
     */
    private final List<VideoPlaylist> playlists = new ArrayList<>();
    private PlaylistCallback callback;
    private boolean hideMore;

    public void setCallback(PlaylistCallback callback) {
        this.callback = callback;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
        // Every row is rebound so that rows already on screen pick up the new visibility.
        notifyDataSetChanged();
    }

    public void setPlaylists(List<VideoPlaylist> list) {
        // Clearing first makes this a replacement, not an append.
        playlists.clear();
        playlists.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_playlist_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class ViewHolder extends BaseViewHolder {
        final TextView titleView;
        final TextView countView;
        final View moreButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_video_playlist_name);
            countView = itemView.findViewById(R.id.tv_video_playlist_info);
            moreButton = itemView.findViewById(R.id.iv_video_playlist_more);
            // Because the listener is created once per holder and reads the position at click
            // time, a recycled holder reports the playlist it currently shows. The range check
            // drops taps while the row has no adapter position (-1) or points past a list that has
            // since shrunk.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = getAdapterPosition();
                    if (callback != null && position >= 0 && position < playlists.size()) {
                        callback.onPlaylistClick(playlists.get(position));
                    }
                }
            });
            // Same guards as the row tap, leading to onPlaylistMore.
            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = getAdapterPosition();
                    if (callback != null && position >= 0 && position < playlists.size()) {
                        callback.onPlaylistMore(playlists.get(position));
                    }
                }
            });
        }

        @Override
        protected void onBind() {
            VideoPlaylist playlist = playlists.get(getBoundPosition());
            titleView.setText(playlist.getDisplayName());
            // A null count is shown as 0.
            int count = playlist.getVideoCount() != null ? playlist.getVideoCount() : 0;
            // Only counts above 1 take the plural string: 3 gives "3 videos", while 1 and 0 both
            // use the singular string, as in "0 video".
            countView.setText(String.format(Locale.getDefault(), "%d %s", count,
                    countView.getContext().getString(count > 1 ? R.string.videos : R.string.video)));
            // Set on every bind because a recycled holder may still carry the visibility from an
            // earlier setting.
            moreButton.setVisibility(hideMore ? View.GONE : View.VISIBLE);
        }
    }

    public interface PlaylistCallback {
        void onPlaylistMore(VideoPlaylist playList);

        void onPlaylistClick(VideoPlaylist playList);
    }
}
