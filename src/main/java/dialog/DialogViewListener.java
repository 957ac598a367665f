/*
 * Callback that receives a dialog's view together with the dialog itself.
 */
package dialog;

import android.app.Dialog;
import android.view.View;

public interface DialogViewListener {
    void onDialogView(View view, Dialog dialog);
}
