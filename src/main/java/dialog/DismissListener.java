/*
 * Single-method callback that is handed a DialogInterface through onDismiss.
 */
package dialog;

import android.content.DialogInterface;

public interface DismissListener {
    void onDismiss(DialogInterface dialog);
}
