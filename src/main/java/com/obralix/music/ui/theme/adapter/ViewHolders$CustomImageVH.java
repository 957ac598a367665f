/*
 * Row for a custom image theme, which has two states decided on each bind by whether the theme's
 * file exists. With the file, the row shows the image and an edit button, and a tap selects the
 * theme. Without it, only an add button works and the row tap is cleared. Add and edit call the
 * binder's bindItem and unbindItem with the bound position, and the check mark shows when the
 * theme's id matches the binder's selected image theme.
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

import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeBinder;

import app.util.SongUtils;

public class ViewHolders$CustomImageVH extends ThemeViewHolder {
    private final ThemeBinder listener;
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;
    @BindView(R.id.ivAddIcon)
    ImageView imgAdd;
    @BindView(R.id.ivEditIcon)
    ImageView imgEdit;
    private String imagePath = null;

    public ViewHolders$CustomImageVH(ViewGroup parent, ThemeBinder listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_custom_photo2, parent, false));
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    private void onAddClick(ImageTheme theme, int position, View view) {
        listener.bindItem(theme, position);
    }

    private void onEditClick(ImageTheme theme, int position, View view) {
        listener.unbindItem(theme, position);
    }

    private void onItemClick(ImageTheme theme, View view) {
        if (listener != null) {
            listener.onThemeSelected(theme);
        }
    }

    @Override
    void bind(Theme theme, int pos) {
        if (!(theme instanceof ImageTheme)) {
            return;
        }
        ImageTheme customImgTheme = (ImageTheme) theme;
        // Kept in a field because loadArt reads it, so bind has to run before loadArt is called.
        imagePath = customImgTheme.getCacheKey();
        Theme t = listener.getSelectedTheme();
        // A selected theme that is not an image yields null, so no custom row is marked.
        ImageTheme selectedTheme = (t instanceof ImageTheme) ? (ImageTheme) t : null;
        if (selectedTheme != null && customImgTheme.id == selectedTheme.id) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        if (SongUtils.hasCustomThemeFile(imagePath)) {
            loadArt();
            ivItemThemeArt.setVisibility(View.VISIBLE);
            imgAdd.setVisibility(View.GONE);
            imgEdit.setVisibility(View.VISIBLE);
            imgEdit.setOnClickListener(view -> onEditClick(customImgTheme, pos, view));
            itemView.setOnClickListener(v -> onItemClick(customImgTheme, v));
        } else {
            ivItemThemeArt.setVisibility(View.GONE);
            imgAdd.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.GONE);
            imgAdd.setOnClickListener(view -> onAddClick(customImgTheme, pos, view));
            // Holders are reused, so the row listener must be cleared here; otherwise a row
            // recycled from the ready state would still select its old theme.
            itemView.setOnClickListener(null);
        }
    }

    public void loadArt() {
        SongUtils.loadCoverWithFileDate(ivItemThemeArt.getContext(),
                SongUtils.getCustomThemeFilePath(imagePath), R.color.black, ivItemThemeArt);
    }
}
