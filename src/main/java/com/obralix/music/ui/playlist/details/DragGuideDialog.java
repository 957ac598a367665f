/*
 * Shows a dialog with no title bar and a transparent window background, whose guide image plays a
 * frame animation from construction until dismissal. Tapping the cancel text dismisses it through
 * the same path that stops the animation.
 */
package com.obralix.music.ui.playlist.details;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.mp3.mp3player.R;

public class DragGuideDialog extends Dialog {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.img_guide_drag)
    ImageView imgGuideDrag;

    private Context context;

    AnimationDrawable animation;


    public DragGuideDialog(Context context) {
        super(context);

        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_drag_tips);
        ButterKnife.bind(this);
        this.context = context;
        // The animation is set as the image's background, so getBackground returns it for the cast
        // and start.
        imgGuideDrag.setBackgroundResource(R.drawable._drag_tip_animate);
        animation = (AnimationDrawable) imgGuideDrag.getBackground();
        animation.start();
    }

    @Override
    public void dismiss() {
        // The cancel tap and any other caller both pass through here. The null check lets a second
        // dismiss skip the already-cleared animation.
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        super.dismiss();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel(View view) {
        dismiss();
    }
}
