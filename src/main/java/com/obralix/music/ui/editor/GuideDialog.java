package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;

import prefs.GuidePrefs;

/**
 * Its only constructor is protected and passes no context to Dialog.
 */
public class GuideDialog extends Dialog {
    protected GuideDialog() {
        super(null);
    }

    /**
     * Shows the editor's guide. Opened from the menu it has no "don't show again" box; opened by
     * itself it counts one more automatic showing.
     */
    public GuideDialog(Context context, boolean fromMenu) {
        super(context);
        GuideView guideView = new GuideView(context);
        guideView.hideCheckButton(fromMenu);
        setContentView(guideView);
        if (!fromMenu) {
            GuidePrefs.increaseShowCount(context);
        }
    }
}
