/*
 * Lists image themes as rows that show each theme's picture, mark the theme the listener reports
 * as selected, and report taps back to that listener. Binding goes through the holder's
 * setPosition, which reads the theme at that index, loads its drawable with Glide, and decides
 * whether the checkbox shows.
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

import com.bumptech.glide.Glide;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.List;

import app.theme2.ThemeBinder;
import app.theme2.ImageTheme;

public class ImageThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<ImageTheme> themes;
    /**
     * Both the source of the current selection and the receiver of taps.
     */
    private ThemeBinder listener;

    public ImageThemeAdapter(Context context, List<ImageTheme> themes, ThemeBinder listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All per-row work happens in the holder's setPosition.
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * With a null listener, a tap does nothing.
         */
        private void onItemClicked(ImageTheme theme, View view) {
            if (listener != null) {
                listener.onThemeSelected(theme);
            }
        }

        @Override
        protected void onBind() {
            // Keeps the box ticked; setPosition decides whether it shows.
            rbSelected.setChecked(true);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            // Position must lie within themes, or get throws.
            ImageTheme theme = themes.get(position);
            Glide.with(context).load(theme.getDrawableRes()).centerCrop().crossFade().into(ivItemThemeArt);
            // The box stays ticked in every row, so only its visibility marks the selection.
            rbSelected.setChecked(true);
            Object o = listener.getSelectedTheme();
            // A selection that is null or not an ImageTheme counts as none, so no row shows the
            // box.
            ImageTheme currentTheme = o instanceof ImageTheme ? (ImageTheme) o : null;
            // Matched by id: with selected id 3, the row for id 3 shows the box and a row for id 5
            // hides it.
            if (currentTheme != null && theme.id == currentTheme.id) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            // Set again on each bind, so a recycled row reports its current theme and not the one
            // it showed before.
            itemView.setOnClickListener(view -> {
                onItemClicked(theme, view);
            });
        }
    }
}
