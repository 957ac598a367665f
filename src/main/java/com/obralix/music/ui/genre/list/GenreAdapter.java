/*
 * Adapts a list of Genre objects to a RecyclerView, inflating either the grid or the list album
 * item layout, and gives the genre names to IndexedAdapter. onBindViewHolder hands the position to
 * the ViewHolder, which fills the row through the static bindGenreItem and connects taps to the
 * GenreItemListener. bindGenreItem is static and takes the views as arguments, so it needs no
 * ViewHolder.
 */
package com.obralix.music.ui.genre.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import genres2.GenreItemListener;

import app.util.DebouncedClickListener;
import app.util.SongUtils;

import app.ui.adapter.IndexedAdapter;

public class GenreAdapter extends IndexedAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show up in getItemCount and
     * in binding.
     */
    private final List<Genre> genres;
    private final GenreItemListener listener;

    /**
     * Read when a holder is created and bound, so it must be set before the RecyclerView creates
     * holders if it is to change their layout.
     */
    private boolean gridMode = false;

    public GenreAdapter(Context context, List<Genre> genres, GenreItemListener listener) {
        this.context = context;
        this.genres = genres;
        this.listener = listener;
    }

    /**
     * Example: a genre with 0 or 1 tracks shows the count plus str_info_song_one, while 5 tracks
     * show "5 " plus str_info_song_multi. ivItemType may be null and is then skipped.
     */
    public static void bindGenreItem(Context context, Genre genre,
                                     TextView tvItemName, TextView tvItemInfo,
                                     ImageView ivItemArt, ImageView ivItemType) {
        if (ivItemType != null)
            ivItemType.setImageResource(R.drawable.ic_genre_item_identify);

        int songCount = genre.getNoOfTracks();
        String stringInfo = "" + songCount + " ";
        stringInfo += (songCount <= 1) ? context.getString(R.string.str_info_song_one) : context.getString(R.string.str_info_song_multi);

        // A cover saved under the genre id is used before the album art URI, and the default song
        // cover is the fallback in both cases.
        File genreCoverPath = new File(SongUtils.getGenreCoverPath(String.valueOf(genre.getId())));
        if (genreCoverPath.exists())
            SongUtils.loadCoverWithDefault(context, genreCoverPath.getPath(), R.drawable.ic_cover_song_default, ivItemArt);
        else
            SongUtils.loadImage(context, genre.getAlbumArtUri(), R.drawable.ic_cover_song_default, ivItemArt);

        tvItemName.setText(genre.getGenreName());
        tvItemInfo.setText(stringInfo);
    }

    @Override
    public List<String> getItemTitles() {
        List<String> list = new ArrayList<>();
        // Null entries are skipped, so this list can be shorter than getItemCount and its indexes
        // need not match adapter positions.
        for (Genre genre : genres) {
            if (genre != null)
                list.add(genre.getGenreName());
        }
        return list;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding happens in ViewHolder.setPosition.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder's layout is chosen from gridMode at the moment it is created.
        View v = LayoutInflater.from(context).inflate(gridMode ? R.layout.item_album_grid : R.layout.item_album_list, parent, false);
        return new ViewHolder(v);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemInfo;
        @BindView(R.id.iv_album_more)
        ImageButton ibItemMore;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            // Blanks the name and info text.
            tvItemName.setText("");
            tvItemInfo.setText("");
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Genre genre = genres.get(position);

            bindGenreItem(context, genre, tvItemName, tvItemInfo,
                    ivItemArt, ivItemType);

            // The divider is handled only in list mode and only when the layout has one; the
            // hideDivLine preference decides whether it shows.
            if (vDivLine != null && !gridMode) {
                if (PreferenceHelper.hideDivLine) vDivLine.setVisibility(View.GONE);
                else vDivLine.setVisibility(View.VISIBLE);
            }

            // The more button reports onGenreItemClick with the tapped view and the position,
            // while taps on the name or the whole row report onGenreMenuClick; each handler checks
            // the listener for null, so the adapter works without one.
            ibItemMore.setOnClickListener(view -> onMoreClicked(genre, position, view));

            tvItemName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onGenreMenuClick(genre);
                    }
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onGenreMenuClick(genre);
                    }
                }
            });
        }

        private void onMoreClicked(Genre genre, int position, View view) {
            if (listener != null) {
                listener.onGenreItemClick(view, genre, position);
            }
        }

    }
}
