/*
 * Row for a packaged image theme. It loads the theme's drawable resource into the art view through
 * Glide, shows a check mark when its id matches the binder's selected image theme, and selects the
 * theme on tap.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import com.obralix.music.mp3.mp3player.R;

import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeBinder;

public class ViewHolders$ImageResourceVH extends ThemeViewHolder {
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;
    private final ThemeBinder listener;

    public ViewHolders$ImageResourceVH(ViewGroup parent, ThemeBinder listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme2, parent, false));
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    private void onItemClick(ImageTheme theme, View view) {
        listener.onThemeSelected(theme);
    }

    @Override
    void bind(Theme theme, int pos) {
        // Anything that is not an image theme leaves the row as it was, including its previous
        // image and click listener.
        if (!(theme instanceof ImageTheme)) return;
        ImageTheme imgTheme = (ImageTheme) theme;
        // dontTransform skips Glide's transformations, so the view's own scaling applies.
        // dontAnimate drops the fade when a recycled row receives a new image.
        Glide.with(itemView.getContext())
                .load(imgTheme.getDrawableRes())
                .dontAnimate()
                .dontTransform()
                .into(ivItemThemeArt);
        Theme t = listener.getSelectedTheme();
        ImageTheme selectedTheme = (t instanceof ImageTheme) ? (ImageTheme) t : null;
        if (selectedTheme != null && imgTheme.id == selectedTheme.id) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> onItemClick(imgTheme, v));
    }
}
