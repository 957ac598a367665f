package com.obralix.music.app_widgets;

import static looper.MainLooper.waitFor;
import static looper.MusicData.play;
import static looper.MusicData.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.SongUtils;
import app.widget3.QueueWidgetProvider;

import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue2;
import com.obralix.music.app_widgets.widget_queue.WidgetQueueService;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachAddedWidgetShowsTheSongItsButtonsDriveTheServiceAndItsConfigureScreenChangesIt() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class);
        // An hour each: no song ends while the widgets are tried.
        MusicService service = play(controller, 3600000, songs(music, true, "Alpha", "Bravo"));
        Song alpha = MusicPlayer.getCurrentSong(); // its own cover photo: red
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(SongUtils.resolveCoverPath(alpha.getCursorId(), alpha.getId(), alpha.getPhotoName()))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each Robolectric context holds its own widget host; the service's is the one it draws on.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service));
        for (Class<? extends AppWidgetProvider> kind : List.of(AppWidget_size_2x1.class, AppWidget_size_3x1.class,
                AppWidget_size_4x1_Classic.class, AppWidget_size_4x1_Card.class, AppWidget_size_4x2.class,
                AppWidget_size_4x5.class, AppWidget_size_5x1.class, AppWidget_size_5x2.class,
                AppWidget_size_5x5.class, AppWidgetQueue1.class, AppWidgetQueue2.class)) {
            // The launcher adds the widget with the first layout of the provider info that the manifest
            // names; its onUpdate asks the running service to draw it.
            XmlResourceParser info = ctx.getResources().getXml(ctx.getPackageManager().getReceiverInfo(new ComponentName(ctx,
                    kind), PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (info.next() != XmlPullParser.START_TAG) ;
            int id = widgets.createWidget(kind, info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
            // The song, its artist, the play state (paused after the first widget's turn) and its cover (2x1
            // loads none; the queue widgets' cover is a partial update, which Robolectric's widget host drops).
            boolean cover = kind != AppWidget_size_2x1.class && !QueueWidgetProvider.class.isAssignableFrom(kind);
            int state = kind == AppWidget_size_2x1.class ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play;
            waitFor(() -> "Alpha".equals(text(widgets.getViewFor(id), R.id.title)) && icon(widgets.getViewFor(id)) == state
                    && (!cover || pixel(widgets.getViewFor(id), R.id.image, 1) == Color.RED));
            assertTrue(kind.getName(), text(widgets.getViewFor(id), R.id.text).startsWith("Artist"));

            // Its buttons start the service: next, previous (each plays), pause.
            tap(controller, widgets.getViewFor(id), R.id.button_next);
            waitFor(() -> MusicPlayer.isPlaying() && "Bravo".equals(title()));
            tap(controller, widgets.getViewFor(id), R.id.button_prev);
            waitFor(() -> MusicPlayer.isPlaying() && "Alpha".equals(title()));
            switched(service);
            tap(controller, widgets.getViewFor(id), R.id.button_toggle_play_pause);
            waitFor(() -> !MusicPlayer.isPlaying());

            // By default the background is half opaque (of the theme's colours) with square corners.
            waitFor(() -> Color.alpha(pixel(widgets.getViewFor(id), R.id.iv_background, 1)) > 0);
            int before = Color.alpha(pixel(widgets.getViewFor(id), R.id.iv_background, 1));
            assertEquals(before, Color.alpha(pixel(widgets.getViewFor(id), R.id.iv_background, 0)));
            // Its settings button opens its configure screen (2x1 has none: the launcher opens it as
            // the widget is added); the user picks 80 % and round corners.
            String configure = info.getAttributeValue(ANDROID, "configure");
            Intent open = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(ctx, configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            View settings = widgets.getViewFor(id).findViewById(R.id.iv_setting);
            if (settings != null) {
                shadowOf(ctx).clearNextStartedActivities();
                settings.performClick();
                open = shadowOf(ctx).getNextStartedActivity();
            }
            assertEquals(configure, open.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), open).setup().get();
            // One widget service serves the whole system; Robolectric gives each context its own: the
            // screen's is told of the widget.
            AppWidgetProviderInfo bound = new AppWidgetProviderInfo();
            bound.provider = new ComponentName(ctx, kind);
            shadowOf(AppWidgetManager.getInstance(screen)).addBoundWidget(id, bound);
            ((SeekBar) screen.findViewById(R.id.sb_overlay)).setProgress(80);
            screen.findViewById(R.id.ckEnableRound).performClick();
            screen.findViewById(R.id.btn_ok).performClick();
            assertTrue(screen.isFinishing());
            waitFor(() -> Color.alpha(pixel(widgets.getViewFor(id), R.id.iv_background, 0)) == 0
                    && Color.alpha(pixel(widgets.getViewFor(id), R.id.iv_background, 1)) > before);
        }
    }

    /**
     * Waits until the service's playback thread has finished the song switch: the title changes before
     * the old song stops, and a pause tapped in between is undone by the switch's play().
     */
    private static void switched(MusicService service) throws Exception {
        Field handler = MusicService.class.getDeclaredField("playbackHandler");
        handler.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) handler.get(service)).post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** A tap on a widget's button, whose intent then reaches the service. */
    private static void tap(ServiceController<MusicService> controller, View widget, int button) {
        Application ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).clearStartedServices();
        widget.findViewById(button).performClick();
        Intent intent = shadowOf(ctx).getNextStartedService();
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        controller.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void queueWidgetListsTheQueueAndATapOnASongPlaysIt() throws Exception {
        MusicService service = play(Robolectric.buildService(MusicService.class), 3600000, songs(music, true, "Alpha", "Bravo", "Charlie"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service));
        int id = widgets.createWidget(AppWidgetQueue2.class, R.layout.app_widget_queue_2);
        waitFor(() -> "Alpha".equals(text(widgets.getViewFor(id), R.id.title)));
        assertEquals("#1/3", text(widgets.getViewFor(id), R.id.position));

        // The launcher's list asks WidgetQueueService for the rows and shows them; each row is an
        // item of the collection (a flag the host sets), so its click fills in the list's template.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetQueueService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        ListView list = widgets.getViewFor(id).findViewById(R.id.listView);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.getCount(); }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return rows.getItemId(i); }
            public View getView(int i, View old, ViewGroup parent) {
                RemoteViews item = rows.getViewAt(i);
                try { // 2: the host's hidden RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD
                    RemoteViews.class.getMethod("addFlags", int.class).invoke(item, 2);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return item.apply(parent.getContext(), parent);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        assertEquals("Bravo", text(list.getChildAt(1), R.id.tv_item_song_title));

        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> "Bravo".equals(title()) && "Bravo".equals(text(widgets.getViewFor(id), R.id.title)));
    }

    /** The colour of an image of the widget at its top-left corner (0) or centre (1); 0 when it shows no bitmap. */
    private static int pixel(View widget, int image, int where) {
        Drawable drawable = ((ImageView) widget.findViewById(image)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(where * bitmap.getWidth() / 2, where * bitmap.getHeight() / 2);
    }

    private static int icon(View widget) {
        Drawable drawable = ((ImageView) widget.findViewById(R.id.button_toggle_play_pause)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    private static String title() {
        Song song = MusicPlayer.getCurrentSong();
        return song == null ? null : song.getTitle();
    }
}
