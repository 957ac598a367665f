/*
 * Opens the app's store pages and its share and email flows from any screen. Rating and the
 * more-apps page both try the market scheme first and fall back to the store website. loadMoreApps
 * fetches the more-apps link through the data manager and caches it in a static field, and later
 * calls reuse it. The feedback email carries the device info, and sharing sends the store link as
 * text.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.ApplicationModule;
import com.obralix.music.data.models.MoreApps;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class AppShareHelper {

    public static String supportEmail = "feedback@mail.example";
    public static String shareUrl = "http://play.google.com/store/apps/details?id=com.example.music.mp3.mp3player";
    /**
     * Empty until a fetch returns a link; while it is empty, openMoreApps uses the developer page
     * path instead.
     */
    private static String moreAppsUrl = "";

    /**
     * Runs on the main thread after a successful fetch; a null result keeps the previous value,
     * and the page opens either way.
     */
    private static void handleMoreAppsResult(Context context, MoreApps moreApps) {
        SongUtils.dismissProgressDialog();
        if (moreApps != null) {
            moreAppsUrl = moreApps.moreApps;
        }
        openMoreApps(context);
    }

    /**
     * A failed fetch still opens the page, using whatever link is cached or the developer page
     * fallback.
     */
    private static void handleMoreAppsError(Context context, Throwable err) {
        DebugLog.loge(err.getMessage());
        SongUtils.dismissProgressDialog();
        openMoreApps(context);
    }

    private static void openMoreApps(Context context) {
        String developerPageUrl = "developer?id=Example+Studio";
        // The chosen value is a path, not a full link; it is appended to both the market scheme
        // and the web prefix below.
        String url = moreAppsUrl.isEmpty() ? developerPageUrl : moreAppsUrl;
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            goToMarket.setData(Uri.parse("market://" + url));
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException e) {
            try {
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/" + url));
                context.startActivity(goToMarket);
            } catch (Exception ex) {
            }
        }
    }

    public static void loadMoreApps(Context context, io.reactivex.disposables.CompositeDisposable disposables) {
        // The network fetch is skipped once a link is cached or when the data manager is
        // unavailable, and the page opens at once.
        if (TextUtils.isEmpty(moreAppsUrl) && ApplicationModule.getInstance() != null && ApplicationModule.getInstance().getDataManager() != null) {
            SongUtils.showProgressDialog(context, context.getString(R.string.msg_please_wait));
            // Adding the subscription to the caller's disposables ties it to their lifetime. The
            // result is observed on the main thread so the dialog can be dismissed and the
            // activity started there.
            disposables.add(ApplicationModule.getInstance().getDataManager().getMoreApps()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(rx.AndroidSchedulers.mainThread())
                    .subscribe(moreApps -> handleMoreAppsResult(context, moreApps),
                            err -> handleMoreAppsError(context, err)));
        } else {
            openMoreApps(context);
        }
    }

    public static void openRateApp(Context context) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            goToMarket.setData(Uri.parse("market://details?id=com.example.music.mp3.mp3player"));
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException e) {
            try {
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.music.mp3.mp3player"));
                context.startActivity(goToMarket);
            } catch (Exception ex) {
            }
        }
    }

    public static void sendFeedbackEmail(AppCompatActivity activity) {
        // Sent as a multiple-send intent, but the mailto selector limits the chooser to apps that
        // handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.str_feedback_title));
        String infoDevices = UtilsLib.getInfoDevices(activity);
        // Two blank lines come first, leaving room for the user's message above the device info.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" +
                "" +
                "" +
                "" +
                "---- Device Info ----\n" +
                infoDevices);
        intent.setSelector(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_feedback_title)));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void shareApp(Context context) {
        if (context == null) return;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The text wildcard type lets any text-capable app appear in the chooser.
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.str_lbl_share_app)));
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e.getMessage());
        }
    }

}
