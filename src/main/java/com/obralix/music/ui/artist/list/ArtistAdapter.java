/*
 * Supplies artist rows to a RecyclerView that can show either a list or a grid item layout, and
 * exposes the artist names for an alphabetical index bar. onCreateViewHolder inflates the layout
 * that gridMode selects at that moment. onBindViewHolder only passes the position to the holder,
 * whose setPosition fills the views through the static bindArtist and attaches click handlers that
 * forward to the listener. The artists list is kept by reference, so the owner changes it in place
 * and then notifies the adapter.
 */
package com.obralix.music.ui.artist.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.base.BaseViewHolder;
import app.ui.adapter.IndexedAdapter;
import app.util.DebouncedClickListener;
import app.util.SongUtils;

import artist.ArtistItemListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends IndexedAdapter {
    private final Context context;
    private final List<Artist> artists;
    private final ArtistItemListener listener;
    private boolean gridMode = false;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistItemListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
    }

    /**
     * Fills the name, cover, optional type icon and a summary line of album and track counts. It
     * is static and takes its views as arguments, so any row with the same set of views can use
     * it. For the cover, a path stored in preferences under the artist's name wins; otherwise the
     * artist's album art URI is loaded. Both paths fall back to the default artist drawable.
     */
    public static void bindArtist(Context context, Artist artist, TextView tvName, TextView tvInfo,
                                  ImageView ivArt, ImageView ivType) {
        tvName.setText(artist.getArtistName());

        String artistCoverPath = PreferenceHelper.getArtistCover(context, artist.getArtistName());
        if (artistCoverPath != null) {
            SongUtils.loadCoverWithDefault(context,
                    SongUtils.getArtistCoverPath(artistCoverPath),
                    R.drawable.ic_cover_artist_default,
                    ivArt);
        } else {
            SongUtils.loadImage(context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivArt);
        }

        if (ivType != null) {
            ivType.setImageResource(R.drawable.ic_artist_item_identify);
        }

        // Counts of zero or one both take the singular string. For example, 1 album and 12 tracks
        // gives "1 " + the one-album text + ", 12 " + the many-songs text.
        String infoText = "";
        int noOfAlbums = artist.getNoOfAlbums();
        infoText += noOfAlbums + " ";
        if (noOfAlbums <= 1) {
            infoText += context.getString(R.string.str_info_album_one);
        } else {
            infoText += context.getString(R.string.str_info_album_multi);
        }

        int noOfTracks = artist.getNoOfTracks();
        infoText += ", " + noOfTracks + " ";
        if (noOfTracks <= 1) {
            infoText += context.getString(R.string.str_info_song_one);
        } else {
            infoText += context.getString(R.string.str_info_song_multi);
        }
        tvInfo.setText(infoText);
    }

    /**
     * Null entries are skipped, so this list can be shorter than getItemCount, and its indices
     * then no longer match adapter positions.
     */
    @Override
    public List<String> getItemTitles() {
        List<String> result = new ArrayList<>();
        for (Artist item : artists) {
            if (item != null) {
                result.add(item.getArtistName());
            }
        }
        return result;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding work happens in the holder's setPosition override; this method only forwards
        // the position.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen when the holder is created, so a change made with setGridMode
        // reaches only holders inflated afterwards. attachToRoot is false because RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(context).inflate(gridMode ? R.layout.item_album_grid : R.layout.item_album_list, parent, false);
        return new ViewHolder(itemView);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * A non-static inner class, so each holder reads the adapter's current context, artists,
     * gridMode and listener.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemArtistName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemArtistMore;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding. The returned Unbinder is
            // not kept.
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClicked(Artist artist, int position, View view) {
            if (listener != null) {
                listener.onArtistMoreClick(view, artist, position);
            }
        }

        @Override
        protected void onBind() {
            // Blanks both texts; setPosition fills them again through bindArtist.
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Throws IndexOutOfBoundsException if the shared list shrank and the adapter was not
            // notified first.
            final Artist artist = artists.get(position);
            bindArtist(context, artist, tvItemArtistName, tvItemArtistInfo, ivItemArtistArt, ivItemType);
            // The divider is toggled only in list mode. In grid mode, or when the layout has no
            // divider, its visibility is left untouched.
            if (vDivLine != null) {
                if (!gridMode) {
                    if (PreferenceHelper.hideDivLine) {
                        vDivLine.setVisibility(View.GONE);
                    } else
                        vDivLine.setVisibility(View.VISIBLE);
                }
            }
            // The listeners are replaced on every bind, so the captured artist and position always
            // belong to the row's current data and never to a recycled one.
            ibItemArtistMore.setOnClickListener(view -> onMoreClicked(artist, position, view));
            // Both the name and the whole row open the artist. The more button instead goes to
            // onArtistMoreClick.
            tvItemArtistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onArtistClicked(artist);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onArtistClicked(artist);
                    }
                }
            });
        }
    }
}
