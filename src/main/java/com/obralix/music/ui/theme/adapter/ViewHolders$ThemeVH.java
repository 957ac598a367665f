/*
 * Row used for both color sections. It draws a solid background when the top and bottom colors are
 * equal, and otherwise a gradient built from the two. The row is marked when its name matches the
 * binder's selected color theme, and a tap selects the theme.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import app.theme2.Theme;
import app.theme2.ThemeBinder;
import app.theme2.ColorTheme;

import app.util.SongUtils;

public class ViewHolders$ThemeVH extends ThemeViewHolder {
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;
    ThemeBinder listener;

    public ViewHolders$ThemeVH(ViewGroup parent, ThemeBinder listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme2, parent, false));
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    private void onItemClick(ColorTheme theme, View view) {
        if (listener != null) {
            listener.onThemeSelected(theme);
        }
    }

    @Override
    void bind(Theme theme, int pos) {
        ColorTheme colorTheme = (ColorTheme) theme;
        if (colorTheme == null) return;
        // When the colors are equal, setBackgroundResource is used, so topColor is taken as a
        // resource id rather than a packed color value.
        if (colorTheme.topColor == colorTheme.bottomColor) {
            ivItemThemeArt.setBackgroundResource(colorTheme.topColor);
        } else {
            ivItemThemeArt.setBackground(SongUtils.createGradientBackground(ivItemThemeArt.getContext(),
                    colorTheme.topColor, colorTheme.bottomColor));
        }
        Theme t = listener.getSelectedTheme();
        ColorTheme selectedTheme = (t instanceof ColorTheme) ? (ColorTheme) t : null;
        // Color rows are matched by name, while image rows are matched by id.
        if (selectedTheme != null && colorTheme.name.equals(selectedTheme.name)) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> onItemClick(colorTheme, v));
    }
}
