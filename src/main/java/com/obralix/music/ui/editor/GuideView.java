/*
 * A frame holding the editor guide layout and a check box that flips the stored "guide hidden"
 * preference on each tap. The constructor inflates and binds the views, so hideCheckButton can be
 * called right after construction.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.mp3.mp3player.R;

import prefs.GuidePrefs;

public class GuideView extends FrameLayout {

    @BindView(R.id.check_show)
    CheckBox mCheckButton;

    private View innerView;

    private Context context;

    public GuideView(Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Must come before ButterKnife.bind, which looks up children by id under this view.
        innerView = layoutInflater.inflate(R.layout.dialog_guide_editor_, this);
        this.context = context;
        ButterKnife.bind(this);

        this.context = context;

    }

    /**
     * Passing false leaves the box in its current state; it never re-shows a box hidden earlier.
     */
    public void hideCheckButton(boolean hidden) {
        if(hidden) {
            mCheckButton.setVisibility(GONE);
        }
    }

    @OnClick(R.id.check_show)
    public void onCheck(View v) {
        // Flips the stored flag: hidden becomes false, and not hidden becomes true.
        if(GuidePrefs.isGuideHidden(context)) {
            GuidePrefs.setGuideHidden(context, false);
        } else {
            GuidePrefs.setGuideHidden(context, true);
        }

        // The box is set from the stored value, overriding the CheckBox's own toggle on click, so
        // it always matches the preference.
        mCheckButton.setChecked(GuidePrefs.isGuideHidden(context));
    }
}
