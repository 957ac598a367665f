/*
 * Fills a fixed row of tab titles with no click handling, and always draws the first tab as
 * selected. The row count is the length of the title table, and each row's title is the table
 * entry at its position. Colors are passed in through the setters and read on every bind; any
 * color still at 0 leaves the layout's own color in place.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

/**
 * Shows the tab bar of the theme preview.
 */
public class PrevTabsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Seven titles give seven rows, in this order on screen.
     */
    private static int[] TAB_TITLES = {
        R.string.str_tab_song_title,
        R.string.str_tab_artist_title,
        R.string.str_tab_album_title,
        R.string.str_tab_playlist_title,
        R.string.str_book_tab_title,
        R.string.str_tab_folders_title,
        R.string.str_toolbar_settings
    };
    private Context context;
    /**
     * Zero means not set: setPosition skips any color still at 0, so a fully transparent color
     * cannot be applied through these fields.
     */
    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedLineColor;
    private int unselectedLineColor;

    public PrevTabsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tab_preview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return TAB_TITLES.length;
    }

    /**
     * None of the setters rebinds rows, so a new color only shows on rows bound after the call.
     */
    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
    }

    public void setUnselectedLineColor(int unselectedLineColor) {
        this.unselectedLineColor = unselectedLineColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.line_prev_tab_unselect)
        View lineUnselect;
        @BindView(R.id.line_prev_tab_select)
        View lineSelect;
        @BindView(R.id.tv_prev_tab_name)
        TextView tvTabName;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void onBind() {
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            tvTabName.setText(TAB_TITLES[position]);
            // Only position 0 is styled as selected, whatever colors are set.
            if (position == 0) {
                lineSelect.setVisibility(View.VISIBLE);
                lineUnselect.setVisibility(View.GONE);
                if (selectedTextColor != 0) {
                    tvTabName.setTextColor(selectedTextColor);
                }
            } else {
                lineSelect.setVisibility(View.GONE);
                lineUnselect.setVisibility(View.VISIBLE);
                // At position 2, for example, the album title shows with the unselected line and,
                // if one is set, the unselected text color.
                if (unselectedTextColor != 0) {
                    tvTabName.setTextColor(unselectedTextColor);
                }
            }
            // Both line colors go to every row, since each row has both lines and only their
            // visibility differs.
            if (selectedLineColor != 0) {
                lineSelect.setBackgroundColor(selectedLineColor);
            }
            if (unselectedLineColor != 0) {
                lineUnselect.setBackgroundColor(unselectedLineColor);
            }
        }
    }
}
