package com.obralix.music.app_widgets;

import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.music.AppDatabase;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void addedWidgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class);
        MusicService service = play(controller, "Alpha", "Bravo");

        // The launcher adds the widget: its onUpdate asks the running service to draw it. (Each
        // Robolectric context holds its own widget host; the service's is the one it draws on.)
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service));
        int id = widgets.createWidget(AppWidget_size_4x2.class, R.layout.app_widget_small);
        waitFor(() -> "Alpha".equals(text(widgets.getViewFor(id), R.id.title)));
        assertEquals("Artist • Album", text(widgets.getViewFor(id), R.id.text));

        // Its next button starts the service with the skip action.
        shadowOf(ctx).clearStartedServices();
        widgets.getViewFor(id).findViewById(R.id.button_next).performClick();
        Intent skip = shadowOf(ctx).getNextStartedService();
        assertNotNull(skip);
        controller.withIntent(skip).startCommand(0, 2);
        waitFor(() -> "Bravo".equals(title()) && "Bravo".equals(text(widgets.getViewFor(id), R.id.title)));

        // The play/pause button pauses, and the widget follows.
        View toggle = widgets.getViewFor(id).findViewById(R.id.button_toggle_play_pause);
        toggle.performClick();
        controller.withIntent(shadowOf(ctx).getNextStartedService()).startCommand(0, 3);
        waitFor(() -> !MusicPlayer.isPlaying());
        assertTrue(widgets.getViewFor(id).findViewById(R.id.rl_control_music).getVisibility() == View.VISIBLE);
    }

    /** The music service plays songs of these titles, the first one now. */
    private MusicService play(ServiceController<MusicService> controller, String... titles) throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        for (String title : titles) {
            File file = music.newFile(title + ".mp3");
            songs.add(new Song(null, songs.size() + 1, title, 0, file.getPath(), 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        AppDatabase.await(ctx).saveSongsWithoutCheck(songs);
        MusicService service = controller.create().get();
        waitFor(service::isQueueLoaded);
        MusicPlayer.playSongsInOrder(ctx, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && titles[0].equals(title()));
        return service;
    }

    @Test
    public void queueWidgetListsTheQueueAndATapOnASongPlaysIt() throws Exception {
        MusicService service = play(Robolectric.buildService(MusicService.class), "Alpha", "Bravo", "Charlie");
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aConfigureScreenChoiceChangesTheWidgetsBackground() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        MusicService service = play(Robolectric.buildService(MusicService.class), "Alpha");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service));
        int id = widgets.createWidget(AppWidget_size_4x2.class, R.layout.app_widget_small);
        waitFor(() -> "Alpha".equals(text(widgets.getViewFor(id), R.id.title)));
        // By default the background is half opaque (of the theme's colours) with square corners.
        int before = alpha(widgets.getViewFor(id), 1);
        assertTrue(before > 0);
        assertEquals(before, alpha(widgets.getViewFor(id), 0));

        // The widget's settings button opens its configure screen; the user picks 80 % and round corners.
        widgets.getViewFor(id).findViewById(R.id.iv_setting).performClick();
        Intent open = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Configure_4x2_DialogBlurActivity.class.getName(), open.getComponent().getClassName());
        DialogBlurActivity screen = Robolectric.buildActivity(Configure_4x2_DialogBlurActivity.class, open).setup().get();
        // One widget service serves the whole system; Robolectric gives each context its own: the
        // screen's is told of the widget.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, AppWidget_size_4x2.class);
        shadowOf(AppWidgetManager.getInstance(screen)).addBoundWidget(id, info);
        ((SeekBar) screen.findViewById(R.ViewIds.sb_overlay)).setProgress(80);
        screen.findViewById(R.ViewIds.ckEnableRound).performClick();
        screen.findViewById(R.ViewIds.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> alpha(widgets.getViewFor(id), 0) == 0 && alpha(widgets.getViewFor(id), 1) > before);
    }

    /** The alpha of the widget background's top-left corner (0) or centre (1). */
    private static int alpha(View widget, int where) {
        Drawable drawable = ((ImageView) widget.findViewById(R.id.iv_background)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return -1;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return Color.alpha(bitmap.getPixel(where * bitmap.getWidth() / 2, where * bitmap.getHeight() / 2));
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
