package com.obralix.music.ui.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3player.R;

import adsconfig.StyleableAttrs;
import app.util.TintUtils;

/**
 * Inflates an icon-and-label layout into this frame and colors both views with one of two colors
 * read from XML attributes. setChecked switches between the colors only when the state changes.
 * The attributes are read in the constructor, but the drawable and text are applied in
 * onFinishInflate, which also forces the first unchecked look.
 */
public class CustomCheckedView extends FrameLayout {
    private String text;
    private Drawable drawable;
    private ImageView imageView;
    private TextView textView;
    /**
     * Starts true so that onFinishInflate's setChecked(false) gets past the equality check and
     * really applies the unchecked color; starting false would leave both views untinted.
     */
    private boolean checked = true;
    private final int uncheckedColor;
    private final int checkedColor;

    public CustomCheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckedView);

        // Attribute indices: 0 checked color, 1 drawable, 2 text, 3 unchecked color
        text = a.getString(2);
        drawable = a.getDrawable(1);
        // When the attributes are unset, the unchecked color falls back to white and the checked
        // color to a fixed ARGB constant.
        uncheckedColor = a.getColor(3, Color.WHITE);
        checkedColor = a.getColor(0, 0xFFE58422);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout as a child, so the lookups below
        // search inside this frame.
        View layout = layoutInflater.inflate(R.layout.custom_check_button, this);

        imageView = layout.findViewById(R.id.image_view);
        textView = layout.findViewById(R.id.text_view);

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    public void setChecked(boolean checked) {
        // Calling again with the current state skips the tint and text color work.
        if (this.checked == checked)
            return;
        this.checked = checked;
        if (checked) {
            TintUtils.setTintColor(imageView, checkedColor);
            textView.setTextColor(checkedColor);
        } else {
            TintUtils.setTintColor(imageView, uncheckedColor);
            textView.setTextColor(uncheckedColor);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView.setImageDrawable(drawable);
        textView.setText(text);
        setChecked(false);
    }
}
