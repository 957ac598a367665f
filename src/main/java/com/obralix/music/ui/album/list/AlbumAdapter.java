/*
 * Feeds albums into a list whose rows show a name, track-count info, cover art, an optional
 * divider and a more button. The adapter keeps the caller's list itself, so changes made through
 * replaceAlbums or by the owner both change what is shown. The grid and horizontal flags pick the
 * row layout when holders are created. Each holder fills its row in setPosition through the shared
 * static binder and routes clicks to the listener, while getItemTitles supplies index-bar labels
 * chosen by the saved sort.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

import app.ui.adapter.IndexedAdapter;

import app.album.AlbumActionListener;

public class AlbumAdapter extends IndexedAdapter {

    private final Context context;
    private final List<Album> albums;
    private final AlbumActionListener listener;

    private boolean gridMode = false;
    private boolean horizontalMode = false;

    public AlbumAdapter(Context context, List<Album> albums, AlbumActionListener listener) {
        this.context = context;
        // The reference is stored, not copied; replaceAlbums clears and refills this same
        // instance.
        this.albums = albums;
        this.listener = listener;
    }

    public static void bindAlbum(Context context, Album album, TextView tvName, TextView tvInfo, ImageView ivArt) {
        bindAlbumInfo(context, album, tvName, tvInfo, ivArt, false);
    }

    /**
     * A cover name saved in preferences for this album takes priority over the album's own art
     * URI, and both fall back to the default drawable. The info text is the track count plus the
     * singular label for 0 or 1 and the plural label otherwise, so 5 tracks gives "5 " plus the
     * plural string. List mode prefixes it with the album info and " - ".
     */
    public static void bindAlbumInfo(Context context, Album album, TextView tvName, TextView tvInfo, ImageView ivArt, boolean gridMode) {
        tvName.setText(String.valueOf(album.getAlbumName()));
        String coverName = PreferenceHelper.getAlbumCover(context, album.getAlbumName());
        if (coverName != null) {
            SongUtils.loadCoverWithDefault(context,
                    SongUtils.getAlbumCoverPath(coverName),
                    R.drawable.ic_cover_album_default,
                    ivArt);
        } else {
            SongUtils.loadImage(context,
                    album.getAlbumArtUri(),
                    R.drawable.ic_cover_album_default, ivArt);
        }
        int total = album.getNoOfTracks();
        String strInfo = total + " ";
        if (total <= 1) {
            strInfo += context.getString(R.string.str_info_song_one);
        } else {
            strInfo += context.getString(R.string.str_info_song_multi);
        }
        if (gridMode) {
            tvInfo.setText(strInfo);
        } else {
            tvInfo.setText(String.format("%s - %s", album.getAlbumInfo(), strInfo));
        }
    }

    @Override
    public List<String> getItemTitles() {
        List<String> result = new ArrayList<>();
        for (Album album : albums) {
            if (album != null) {
                // The sort preference is read again for each album; null entries are skipped, so
                // this list can be shorter than getItemCount.
                if (PreferenceHelper.getAlbumSort(context).equals(AlbumSort.ARTIST)) {
                    result.add(album.getArtistName());
                } else {
                    result.add(album.getAlbumName());
                }
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row content is set in the holder's setPosition override.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId = R.layout.item_album_list;
        if (gridMode) {
            layoutId = R.layout.item_album_grid;
        }
        // Horizontal is checked last, so it wins when both flags are set.
        if (horizontalMode) {
            layoutId = R.layout.item_album_list_hoz;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public void replaceAlbums(List<Album> data) {
        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Only affects rows created or bound after the call; the fragment reattaches the adapter to
     * apply it.
     */
    public void setGridEnabled(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setHorizontalEnabled(boolean horizontalMode) {
        this.horizontalMode = horizontalMode;
    }


    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemAlbumArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemAlbumName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemAlbumInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemAlbumMore;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void onMoreClicked(final Album p, int position, final View view) {
            if (listener != null) {
                listener.onAlbumItemAction(view, p, position);
            }
        }

        @Override
        protected void onBind() {
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
        }

        @Override
        public void setPosition(int position) {
            ViewHolder holder = this;
            // The position indexes the shared list directly, so it must be below getItemCount when
            // binding.
            Album p = albums.get(position);

            bindAlbumInfo(context, p, tvItemAlbumName, tvItemAlbumInfo, ivItemAlbumArt, gridMode);
            // The divider is only toggled in list mode, and only when the layout has one; the
            // global hideDivLine flag decides its visibility.
            if (!gridMode) {
                if (vDivLine != null) {
                    if (PreferenceHelper.hideDivLine) {
                        vDivLine.setVisibility(View.GONE);
                    } else {
                        vDivLine.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Listeners are replaced on every bind and capture this album, so a recycled row
            // reports the album it now shows. Both the row and the name open the album through
            // debounced listeners.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onAlbumClick(p);
                    }
                }
            });
            tvItemAlbumName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onAlbumClick(p);
                    }
                }
            });
            // The more button uses a plain lambda, passing the position captured at bind time.
            ibItemAlbumMore.setOnClickListener(view -> holder.onMoreClicked(p, position, view));
        }
    }
}
