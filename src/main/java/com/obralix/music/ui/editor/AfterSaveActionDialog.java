package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.obralix.music.mp3.mp3player.R;

/**
 * Shown after a ringtone is saved: make it the default ringtone or close. The reply message
 * carries the clicked button's id in arg1.
 */
public class AfterSaveActionDialog extends Dialog {
    private final Message response;

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        this.response = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_save_action);
        setTitle(R.string.saved);
        findViewById(R.id.button_make_default).setOnClickListener(this::closeAndSendResult);
        findViewById(R.id.button_do_nothing).setOnClickListener(this::closeAndSendResult);
    }

    private void closeAndSendResult(View clickedButton) {
        response.arg1 = clickedButton.getId();
        response.sendToTarget();
        dismiss();
    }
}
