package com.obralix.music.ui.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.editor.RingtoneCutTest;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.main.MainActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ScreenNavigator;
import mediastore.MediaStoreStandIn;

/** The editors opened from the song and album menus: album tags, cover, ringtone cutter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class EditorJobsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private static Song song(long id, File file, String album) {
        return new Song(null, (int) id, file.getName(), 0, file.getPath(), 180000L, 1L, album,
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5000);
        return activity;
    }

    @Test
    public void renamedAlbumIsWrittenIntoEachOfItsFilesAndTheLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = new ArrayList<>();
        songs.add(song(1, RingtoneCutTest.writeSteps(music.newFile("one.wav"), 8000, 4), "Old"));
        songs.add(song(2, RingtoneCutTest.writeSteps(music.newFile("two.wav"), 8000, 4), "Old"));
        GreenDAOHelper db = AppDatabase.await(app);
        db.saveSongsWithoutCheck(songs);
        MainActivity activity = start();

        ScreenNavigator.openTagEditor(activity, new Album(1, "Old", "Artist", 2, null));
        idle(500);
        SongTagEditFragment editor = (SongTagEditFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof SongTagEditFragment).findFirst().get();
        EditText title = editor.requireView().findViewById(R.id.title1);
        assertEquals("Old", title.getText().toString());
        title.setText("New");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> db.getSongListInAlbum("New", SongSort.NAME, true).size() == 2);

        assertEquals(0, db.getSongListInAlbum("Old", SongSort.NAME, true).size());
        for (Song s : songs) {
            assertEquals("New", AudioFileIO.read(new File(s.getData())).getTag().getFirst(FieldKey.ALBUM));
        }
    }

    @Test
    public void pickedPhotoBecomesTheSongsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Song song = song(1, RingtoneCutTest.writeSteps(music.newFile("one.wav"), 8000, 4), "Album");
        GreenDAOHelper db = AppDatabase.await(app);
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        db.saveSongsWithoutCheck(songs);
        MainActivity activity = start();

        ScreenNavigator.openCoverEditor(activity, db.getSong(1L));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityChangeCover cover = Robolectric.buildActivity(ActivityChangeCover.class, opened).setup().get();
        cover.findViewById(R.id.tv_use_phone_photo).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = music.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(300);

        assertTrue(db.getSong(1L).getCphoto());
        assertEquals(photo.length(), cover.getCoverFile().length());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void cutIsSavedAndSetAsTheRingtone() throws Exception {
        File source = RingtoneCutTest.writeSteps(music.newFile("song.wav"), 8000, 200);
        MediaStoreStandIn.install(music.getRoot());
        List<Song> songs = new ArrayList<>();
        songs.add(song(1, source, "Album"));
        AppDatabase.await(RuntimeEnvironment.getApplication()).saveSongsWithoutCheck(songs);
        ShadowMediaPlayer.setMediaInfoProvider(path -> new ShadowMediaPlayer.MediaInfo(25600, 0));
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(source.getPath()));
        RingtoneEditActivity cutter = Robolectric.buildActivity(RingtoneEditActivity.class, edit).setup().get();
        waitFor(() -> ((android.widget.TextView) cutter.findViewById(R.id.info)).getText().toString().contains("Hz"));
        ShadowDialog.reset();

        cutter.findViewById(R.id.btn_save_preview).performClick();
        idle(300);
        android.app.Dialog save = ShadowDialog.getLatestDialog();
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        ((EditText) save.findViewById(R.id.filename)).setText("My ringtone");
        save.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != save
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        idle(300);

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertTrue(cutter.isFinishing());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(50);
            Thread.sleep(20);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
