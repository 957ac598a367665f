/*
 * A settings row that inflates item_setting_view into itself and shows an icon, a title, an
 * optional subtitle and an optional switch, all configured from XML attributes. When the switch is
 * enabled, it is made non-clickable and a click anywhere on the row toggles it instead. Without
 * the switch, a row click does nothing. setChecked and setOnCheckChangeListener act only when the
 * switch was enabled in XML.
 */
package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.obralix.music.mp3.mp3player.R;

import adsconfig.StyleableAttrs;

public class ItemSettingView extends FrameLayout implements View.OnClickListener {
    private Drawable iconDrawable;
    /**
     * When null at build time, the subtitle view is hidden.
     */
    private String subTitle = null;
    private String title = null;
    private boolean hasSwitch = false;

    AppCompatTextView subTitleView;
    AppCompatTextView titleView;
    SwitchCompat switchBar;
    ImageView imageView;

    /**
     * This is the only constructor, so creating the view in code needs an AttributeSet argument,
     * which may be null.
     */
    public ItemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }



    /**
     * Indexes 0 to 3 must follow the order of R.styleable.ItemSettingView: 0 switch, 1 icon,
     * 2 subtitle, 3 title. With null attrs, the layout is still inflated using the defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingView);
            hasSwitch = a.getBoolean(0, false);
            iconDrawable = a.getDrawable(1);
            title = a.getString(3);
            subTitle = a.getString(2);
            a.recycle();
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_setting_view,this);
        // bindViews must run after the attributes are read, because it applies them to the views.
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        imageView =  rootView.findViewById(R.id.image_view);
        switchBar =  rootView.findViewById(R.id.switch_bar);
        titleView = rootView.findViewById(butterknife.R.id.title);
        subTitleView = rootView.findViewById(R.id.sub_title);

        // The switch ignores its own taps, so it toggles only through the row's onClick.
        if (hasSwitch) {
            switchBar.setClickable(false);
        } else {
            switchBar.setVisibility(GONE);
        }
        imageView.setImageDrawable(iconDrawable);
        titleView.setText(title);
        if(subTitle != null) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        }else {
            subTitleView.setVisibility(GONE);
        }
        // The row is its own click listener; setting another listener replaces this one and stops
        // the toggling.
        setOnClickListener(this);
    }

    public boolean isChecked(){
        return switchBar.isChecked();
    }

    public void toggleSwitch(){
        switchBar.toggle();
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    @Override
    public void onClick(View v) {
        if(hasSwitch) {
            toggleSwitch();
        }
    }

    /**
     * Ignored when the row was built without a switch.
     */
    public void setChecked(boolean b) {
        if(hasSwitch){
            switchBar.setChecked(b);
        }
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener onCheckChangeListener) {
        if(hasSwitch) {
            switchBar.setOnCheckedChangeListener(onCheckChangeListener);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }

    /**
     * Unlike bindViews, this leaves visibility alone, so a row built without a subtitle keeps it
     * hidden after this call.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        subTitleView.setText(subTitle);
    }
}
