/*
 * Checks the player's lyrics page: showing lyrics stored for the playing song, editing them
 * through a dialog, and changing their colour and size through a style dialog that is kept or
 * discarded by the button pressed. Each test plays the song Delta from a temporary music folder,
 * opens the player through PlayerJobsTest.openThePlayer and selects the lyrics tab. changeTheStyle
 * is shared by both tests. It takes the style dialog to be the latest dialog that differs from the
 * one passed in, so callers must pass whatever dialog was latest before the style button is
 * tapped.
 */
package com.obralix.music.ui.player;

import static com.obralix.music.ui.player.PlayerJobsTest.openThePlayer;
import static com.obralix.music.ui.player.PlayerJobsTest.page;
import static looper.MainLooper.waitFor;
import static looper.MusicData.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ApplicationModule;
import app.util.SongUtils;

@RunWith(RobolectricTestRunner.class)
public class LyricsJobTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void lyricsShowForTheSongAreEditedAndSavedAndTheirStyleChanges() throws Exception {
        play(music, "Delta");
        Song song = MusicPlayer.getCurrentSong();
        // A lyric keyed by the song's key mapping and id is saved before the player opens, so the
        // page's first load can show First line.
        ApplicationModule.getInstance().getGreenDaoHelper()
                .saveLyric(new Lyric(song.getKeyMapping(), "First line", String.valueOf(song.getId())));
        ActivityPlayerNew activity = openThePlayer();
        activity.findViewById(R.id.tab_lyrics).performClick();
        View page = page(activity, LyricsFragment.class);
        TextView lyrics = page.findViewById(R.id.tv_lyrics_detail);
        waitFor(() -> "First line".contentEquals(lyrics.getText()));

        page.findViewById(R.id.bt_lyric_edit_top).performClick();
        // Waits until the latest dialog is a MaterialDialog whose field already holds the stored
        // lyric, confirming the edit dialog is prefilled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "First line".equals(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_lyric_content)).getText().toString()));
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.ed_lyric_content)).setText("Second line");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Second line".contentEquals(lyrics.getText()));
        // SongUtils reads the lyric back from storage, so this checks the edit was saved and not
        // only shown.
        assertEquals("Second line", SongUtils.getLyricsForSong(song));

        // The style dialog: a colour swatch, a larger size, then confirm.
        changeTheStyle(page, edit, DialogAction.POSITIVE);
        // The same expected colour must appear on the text view and in the saved preference, so
        // confirming both applies and stores the swatch.
        assertEquals(-11711155, lyrics.getCurrentTextColor());
        // Reporting the seek bar at its maximum must store PreferenceHelper.lyricsTextSizeLarge as
        // the size.
        assertEquals(PreferenceHelper.lyricsTextSizeLarge, PreferenceHelper.getLyricsTextSize(activity));
        assertEquals(-11711155, PreferenceHelper.getLyricsTextColor(activity));
    }

    @Test
    public void cancellingTheStyleDialogKeepsTheOldStyle() throws Exception {
        play(music, "Delta");
        ActivityPlayerNew activity = openThePlayer();
        activity.findViewById(R.id.tab_lyrics).performClick();
        View page = page(activity, LyricsFragment.class);
        TextView lyrics = page.findViewById(R.id.tv_lyrics_detail);
        // The stored colour and size and the shown colour are read before the dialog opens so the
        // cancel path can be compared with them.
        int color = PreferenceHelper.getLyricsTextColor(activity);
        int textSize = PreferenceHelper.getLyricsTextSize(activity);
        int shownColor = lyrics.getCurrentTextColor();

        // A colour swatch and a larger size, then cancel.
        MaterialDialog style = changeTheStyle(page, ShadowDialog.getLatestDialog(), DialogAction.NEGATIVE);
        assertFalse(style.isShowing());
        assertEquals(shownColor, lyrics.getCurrentTextColor());
        assertEquals(color, PreferenceHelper.getLyricsTextColor(activity));
        assertEquals(textSize, PreferenceHelper.getLyricsTextSize(activity));
    }

    /** Opens the style dialog (the one after `before`), picks a colour swatch and the largest size, then taps `button`. */
    private static MaterialDialog changeTheStyle(View page, Dialog before, DialogAction button) {
        page.findViewById(R.id.bt_change_text_size).performClick();
        // The check is by identity with before and also needs isShowing, so a dialog that exists
        // but is not yet shown is not taken.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog style = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) style.findViewById(R.id.ll_colors_2)).getChildAt(0).performClick();
        SeekBar size = (SeekBar) style.findViewById(R.id.sb_progress);
        // The listener is called directly with the bar's maximum and fromUser true, as a user drag
        // reports it; the bar's own progress is not moved.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, size.getMax(), true);
        style.getActionButton(button).performClick();
        // Runs pending main-looper tasks so the button's effects are applied before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return style;
    }
}
