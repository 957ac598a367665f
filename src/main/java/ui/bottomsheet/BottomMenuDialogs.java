/*
 * Static entry point that shows a bottom menu for a config and returns the dialog
 * CommonBottomMenuDialog.show creates.
 */
package ui.bottomsheet;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;

public class BottomMenuDialogs {

    public static CommonBottomMenuDialog show(AppCompatActivity activity, BottomMenuConfig config) {
        CommonBottomMenuDialog dialog = CommonBottomMenuDialog.show(activity, config);
        return dialog;
    }
}
