/*
 * Runs the editors reached from the song and album menus end to end. Each test saves songs backed
 * by real WAV files to the database, then opens the main activity or an editor activity and drives
 * its views. The result is read back from the files' tags, the database, the music player, the
 * started intents or the default ringtone. Where the app starts another activity, that activity is
 * built by hand from the intent Robolectric recorded. Cover searches are answered by a local
 * ImageSearchServer whose address is saved to the default preferences first, and finish closes
 * what each test started.
 */
package com.obralix.music.ui.tageditor;

import static looper.MainLooper.idle;
import static looper.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppDatabase;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.editor.ChooseContactActivity;
import com.obralix.music.ui.editor.RingtoneCutTest;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ScreenNavigator;
import imagesearch.ImageSearchServer;
import looper.Started;
import mediastore.MediaStoreStandIn;
import sf.CoverSearchTask;

/** The editors opened from the song and album menus: song and album tags, cover (from a photo or the online search), ringtone cutter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class EditorJobsTest {

    /**
     * A fresh folder per test holds the WAV files, photos and served images.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Set only by searchCovers; it stays null in the other tests, so finish checks it before
     * stopping.
     */
    private ImageSearchServer imageSearch;
    private final Started started = new Started();

    /**
     * Builds a song whose title is the file's name, whose path is the file and whose artist is
     * Artist, with the given id and album; the other fields are fixed values.
     */
    private static Song song(long id, File file, String album) {
        return new Song(null, (int) id, file.getName(), 0, file.getPath(), 180000L, 1L, album,
                "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L);
    }

    private MainActivity start() {
        MainActivity activity = started.screen(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The long idle lets the main screen finish its startup loading before any editor is
        // opened.
        idle(5000);
        return activity;
    }

    /** Opens the tag editor of album "Old" with the given song count, as the album menu does. */
    private SongTagEditFragment openAlbumEditor(MainActivity activity, int songCount) {
        // Album Old matches the album name the callers give their saved songs; songCount is how
        // many of them there are.
        ScreenNavigator.openTagEditor(activity, new Album(1, "Old", "Artist", songCount, null));
        idle(500);
        // Finds the editor among the activity's fragments; get() throws if none was added.
        return (SongTagEditFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof SongTagEditFragment).findFirst().get();
    }

    @Test
    public void renamedAlbumIsWrittenIntoEachOfItsFilesAndTheLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = new ArrayList<>();
        // writeSteps writes a real WAV file, so the tag writer has a file to change; both songs
        // are in album Old.
        songs.add(song(1, RingtoneCutTest.writeSteps(music.newFile("one.wav"), 8000, 4), "Old"));
        songs.add(song(2, RingtoneCutTest.writeSteps(music.newFile("two.wav"), 8000, 4), "Old"));
        GreenDAOHelper db = AppDatabase.await(app);
        db.saveSongsWithoutCheck(songs);
        MainActivity activity = start();

        SongTagEditFragment editor = openAlbumEditor(activity, 2);
        EditText title = editor.requireView().findViewById(R.id.title1);
        assertEquals("Old", title.getText().toString());
        title.setText("New");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        // The rename finishes asynchronously, so the new album is polled until both songs are in
        // it.
        waitFor(() -> db.getSongListInAlbum("New", SongSort.NAME, true).size() == 2);

        assertEquals(0, db.getSongListInAlbum("Old", SongSort.NAME, true).size());
        for (Song s : songs) {
            // Each file's ALBUM tag is read back from disk with jaudiotagger.
            assertEquals("New", AudioFileIO.read(new File(s.getData())).getTag().getFirst(FieldKey.ALBUM));
        }
    }

    @Test
    public void anAlbumWhoseFileCannotBeWrittenKeepsItsNameAndTheEditorStaysOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Song> songs = new ArrayList<>();
        // This path is never created, so writing tags to it fails.
        songs.add(song(1, new File(music.getRoot(), "gone.wav"), "Old"));
        GreenDAOHelper db = AppDatabase.await(app);
        db.saveSongsWithoutCheck(songs);
        MainActivity activity = start();

        SongTagEditFragment editor = openAlbumEditor(activity, 1);
        View loading = editor.requireView().findViewById(R.id.vg_loading);
        ((EditText) editor.requireView().findViewById(R.id.title1)).setText("New");
        editor.requireView().findViewById(R.id.btn_ok).performClick();
        // The loading view hiding marks the end of the failed save.
        waitFor(() -> loading.getVisibility() == View.GONE);

        assertEquals(1, db.getSongListInAlbum("Old", SongSort.NAME, true).size());
        // The song keeps album Old, and the editor is still attached after the failure.
        assertTrue(editor.isAdded());
    }

    @Test
    public void songTagsEditedFromTheSongMenuReachTheFileTheListsAndThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 180000 ms duration with no preparation delay, so the player
        // can prepare the WAV.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<Song> songs = new ArrayList<>();
        songs.add(song(1, RingtoneCutTest.writeSteps(music.newFile("one.wav"), 8000, 4), "Old"));
        GreenDAOHelper db = AppDatabase.await(app);
        db.saveSongsWithoutCheck(songs);
        // The service is created directly and registered as the binder for MusicService, so the
        // activity's bind reaches this same instance.
        MusicService service = started.service(Robolectric.buildService(MusicService.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        // The queue must be loaded before songs are handed to the player.
        waitFor(service::isQueueLoaded);
        MusicPlayer.playSongsInOrder(app, songs, 0, true);
        waitFor(() -> MusicPlayer.getCurrentSong() != null && "one.wav".equals(MusicPlayer.getCurrentSong().getTitle()));
        MainActivity activity = start();
        click(activity.findViewById(R.id.pager_tab), activity.getString(R.string.str_tab_song_title));
        idle(500);
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        waitFor(() -> list.getChildCount() == 1);
        // Forgetting earlier dialogs makes getLatestDialog below return the song menu.
        ShadowDialog.reset();

        list.getChildAt(0).findViewById(R.id.ib_item_song_more).performClick();
        idle(500);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.str_mi_edit_song_tag));
        idle(500);
        View editor = activity.findViewById(R.id.root_container_edit_tag);
        String[] tags = {"New title", "New artist", "New album", "Jazz"};
        // The field ids are in the same order as tags and as the keys checked below: title1 holds
        // the title and title2 the album.
        int[] fields = {R.id.title1, R.id.artist, R.id.title2, R.id.genre};
        for (int i = 0; i < tags.length; i++) {
            ((EditText) editor.findViewById(fields[i])).setText(tags[i]);
        }
        editor.findViewById(R.id.btn_ok).performClick();
        // Both the player's current song and the list's text are polled, since each updates after
        // the save.
        waitFor(() -> "New title".equals(MusicPlayer.getCurrentSong().getTitle()));
        waitFor(() -> shows(list, "New title"));

        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE};
        org.jaudiotagger.tag.Tag tag = AudioFileIO.read(new File(songs.get(0).getData())).getTag();
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], tag.getFirst(keys[i]));
        }
        Song stored = db.getSong(1L);
        // The stored row must hold all four new values in the same order as tags.
        assertEquals(Arrays.asList(tags), Arrays.asList(stored.getTitle(), stored.getArtistName(), stored.getAlbumName(), stored.getGenreName()));
        // The player's current song carries the new artist too, not only the new title.
        assertEquals("New artist", MusicPlayer.getCurrentSong().getArtistName());
    }

    /**
     * True when this view or one under it shows the text; matching follows findViewsWithText,
     * which for text views looks for the text inside their own, ignoring case.
     */
    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Clicks the first view showing the text, climbing its parents until one is clickable, since
     * the text often sits in a child of the row that holds the listener; found.get(0) throws if
     * nothing shows the text.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View target = found.get(0);
        while (!target.isClickable()) target = (View) target.getParent();
        target.performClick();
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

        // Robolectric records the start of the cover editor rather than running it, so the editor
        // is built from the recorded intent.
        ScreenNavigator.openCoverEditor(activity, db.getSong(1L));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ActivityChangeCover cover = Robolectric.buildActivity(ActivityChangeCover.class, opened).setup().get();
        cover.findViewById(R.id.tv_use_phone_photo).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // An 8 by 8 PNG written to disk is the photo handed back as picked.
        File photo = music.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered to the cover screen as the system would when the user picks
        // the file.
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(300);

        assertTrue(db.getSong(1L).getCphoto());
        // Equal lengths tie the saved cover file to the picked photo.
        assertEquals(photo.length(), cover.getCoverFile().length());
        assertTrue(cover.isFinishing());
    }

    @Test
    public void coverFoundByTheOnlineSearchBecomesTheSongsCover() throws Exception {
        // Of the two images served, the test expects one search result.
        ActivityChangeCover cover = searchCovers("one artist.png", "other.png");
        RecyclerView found = cover.findViewById(R.id.rvPhoto);
        waitFor(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // Tapping a result starts the cropper asynchronously, so its intent is polled for.
        waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null);
        Intent crop = shadowOf(cover).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The cropper's OK button is found by the platform's ok string.
        click(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        // The cropper's own result code and intent are passed back to the cover screen, as the
        // system would when the cropper finishes.
        shadowOf(cover).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(300);

        assertTrue(AppDatabase.await(RuntimeEnvironment.getApplication()).getSong(1L).getCphoto());
        assertTrue(cover.getCoverFile().length() > 0);
        assertTrue(cover.isFinishing());
    }

    @Test
    public void aCoverSearchThatFindsNothingSaysSoAndAnEditedPhraseSearchesAgain() throws Exception {
        // The served image's name does not match the first search, so it finds nothing; once the
        // phrase is edited to cover art, one result appears.
        ActivityChangeCover cover = searchCovers("cover art.png");
        View empty = cover.findViewById(R.id.empty_ad_view);
        waitFor(() -> shows(empty, cover.getString(R.string.msg_error_no_images_found)));
        // Forgetting earlier dialogs makes getLatestDialog return the phrase dialog.
        ShadowDialog.reset();

        empty.findViewById(R.id.tv_edit_search_phrase).performClick();
        MaterialDialog phrase = (MaterialDialog) ShadowDialog.getLatestDialog();
        phrase.getInputEditText().setText("cover art");
        phrase.getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView found = cover.findViewById(R.id.rvPhoto);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Opens the change-cover screen of song "one.wav" by "Artist" and its online search, served from these images. */
    private ActivityChangeCover searchCovers(String... imageNames) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File images = music.newFolder("images");
        for (String name : imageNames) {
            try (FileOutputStream out = new FileOutputStream(new File(images, name))) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        imageSearch = new ImageSearchServer(images);
        // The server's address is saved under CoverSearchTask's key before any screen is opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CoverSearchTask.PREF_SERVER, imageSearch.start(0)).commit();
        List<Song> songs = new ArrayList<>();
        songs.add(song(1, RingtoneCutTest.writeSteps(music.newFile("one.wav"), 8000, 4), "Album"));
        GreenDAOHelper db = AppDatabase.await(app);
        db.saveSongsWithoutCheck(songs);
        MainActivity activity = start();

        ScreenNavigator.openCoverEditor(activity, db.getSong(1L));
        ActivityChangeCover cover = Robolectric.buildActivity(ActivityChangeCover.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        cover.findViewById(R.id.tv_search_online).performClick();
        return cover;
    }

    /**
     * Stops the image search, closes the app and the music service (the next test's start must not
     * receive this one's playback broadcasts) and runs what is left for the main looper: an event posted from a
     * worker thread that the reset between tests drops would keep EventBus's main-thread poster
     * waiting, and no later test of this class would see such events.
     */
    @After
    public void finish() {
        if (imageSearch != null) imageSearch.stop();
        started.close();
        idle(1000);
    }

    @Test
    public void theContactChooserAsksForWriteAccessToSetTheContactsRingtone() {
        // Only reading contacts is granted, so the chooser is expected to ask for writing on
        // creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent pick = new Intent(Intent.ACTION_PICK, Uri.parse("content://media/external/audio/media/1"));
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, pick).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
        assertNotNull(asked);
        // The requested permissions must include WRITE_CONTACTS, which setting a contact's
        // ringtone needs.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
    }

    @Test
    public void cutIsSavedAndSetAsTheRingtone() throws Exception {
        File source = RingtoneCutTest.writeSteps(music.newFile("song.wav"), 8000, 200);
        MediaStoreStandIn.install(music.getRoot());
        List<Song> songs = new ArrayList<>();
        songs.add(song(1, source, "Album"));
        AppDatabase.await(RuntimeEnvironment.getApplication()).saveSongsWithoutCheck(songs);
        // Every path reports a 25600 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(path -> new ShadowMediaPlayer.MediaInfo(25600, 0));
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(source.getPath()));
        RingtoneEditActivity cutter = Robolectric.buildActivity(RingtoneEditActivity.class, edit).setup().get();
        // The info line showing a rate in Hz marks the file as loaded in the cutter.
        waitFor(() -> ((android.widget.TextView) cutter.findViewById(R.id.info)).getText().toString().contains("Hz"));
        // Forgetting earlier dialogs makes the next dialog read the save dialog.
        ShadowDialog.reset();

        cutter.findViewById(R.id.btn_save_preview).performClick();
        idle(300);
        android.app.Dialog save = ShadowDialog.getLatestDialog();
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        ((EditText) save.findViewById(R.id.filename)).setText("My ringtone");
        save.findViewById(R.id.save).performClick();
        // Saving opens a second dialog with a make-default button once the cut is written, so that
        // is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != save
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        idle(300);

        // A default ringtone URI and the cutter finishing show the whole save-and-set flow
        // completed.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        assertTrue(cutter.isFinishing());
    }
}
