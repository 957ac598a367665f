/*
 * Shows a small, title-less dialog with a transparent window background, built from the audiobook
 * guide layout. Its cancel text view closes the dialog when tapped.
 */
package com.obralix.music.ui.audiobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.mp3.mp3player.R;

public class AudioBookGuideDialog extends Dialog {
    private Context context;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    public AudioBookGuideDialog(Context context) {
        super(context);
        // The title feature has to be requested before content is set. ButterKnife binding then
        // runs after setContentView, so the cancel view exists when it is looked up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_guide_audiobook_);
        ButterKnife.bind(this);
        this.context = context;
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel(View view){
        this.dismiss();
    }
}
