/*
 * Describes one dialog action as a text colour, a title string resource, an icon resource and a
 * DialogViewListener callback. The factory methods differ only in how they pick the colour: create
 * takes a caller-supplied value, createAccent reads the theme accent, and createSecondary uses the
 * secondary text colour. Every factory sets iconRes to -1, so only the public constructor can give
 * an item an icon.
 */
package dialog;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obralix.music.BaseApplication;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import java.io.Serializable;

import app.util.SongUtils;

public class DialogItem implements Serializable {
    private final int color;
    private final int title;
    private final int iconRes;
    private final DialogViewListener listener;

    public DialogItem(int color, int title, int iconRes, DialogViewListener listener) {
        this.color = color;
        this.title = title;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    private static DialogItem buildAccent(Context context, int title, DialogViewListener listener) {
        // The primary text colour is the fallback. If looking up the accent attribute or its
        // colour throws, the error is logged and this colour is kept.
        int color = ContextCompat.getColor(context, R.color.color_text_primary);
        try {
            int accentColor = SongUtils.getContextThemeResId(context, R.attr.home_accent_color);
            color = ContextCompat.getColor(context, accentColor);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return DialogItem.create(color, title, listener);
    }

    public static DialogItem create(int color, int title, DialogViewListener listener) {
        return new DialogItem(color, title, -1, listener);
    }

    public static DialogItem createAccent(Context context, int title, DialogViewListener listener) {
        return buildAccent(context, title, listener);
    }

    public static DialogItem createSecondary(int title, DialogViewListener listener) {
        // The colour is read through BaseApplication.appContext, so this factory needs no Context
        // argument, unlike createAccent.
        int secondaryColor = ContextCompat.getColor(BaseApplication.appContext, R.color.color_text_secondary);
        return new DialogItem(secondaryColor, title, -1, listener);
    }

    public int getColor() {
        return color;
    }

    public DialogViewListener getListener() {
        return listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return title;
    }
}
