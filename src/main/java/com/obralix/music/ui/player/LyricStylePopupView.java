/*
 * Builds the lyric-style dialog content from a layout and drives it from saved preferences. The
 * constructor inflates and binds the layout, and it adopts the context as the change listener when
 * the context implements the interface. setupPreview loads the saved size and colour, wires the
 * swatches and maps the size bar to a range starting at lyricsTextSizeSmall. showStyleDialog wraps
 * this view in a common dialog whose confirm action runs saveStyle.
 */
package com.obralix.music.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

/**
 * Content view of the lyric style dialog: a preview text, two rows of colour swatches and a size
 * bar. The chosen colour and size are reported to styleChangeListener and saved when the dialog
 * is confirmed; cancel discards them.
 */
public class LyricStylePopupView extends FrameLayout {
    @BindView(R.id.ll_colors_1)
    LinearLayout llColor1;
    @BindView(R.id.ll_colors_2)
    LinearLayout llColor2;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.sb_progress)
    SeekBar mSeekBar;

    /**
     * Packed ARGB colours, matched by index to the first four swatches of each row.
     */
    private final int[] colorsRow1 = new int[]{-1, -1735646, -6397000, -5104869};
    private final int[] colorsRow2 = new int[]{-11711155, -15365061, -14979918, -5262821};

    /**
     * Lyric size in sp, kept between lyricsTextSizeSmall and lyricsTextSizeLarge by the size bar.
     */
    private int textSize;
    private int selectedColor;
    private StyleChangeListener styleChangeListener = null;
    private final Context context;

    public LyricStylePopupView(Context context) {
        super(context);
        this.context = context;
        if (context instanceof StyleChangeListener) {
            // setAfterStyleChange can replace this listener later.
            styleChangeListener = (StyleChangeListener) context;
        }
        // The layout is inflated with this view as its root, so it is already attached when the
        // fields are bound.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_dialog_lyrics_style, this));
        setupPreview();
    }

    private void setupPreview() {
        textSize = PreferenceHelper.getLyricsTextSize(context);
        tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        selectedColor = PreferenceHelper.getLyricsTextColor(context);
        tvPreview.setTextColor(selectedColor);

        // The swatches are wired only when both rows have at least four children, because the loop
        // reads indexes 0 to 3 and casts each child to CardView.
        if (llColor1.getChildCount() > 3 && llColor2.getChildCount() > 3) {
            // 4 colors per row
            for (int i = 0; i < 4; i++) {
                CardView cv1 = (CardView) llColor1.getChildAt(i);
                CardView cv2 = (CardView) llColor2.getChildAt(i);
                if (cv1 != null) {
                    // color for row 1
                    int color1 = colorsRow1[i];
                    cv1.setCardBackgroundColor(color1);
                    cv1.setOnClickListener((v) -> onColor1Selected(color1, v));
                }

                if (cv2 != null) {
                    // color row 2
                    int color2 = colorsRow2[i];
                    cv2.setCardBackgroundColor(color2);
                    cv2.setOnClickListener((v) -> onColor2Selected(color2, v));
                }
            }
        }

        // The bar runs from 0 to the size span; with a small size of 12, a large size of 24 and a
        // saved size of 16, the max is 12 and the progress is 4.
        mSeekBar.setMax(PreferenceHelper.lyricsTextSizeLarge - PreferenceHelper.lyricsTextSizeSmall);
        mSeekBar.setProgress(textSize - PreferenceHelper.lyricsTextSizeSmall);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the size, which becomes the small size plus the progress.
                if (fromUser) {
                    LyricStylePopupView.this.textSize = (PreferenceHelper.lyricsTextSizeSmall + progress);
                    tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, LyricStylePopupView.this.textSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Empty implement
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Empty implement
            }
        });
    }

    private void onColor1Selected(int color, View v) {
        setPreviewColor(color);
    }

    private void onColor2Selected(int color, View v) {
        setPreviewColor(color);
    }

    /**
     * Confirm saves and then dismisses; cancel only dismisses, leaving the preferences and the
     * listener untouched.
     */
    private void onConfirmClicked(View v, Dialog dialog) {
        saveStyle();
        dialog.dismiss();
    }

    private void onCancelClicked(View v, Dialog dialog) {
        dialog.dismiss();
    }

    private void setPreviewColor(int color) {
        selectedColor = color;
        tvPreview.setTextColor(color);
    }

    private void saveStyle() {
        // The listener hears the new style before it is written to preferences.
        if (styleChangeListener != null)
            styleChangeListener.onStyleChanged(selectedColor, textSize);

        PreferenceHelper.setLyricsTextColor(context, selectedColor);
        PreferenceHelper.setLyricsTextSize(context, textSize);
    }

    public void showStyleDialog(BaseActivity activity) {
        // With no activity the dialog is not shown.
        if (activity == null) return;

        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes(R.string.str_lyric_txt_style)
                .customView(this)
                .actions(
                        DialogItem.createAccent(activity, R.string.confirm, this::onConfirmClicked),
                        DialogItem.createSecondary(R.string.cancel, this::onCancelClicked));

        DialogUtils.newCommonDialog (activity, builder.build());
    }

    public void setAfterStyleChange(StyleChangeListener styleChangeListener) {
        this.styleChangeListener = styleChangeListener;
    }


    public interface StyleChangeListener {
        void onStyleChanged(int color, int textSize);
    }
}
