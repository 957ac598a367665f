// Stand-in for the vendor's utility library com.utility, written from its callers in this app.
package com.utility;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.Collection;
import java.util.Locale;

/**
 * Small helpers for lists, text, sizes, toasts, the soft keyboard, services and the network.
 */
public class UtilsLib {

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Drops the diacritics, so that "Thiết lập" matches "thiet lap" in searches and sorts. The
     * Vietnamese đ has no decomposition and is mapped by hand.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd')
                .replace('Đ', 'D');
    }

    public static int convertDPtoPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, int messageRes) {
        showToast(context, messageRes, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int messageRes, int duration) {
        Toast.makeText(context, messageRes, duration).show();
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the keyboard for the focused view of the activity, or hides it from the activity's
     * window.
     */
    public static void showOrHideKeyboard(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (show) {
            showKeyboard(activity, view);
        } else {
            hideKeyboard(activity, view);
        }
    }

    /**
     * Shows the message as the field's error.
     */
    public static void showErrorNullOrEmpty(EditText editText, String message) {
        editText.setError(message);
    }

    public static boolean isUrlFormat(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Animates the view's height from its current height to the given one.
     */
    public static void startResizeHeightViewAnimation(final View view, int duration, int targetHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }

    /**
     * Whether a service of this class is running in this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The device and app facts that a feedback mail carries, one a line.
     */
    public static String getInfoDevices(Context context) {
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.loge(e);
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App version: " + versionName + " (" + versionCode + ")\n"
                + "Language: " + Locale.getDefault().toString();
    }
}
