/*
 * AsyncTask that shows a dialog from createDialog while it runs, either at once or after
 * delayMillis on the main looper, and dismisses it when the task finishes or is cancelled. The
 * context and the dialog are held only through weak references, and the dismissed flag stops a
 * delayed show that fires after completion. Progress updates reach onDialogProgress only while a
 * dialog exists.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final int delayMillis;
    private WeakReference<Dialog> dialogRef;
    private WeakReference<Context> contextRef;

    /**
     * Set once the task ends; e.g. with a 500 ms delay and a task done in 200 ms, showDialog later
     * sees true and creates nothing.
     */
    private boolean dismissed;

    public DialogAsyncTask(Context context) {
        this(context, 0);
    }

    public DialogAsyncTask(Context context, int delayMillis) {
        this.delayMillis = delayMillis;
        this.contextRef = new WeakReference<>(context);
        this.dialogRef = new WeakReference<>(null);
    }

    protected abstract Dialog createDialog(Context context);

    /**
     * No-op by default; subclasses override it to reflect progress in the dialog.
     */
    protected void onDialogProgress(Dialog dialog, Progress... progress) {
    }

    protected Context getContext() {
        return contextRef.get();
    }

    protected Dialog getDialog() {
        return dialogRef.get();
    }

    private void showDialog() {
        Context context = getContext();

        // Also skips showing when the context has already been collected.
        if (dismissed || context == null) {
            return;
        }

        final Dialog dialog = createDialog(context);
        this.dialogRef = new WeakReference<>(dialog);

        // Failures inside show are swallowed, so the task goes on even if its dialog cannot
        // appear.
        try {
            dialog.show();
        } catch (Exception e) {
            //Exception may occurred
        }
    }

    private void dismissDialog() {
        dismissed = true;
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::showDialog, delayMillis);
        } else {
            showDialog();
        }
    }

    @Override
    protected void onProgressUpdate(Progress... progress) {
        super.onProgressUpdate(progress);

        Dialog dialog = getDialog();
        if (dialog != null) {
            onDialogProgress(dialog, progress);
        }
    }
}
