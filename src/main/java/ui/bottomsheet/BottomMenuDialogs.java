package ui.bottomsheet;

import androidx.appcompat.app.d_2;

import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;

public class BottomMenuDialogs {

    /**
     * Returns whatever dialog CommonBottomMenuDialog.show produced.
     */
    public static CommonBottomMenuDialog show(d_2 activity, BottomMenuConfig config) {
        CommonBottomMenuDialog dialog = CommonBottomMenuDialog.show(activity, config);
        return dialog;
    }
}
