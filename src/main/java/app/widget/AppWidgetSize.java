package app.widget;

import android.text.TextUtils;

import com.obralix.music.app_widgets.AppWidget_size_2x1;
import com.obralix.music.app_widgets.AppWidget_size_3x1;
import com.obralix.music.app_widgets.AppWidget_size_4x1_Card;
import com.obralix.music.app_widgets.AppWidget_size_4x1_Classic;
import com.obralix.music.app_widgets.AppWidget_size_4x2;
import com.obralix.music.app_widgets.AppWidget_size_4x5;
import com.obralix.music.app_widgets.AppWidget_size_5x1;
import com.obralix.music.app_widgets.AppWidget_size_5x2;
import com.obralix.music.app_widgets.AppWidget_size_5x5;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue2;
import com.obralix.music.mp3.mp3player.R;

/**
 * Each constant ties a display name, a preview image and the widget provider class.
 */
public enum AppWidgetSize {

    APP_WIDGET_SIZE_2x1(
            R.string.str_app_widget_size_2x1,
            R.drawable._widget_preview_2x1,
            AppWidget_size_2x1.class),

    APP_WIDGET_SIZE_3x1(
            R.string.str_app_widget_size_3x1,
            R.drawable._widget_preview_3x1,
            AppWidget_size_3x1.class),

    APP_WIDGET_SIZE_4x1_CARD(
            R.string.str_app_widget_size_4x1__card,
            R.drawable._widget_preview_card_4x1,
            AppWidget_size_4x1_Card.class),

    APP_WIDGET_SIZE_4x1_CLASSIC(
            R.string.str_app_widget_size_4x1__classic,
            R.drawable._widget_preview_classic_4x1,
            AppWidget_size_4x1_Classic.class),

    APP_WIDGET_SIZE_4x2(
            R.string.str_app_widget_size_4x2,
            R.drawable._widget_preview_4x2,
            AppWidget_size_4x2.class),

    APP_WIDGET_SIZE_4x5(
            R.string.str_app_widget_size_4x5,
            R.drawable._widget_preview_4x5,
            AppWidget_size_4x5.class),

    APP_WIDGET_SIZE_5x1(
            R.string.str_app_widget_size_5x1,
            R.drawable._widget_preview_5x1,
            AppWidget_size_5x1.class),

    APP_WIDGET_SIZE_5x2(
            R.string.str_app_widget_size_5x2,
            R.drawable._widget_preview_5x2,
            AppWidget_size_5x2.class),

    APP_WIDGET_SIZE_5x5(
            R.string.str_app_widget_size_5x5,
            R.drawable._widget_preview_5x5,
            AppWidget_size_5x5.class),

    APP_WIDGET_QUEUE_1(
            R.string.str_app_widget_queue_1_name,
            R.drawable._widget_preview_queue_1,
            AppWidgetQueue1.class),

    APP_WIDGET_QUEUE_2(
            R.string.str_app_widget_queue_2_name,
            R.drawable._widget_preview_queue_2,
            AppWidgetQueue2.class);

    /**
     * Set only in the constructor.
     */
    private int stringResId;
    private int drawableResId;
    private Class<?> widgetClass;

    AppWidgetSize(int stringResId, int drawableResId, Class<?> widgetClass) {
        this.stringResId = stringResId;
        this.drawableResId = drawableResId;
        this.widgetClass = widgetClass;
    }

    /**
     * Keys must match exactly and do not all mirror the constant names, for example
     * "app_widget_small_4x2" and "app_widget_5x1_classic"; a changed key string falls through to
     * the default.
     */
    public static AppWidgetSize fromKey(String key) {
        if (TextUtils.equals(key, "app_widget_2x1")) {
            return APP_WIDGET_SIZE_2x1;
        } else if (TextUtils.equals(key, "app_widget_3x1")) {
            return APP_WIDGET_SIZE_3x1;
        } else if (TextUtils.equals(key, "app_widget_4x1_card")) {
            return APP_WIDGET_SIZE_4x1_CARD;
        } else if (TextUtils.equals(key, "app_widget_4x1_classic")) {
            return APP_WIDGET_SIZE_4x1_CLASSIC;
        } else if (TextUtils.equals(key, "app_widget_small_4x2")) {
            return APP_WIDGET_SIZE_4x2;
        } else if (TextUtils.equals(key, "app_widget_big_4x5")) {
            return APP_WIDGET_SIZE_4x5;
        } else if (TextUtils.equals(key, "app_widget_5x1_classic")) {
            return APP_WIDGET_SIZE_5x1;
        } else if (TextUtils.equals(key, "app_widget_5x2")) {
            return APP_WIDGET_SIZE_5x2;
        } else if (TextUtils.equals(key, "app_widget_5x5")) {
            return APP_WIDGET_SIZE_5x5;
        } else if (TextUtils.equals(key, "app_widget_queue_1")) {
            return APP_WIDGET_QUEUE_1;
        } else if (TextUtils.equals(key, "app_widget_queue_2")) {
            return APP_WIDGET_QUEUE_2;
        }

        // A null, empty or unknown key returns the 4x1 card widget, never null.
        return APP_WIDGET_SIZE_4x1_CARD;
    }

    public Class getWidgetClass() {
        return widgetClass;
    }

    public int getPreviewRes() {
        return drawableResId;
    }

    public int getNameRes() {
        return stringResId;
    }
}
