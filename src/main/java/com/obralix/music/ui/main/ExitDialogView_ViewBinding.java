/*
 * Connects ExitDialogView's annotated fields and checkbox handler to the views under a given root.
 * The constructor throws, naming the field, if a required view is missing or has the wrong type,
 * and it routes checkbox changes to onCheckedChanged. unbind nulls the fields, detaches the
 * checkbox listener and forgets the target, so it can be called only once.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class ExitDialogView_ViewBinding implements Unbinder {
    private ExitDialogView target;

    /**
     * Kept so that unbind can remove the listener it attached.
     */
    private View checkBox;

    public ExitDialogView_ViewBinding(ExitDialogView target, View source) {
        this.target = target;

        target.llAdsContainerExit = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_exit, "field 'llAdsContainerExit'", ViewGroup.class);
        target.ivThankYou = Utils.findRequiredView(source, R.id.iv_thank_you, "field 'ivThankYou'");
        checkBox = Utils.findRequiredView(source, R.id.cb_never_show_again, "method 'onCheckedChanged'");
        ((CompoundButton) checkBox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(isChecked);
            }
        });
    }

    @Override
    public void unbind() {
        ExitDialogView target = this.target;
        // The target is nulled on the first unbind, so any repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llAdsContainerExit = null;
        target.ivThankYou = null;

        ((CompoundButton) checkBox).setOnCheckedChangeListener(null);
        checkBox = null;
    }
}
