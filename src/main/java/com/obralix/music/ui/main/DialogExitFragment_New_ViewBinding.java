/*
 * Connects DialogExitFragment_New's annotated fields and checkbox handler to the views under a
 * given root, and undoes this on unbind. The constructor looks up each view by id and throws,
 * naming the field, if a required view is missing or has the wrong type. Checkbox change events
 * are forwarded to the fragment's onCheckedChanged. unbind clears the fields and the listener, and
 * it may run only once.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obralix.music.mp3.mp3player.R;

public class DialogExitFragment_New_ViewBinding implements Unbinder {
    private DialogExitFragment_New target;

    /**
     * Kept so that unbind can detach the change listener from the same checkbox.
     */
    private View checkBox;

    public DialogExitFragment_New_ViewBinding(DialogExitFragment_New target, View source) {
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
        DialogExitFragment_New target = this.target;
        // A second unbind throws instead of silently doing nothing, because target is nulled on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llAdsContainerExit = null;
        target.ivThankYou = null;

        ((CompoundButton) checkBox).setOnCheckedChangeListener(null);
        checkBox = null;
    }
}
