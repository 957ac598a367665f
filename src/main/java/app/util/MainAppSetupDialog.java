package app.util;

import android.app.Activity;
import android.content.Context;

import app.ApplicationModule;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * One-time app setup after the first finished scan: lyrics stored before version 94 carry no song
 * id and are dropped, under a "please wait" dialog. The flag is set only when the setup succeeds,
 * so a failed run is tried again after the next scan.
 */
public class MainAppSetupDialog {

    public static void showAppSetupDialog(Context context) {
        MaterialDialog dialog = null;
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                dialog = new MaterialDialog.Builder(context)
                        .content(R.string.str_lbl_please_wait)
                        .cancelable(false)
                        .progress(true, 0)
                        .show();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        final MaterialDialog shownDialog = dialog;
        Context appContext = context.getApplicationContext();
        Completable.fromAction(() -> ApplicationModule.getInstance().getGreenDaoHelper().deleteLyricLessVersion94())
                .subscribeOn(Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    PreferenceHelper.markLyricsMigrated(appContext);
                    dismiss(shownDialog);
                }, error -> {
                    DebugLog.loge(error);
                    dismiss(shownDialog);
                });
    }

    private static void dismiss(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
