/*
 * Lists accent styles as circles tinted with each style's accent color, and highlights the row
 * whose accent matches the selected one. Each bind builds a separate theme from the style to read
 * its color. A tap stores that accent as selected and passes it to the listener.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;

import java.util.List;

import app.theme2.AccentStyle;

import app.util.SongUtils;

public class MStyleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Compared by accentId with each row's accent during binding, so it must be set before any row
     * is bound.
     */
    private AccentStyle selectedAccent;
    private Context context;
    private List<AccentStyle> accents;
    private OnAccentSelectListener listener;

    public MStyleAdapter(Context context, List<AccentStyle> accents, OnAccentSelectListener listener, AccentStyle selectedAccent) {
        this.context = context;
        this.accents = accents;
        this.listener = listener;
        this.selectedAccent = selectedAccent;
    }

    /**
     * Returns the last tapped accent, or the one given to the constructor if no row has been
     * tapped.
     */
    public AccentStyle getSelectedAccent() {
        return selectedAccent;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_accent_theme, parent, false);
        return new MStyleAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return accents.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.v_accent)
        View cirAccent;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        private void onAccentClicked(AccentStyle accent, View view) {
            // Only the field changes here, so rows already on screen keep their highlight until
            // they are bound again.
            selectedAccent = accent;
            listener.onAccentSelected(accent);
        }

        @Override
        protected void onBind() {
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            AccentStyle accent = accents.get(position);
            Drawable drawable = itemView.getBackground();
            // A new theme on each bind, so applying the style does not change the context's own
            // theme.
            Resources.Theme theme = context.getResources().newTheme();
            // The true flag lets the style's values replace any values already in the theme.
            theme.applyStyle(accent.styleResId, true);
            // SongUtils turns the accent attribute into a color resource id, which is then read as
            // a color.
            int color = ContextCompat.getColor(context, SongUtils.getThemeResourceId(theme, R.attr.home_accent_color));
            // Matching by accentId rather than by object means an equal accent from another list
            // still counts as selected.
            if (accent.accentId == selectedAccent.accentId) {
                // SRC_IN keeps the background's shape and paints it in the accent color for the
                // selected row; every other row gets a transparent tint instead.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } else {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN));
            }
            // The circle gets the same color in every row, selected or not.
            cirAccent.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            // Replaced on each bind, so a recycled row selects the accent it now shows.
            itemView.setOnClickListener(view -> {
                onAccentClicked(accent, view);
            });
        }
    }

    public interface OnAccentSelectListener {
        public void onAccentSelected(AccentStyle accent);
    }
}
