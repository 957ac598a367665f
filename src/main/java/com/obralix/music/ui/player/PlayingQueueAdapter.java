/*
 * Shows the songs of the playing queue and keeps them in step with the music service. The adapter
 * and the service share index positions: each row's position is compared with the service's
 * current queue index to colour its title, and a drag moves the song both in the adapter's list
 * and in the service's queue. The list passed to the constructor is kept and changed in place.
 * Taps on a row and on its more button go to the listener with the row's position at tap time.
 * Dragging only starts once an ItemTouchHelper has been set.
 */
package com.obralix.music.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import java.util.List;

import app.base.BaseViewHolder;
import app.songlist.DragAdapterWrapper;
import app.songlist.SongItemListener;
import app.util.SongUtils;

/**
 * Rows of the playing queue. A row's drag handle reorders the queue in the service; the more
 * button opens the queue menu (remove from queue ...) through the listener.
 */
public class PlayingQueueAdapter extends RecyclerView.Adapter<BaseViewHolder> implements DragAdapterWrapper.ItemMoveListener {
    private final Context context;
    private final List<Song> songs;
    private final SongItemListener listener;
    /**
     * Stays null until setItemTouchHelper is called; until then, touching a drag handle starts
     * nothing.
     */
    private ItemTouchHelper itemTouchHelper;

    public PlayingQueueAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * The list given to the constructor is refilled in place, so its owner sees the same songs.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void replaceSongs(List<Song> newSongs) {
        // When the caller passes back the same list, clearing it first would leave it empty before
        // addAll runs, so the copy is skipped and only a redraw is requested.
        if (newSongs != songs) {
            songs.clear();
            songs.addAll(newSongs);
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playing_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A negative position means a holder no longer in the adapter; moving a row onto itself
        // needs no work.
        if (from < 0 || to < 0 || from == to) {
            return;
        }
        // Remove-then-insert shifts the rows in between. For [A, B, C, D] with from 0 and to 2,
        // removing A leaves [B, C, D] and inserting at 2 gives [B, C, A, D].
        songs.add(to, songs.remove(from));
        notifyItemMoved(from, to);
        // The service gets the same from and to indices, so its queue order matches this list
        // after the move.
        MusicPlayer.moveSong(from, to);
    }

    public class ViewHolder extends BaseViewHolder {
        final TextView tvTitle;
        final TextView tvArtist;
        final ImageView ivDrag;
        final ImageView ibMore;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_song_title);
            tvArtist = itemView.findViewById(R.id.tv_item_song_artist);
            ivDrag = itemView.findViewById(R.id.iv_item_drag);
            ibMore = itemView.findViewById(R.id.ib_item_song_more);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onBind() {
            // The song is read once at bind time and captured by the click lambdas below.
            final int position = getBoundPosition();
            final Song song = songs.get(position);
            tvTitle.setText(song.getTitle());
            // The artist line is the formatted duration, two spaces, then the artist name.
            tvArtist.setText(SongUtils.formatDuration(song.getDuration()) + "  " + song.getArtistName());
            // The playing row is the one at the service's queue index.
            tvTitle.setTextColor(ContextCompat.getColor(context, position == MusicPlayer.getCurrentQueueIndex()
                    ? R.color.queue_playing : R.color.queue_text));
            itemView.setOnClickListener(v -> {
                // getAdapterPosition is read at click time, so after drags the listener gets the
                // row's current position rather than the bound one.
                if (listener != null) listener.onSongClick(song, getAdapterPosition());
            });
            ibMore.setOnClickListener(v -> {
                if (listener != null) listener.onSongMoreClick(v, song, getAdapterPosition());
            });
            ivDrag.setOnTouchListener((v, event) -> {
                // A drag starts as soon as the handle is pressed, without a long press. Returning
                // false leaves the touch event to the view's other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                    itemTouchHelper.startDrag(this);
                }
                return false;
            });
        }
    }
}
