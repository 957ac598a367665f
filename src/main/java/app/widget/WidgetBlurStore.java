package app.widget;

import android.content.Context;

import com.obralix.music.data.models.WidgetBlur;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Blur settings for all widgets live as one JSON array under a single preference key; each write
 * method reads the whole array, edits it and writes it all back.
 */
public class WidgetBlurStore {

    private static WidgetBlurStore instance;

    public static synchronized WidgetBlurStore getInstance() {
        if (instance == null) {
            instance = new WidgetBlurStore();
        }
        return instance;
    }

    public void removeWidgets(Context context, int[] appWidgetId) {
        Gson json = new GsonBuilder().create();
        List<WidgetBlur> widgetBlurList = new ArrayList<>();

        try {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and remove or add on
            // it would throw.
            widgetBlurList.addAll(Arrays.asList((WidgetBlur[]) json.fromJson(
                    SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", null),
                    WidgetBlur[].class)));
            for (int i=0; i< appWidgetId.length; i++) {
                for (WidgetBlur widgetBlur : widgetBlurList) {
                    if (widgetBlur.id == appWidgetId[i]) {
                        // Removing inside the for-each works only because the break leaves the
                        // loop at once; just the first entry with that id goes.
                        widgetBlurList.remove(widgetBlur);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a failed read, so the stored array is replaced by whatever the list
        // holds, possibly nothing.
        SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", json.toJson(widgetBlurList));
    }

    public WidgetBlur getBlur(Context context, int appWidgetId) {
        Gson json = new GsonBuilder().create();

        try {
            List<WidgetBlur> widgetBlurs = Arrays.asList((WidgetBlur[]) json.fromJson(
                    SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", null),
                    WidgetBlur[].class));

            for (WidgetBlur blur : widgetBlurs) {
                if (blur.id == appWidgetId) {
                    return blur;
                }
            }
        } catch (Exception e) {
        }
        // Default used when no entry matches or the read fails; it is not saved.
        return new WidgetBlur(appWidgetId, 0.5f, false);
    }

    public void saveBlur(Context context, WidgetBlur widgetBlur) {
        Gson json = new GsonBuilder().create();
        List<WidgetBlur> widgetBlurList = new ArrayList<>();

        boolean update = false;
        try {
            widgetBlurList.addAll(Arrays.asList((WidgetBlur[]) json.fromJson(
                    SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", null),
                    WidgetBlur[].class)));

            for (WidgetBlur blur : widgetBlurList) {
                if (blur.id == widgetBlur.id) {
                    update = true;
                    blur.opacity = widgetBlur.opacity;
                    blur.isRound = widgetBlur.isRound;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no id matched, including after a failed read, the entry is appended.
        if (!update)
            widgetBlurList.add(widgetBlur);
        SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", json.toJson(widgetBlurList));
    }

    public void updateBlurs(Context context, int[] appWidgetId, WidgetBlur widgetBlur) {
        Gson json = new GsonBuilder().create();
        List<WidgetBlur> widgetBlurList = new ArrayList<>();

        try {
            WidgetBlur[] stored = json.fromJson(
                    SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", null),
                    WidgetBlur[].class);
            if (stored != null)
                widgetBlurList.addAll(Arrays.asList(stored));
            for (int i=0; i<appWidgetId.length; i++) {
                boolean update = false;

                for (WidgetBlur blur : widgetBlurList) {
                    if (blur.id == appWidgetId[i]) {
                        blur.opacity = widgetBlur.opacity;
                        blur.isRound = widgetBlur.isRound;
                        update = true;
                        break;
                    }
                }
                // A new record is made for each id, because the id of the given widgetBlur is
                // ignored here.
                if (!update)
                    widgetBlurList.add(new WidgetBlur(appWidgetId[i], widgetBlur.opacity, widgetBlur.isRound));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerNEW_WIDGET_SELECTED2", json.toJson(widgetBlurList));
    }
}
