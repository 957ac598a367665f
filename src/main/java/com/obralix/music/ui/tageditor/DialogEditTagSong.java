/*
 * A dialog that shows a song's title, album, artist, year and track number for editing, and on OK
 * writes the trimmed values through SongUtils.saveSongTags before closing. The song comes from
 * newInstance and is carried across recreation in the saved-state bundle under "SONG". initViews
 * hides the lyric-edit label and fills the fields. save rejects a blank title, closes without
 * writing when there is no song or nothing has changed, and otherwise passes a map of tag fields
 * to values.
 */
package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

import app.util.SongUtils;

@Deprecated
public class DialogEditTagSong extends BaseTagEditDialog {

    @BindView(R.id.title1) EditText songTitle;
    @BindView(R.id.title2) EditText albumTitle;
    @BindView(R.id.artist) EditText artist;
    @BindView(R.id.genre) EditText genre;
    @BindView(R.id.year) EditText year;
    @BindView(R.id.lyrics) EditText lyrics;
    @BindView(R.id.tv_edit_lyric) TextView tv_edit_lyric;
    @BindView(R.id.image_text) EditText trackNumber;
    @BindView(R.id.llAdContainer) LinearLayout llBannerBottom;

    /**
     * Set only by newInstance or restored from saved state. It may be null, which save treats as
     * nothing to write.
     */
    private Song song;

    /**
     * Each field gets its caret placed after its value. The null checks avoid calling length() on
     * a missing title, album or artist. Year and track go through String.valueOf, which never
     * returns null, so they need no check.
     */
    private void populateFields() {
        songTitle.setText(song.getTitle());
        if (song.getTitle() != null) {
            moveCursorToEnd(songTitle, song.getTitle().length());
        }
        albumTitle.setText(song.getAlbumName());
        if (song.getAlbumName() != null) {
            moveCursorToEnd(albumTitle, song.getAlbumName().length());
        }
        artist.setText(song.getArtistName());
        if (song.getArtistName() != null) {
            moveCursorToEnd(artist, song.getArtistName().length());
        }
        year.setText(String.valueOf(song.getYear()));
        trackNumber.setText(String.valueOf(song.getTrackNumber()));
        try {
            moveCursorToEnd(year, String.valueOf(song.getYear()).length());
            moveCursorToEnd(trackNumber, String.valueOf(song.getTrackNumber()).length());
        } catch (Exception ignored) {
        }
    }

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        dialog.song = song;
        return dialog;
    }

    /**
     * setSelection throws when the position is past the text length; the failure is swallowed, so
     * the caret simply stays where it was.
     */
    private void moveCursorToEnd(EditText editText, int length) {
        try {
            editText.setSelection(length);
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutRes(Bundle savedInstanceState) {
        // The song is restored here so a recreated dialog gets it back; the "SONG" key must match
        // the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Song song = savedInstanceState.getParcelable("SONG");
            if (song != null)
                this.song = song;
        }
        return R.layout.dialog_edit_song_tags;
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        save();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The current window attributes are copied first, so only width, height and gravity
            // change and the window's other settings are kept.
            params.copyFrom(getDialog().getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (song != null)
            outState.putParcelable("SONG", song);
    }

    protected void save() {
        String title = songTitle.getText().toString();
        String mAlbumTitle = albumTitle.getText().toString();
        String mArtist = artist.getText().toString();
        String mYear = year.getText().toString();
        String mTrackNumber = trackNumber.getText().toString();
        lyrics.getText().toString();
        getLyrics();
        // A title made only of spaces, such as "   ", counts as empty: a toast is shown and the
        // dialog stays open.
        if (TextUtils.isEmpty(title) || title.trim().length() == 0) {
            SongUtils.showStringResourceToast(getActivity(), R.string.str_msg_song_title_empty, "detagsong");
            return;
        }

        //Check null song
        if (song == null) {
            dismiss();
            return;
        }

        // Check no modifications
        if (song.getTitle() != null && song.getAlbumName() != null && song.getArtistName() != null) {
            if (song.getTitle().equals(title) && song.getAlbumName().equals(mAlbumTitle) && song.getArtistName().equals(mArtist)
                    && String.valueOf(song.getYear()).equals(mYear) && String.valueOf(song.getTrackNumber()).equals(mTrackNumber)) {
                dismiss();
                return;
            }
        }

        // Write info
        Map<FieldKey, String> changes = new EnumMap<>(FieldKey.class);
        changes.put(FieldKey.TITLE, title.trim());
        changes.put(FieldKey.ALBUM, mAlbumTitle.trim());
        changes.put(FieldKey.ARTIST, mArtist.trim());
        changes.put(FieldKey.YEAR, mYear.trim());
        changes.put(FieldKey.TRACK, mTrackNumber.trim());
        // MEDIA carries the song's data value along with the edited tag values.
        changes.put(FieldKey.MEDIA, song.getData());

        SongUtils.saveSongTags(getActivity(), song, changes);
        dismiss();
    }

    @Override
    protected List<String> getFilePaths() {
        // Returns one path when a song is set, and an empty list otherwise.
        List<String> filePaths = new ArrayList<>(1);
        if (song != null) {
            filePaths.add(song.data);
        }
        return filePaths;
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View rootView) {
        // Hides the lyric-edit label before filling the fields.
        tv_edit_lyric.setVisibility(View.GONE);
        populateFields();
    }
}
