package com.obralix.music.ui.editor;

import android.app.Dialog;

/**
 * Its only constructor is protected and passes no context to Dialog.
 */
public class GuideDialog extends Dialog {
    protected GuideDialog() {
        super(null);
    }
}
