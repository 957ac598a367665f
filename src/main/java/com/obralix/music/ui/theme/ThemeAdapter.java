/*
 * Fills a RecyclerView with colour-theme rows and reports taps to a ThemeBinder. Each row is
 * inflated from item_theme and bound to a ViewHolder. On bind, the holder paints the row art from
 * the theme's colours and shows the checkbox only for the theme that the binder reports as
 * selected. A tap passes that row's theme back to the binder.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import app.theme2.ColorTheme;
import app.theme2.ThemeBinder;

import app.util.SongUtils;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<ColorTheme> items;
    private ThemeBinder listener;

    public ThemeAdapter(Context context, List<ColorTheme> items, ThemeBinder rawThemeBinder) {
        this.context = context;
        this.items = items;
        this.listener = rawThemeBinder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All per-row work happens in the holder's setPosition override, not here.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
            rbSelected.setChecked(true);
        }

        /**
         * The tap is only forwarded while a listener is set.
         */
        private void onItemClick(ColorTheme theme, View view) {
            if (listener != null) {
                listener.onThemeSelected(theme);
            }
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);

            ColorTheme theme = items.get(position);
            // Equal top and bottom colours are applied as a plain background resource, while
            // differing ones get a gradient built by SongUtils.
            if (theme.topColor == theme.bottomColor) {
                ivItemThemeArt.setBackgroundResource(theme.topColor);
            } else {
                ivItemThemeArt.setBackground(SongUtils.createGradientBackground(context, theme.topColor, theme.bottomColor));
            }

            rbSelected.setChecked(true);
            // The selected theme comes back as an Object, so a value that is not a ColorTheme
            // counts as no selection.
            Object currentTheme = listener.getSelectedTheme();

            ColorTheme currentTheme2 = null;
            if (currentTheme instanceof ColorTheme) {
                currentTheme2 = (ColorTheme) currentTheme;
            }

            // Themes are matched by name, not by identity. Only the selected row shows the
            // checkbox, and every other row hides it with GONE.
            if (currentTheme2 != null && theme.name.equals(currentTheme2.name)) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            // The lambda captures this row's theme, so a rebound row replaces its listener with
            // one for the new theme.
            itemView.setOnClickListener((v) -> onItemClick(theme, v));
        }
    }
}
