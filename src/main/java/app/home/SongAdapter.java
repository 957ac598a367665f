/*
 * Shows a list of songs whose item layout and content both come from an ItemListener.
 * onCreateViewHolder inflates the listener's layout id, and each bind calls the listener's
 * onItemClick with the row view, the queue and that row's song, so the listener does all the
 * rendering. setSongList replaces both lists with copies and refreshes the list.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private List<Song> songs;
    private ArrayList<Song> queue;
    private SongAdapter.ItemListener itemListener;

    @NonNull
    @Override
    public SongAdapter.SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener must be set before the first row is created, since the layout id is taken
        // from it here.
        final int layoutId = itemListener != null ? itemListener.getLayoutId() : -1;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SongAdapter.SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SongAdapter.SongViewHolder holder, int position) {
        // The same queue goes to every row, while the song is picked by position.
        holder.bindSong(queue, songs.get(position));
    }

    public void setSongList(List<Song> queue, List<Song> songs) {
        this.songs = new ArrayList<>(songs);
        this.queue = new ArrayList<>(queue);
        notifyDataSetChanged();
    }

    public SongAdapter setItemListener(SongAdapter.ItemListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    @Override
    public int getItemCount() {
        // Zero until setSongList is first called, so the list shows nothing before data arrives.
        return songs == null ? 0 : songs.size();
    }

    public interface ItemListener {

        @LayoutRes
        int getLayoutId();

        void onItemClick(View itemView, List<Song> queue, Song song);

    }

    public class SongViewHolder extends RecyclerView.ViewHolder {


        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindSong(List<Song> queue, Song song) {
            if (itemListener != null) {
                itemListener.onItemClick(itemView, queue, song);
            }
        }
    }
}
