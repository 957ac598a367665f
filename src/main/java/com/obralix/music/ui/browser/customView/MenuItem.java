/*
 * A menu row that inflates an icon, a name and an optional checkbox into itself and sets them from
 * XML attributes. The two-argument constructor delegates with a zero default style. init runs from
 * the constructor and fills the view fields that every setter dereferences. Afterwards, code can
 * change the icon, name, text colour, checkbox visibility and checked image.
 */
package com.obralix.music.ui.browser.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.obralix.music.mp3.mp3player.R;

import adsconfig.StyleableAttrs;

public class MenuItem extends FrameLayout {

    private TextView nameView;
    private AppCompatImageView iconView;
    private AppCompatImageView checkboxView;
    private Context context;

    public MenuItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // With a null context nothing is inflated and the view fields stay null.
        if (context == null)
            return;

        this.context = context;
        // Inflated with attachToRoot false and then added explicitly, so the row layout becomes
        // this FrameLayout's child.
        View view = LayoutInflater.from(context).inflate(R.layout.item_browser_menu, this, false);
        iconView = view.findViewById(R.id.iv_menu_icon);
        nameView = view.findViewById(R.id.tv_menu_name);
        checkboxView = view.findViewById(R.id.iv_checkbox);
        addView(view);

        // Three attributes are read from the StyleableAttrs.MenuItem set: a checkbox flag
        // defaulting to false, an icon defaulting to R.drawable.empty, and a name that is null
        // when not given.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, StyleableAttrs.MenuItem);
        if (styleAttrs != null)
        {
            boolean showCheckbox = styleAttrs.getBoolean(24, false);
            int iconRes = styleAttrs.getResourceId(20, R.drawable.empty);
            String menuName = styleAttrs.getString(21);

            setShowCheckbox(showCheckbox);
            setMenuIcon(iconRes);
            setMenuName(menuName);

            // Recycled only after every value has been read, because a TypedArray must not be used
            // after recycle().
            styleAttrs.recycle();
        }
    }

    /**
     * Swaps only the image; whether the checkbox is visible is set separately by setShowCheckbox.
     */
    public void setCheckboxState(boolean isCheck)
    {
        if (isCheck)
            checkboxView.setImageResource(R.drawable.ic_check_actived);
        else
            checkboxView.setImageResource(R.drawable.ic_check_outline);
    }

    public void setMenuIcon(@DrawableRes int resId)
    {
        iconView.setImageResource(resId);
    }

    public void setMenuName(@StringRes int resId)
    {
        // Resolves the string through the context saved in init.
        nameView.setText(context.getString(resId));
    }

    public void setMenuName(String name)
    {
        nameView.setText(name);
    }

    public void setShowCheckbox(boolean isShowCheckbox)
    {
        checkboxView.setVisibility(isShowCheckbox ? VISIBLE : GONE);
    }

    public void setTextColor(int textColor) {
        nameView.setTextColor(textColor);
    }
}
