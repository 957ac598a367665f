/*
 * onCreate binds the views and reads the extras into song, coverObject, playlist and saveToTemp,
 * then derives coverFile once; every later action writes to or deletes that file. A picked phone
 * photo is copied into coverFile in onActivityResult. A crop result is taken as having written the
 * file already. Both paths then reach applyCover. applyCover and revertToDefault test the cases in
 * the same order (song, album, artist, genre, playlist), record the change, post an event and
 * close with an EDIT_COVER_ACTION result. getCoverFile and setCoverFile let other code read or
 * replace the target file.
 */
package com.obralix.music.ui.tageditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ApplicationModule;
import app.event.Event;
import app.event.EventType;
import app.util.SongUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.ui.tageditor.searchOnline.SearchOnlineCoverFragment;
import com.yalantis.ucrop.UCrop;
import butterknife.ButterKnife;
import org.greenrobot.eventbus.EventBus;

/**
 * Changes the cover of a song, album, artist, playlist or genre: a photo picked from the phone or
 * an image found by the online search (cropped) becomes the cover, or the custom cover is dropped
 * for the default one. Extras: LONG_SONG_ID_KEY (a song), or EDIT_COVER_TYPE_KEY (1 album or
 * artist, 2 playlist with EDIT_COVER_PLID, 4 genre) with EDIT_COVER_OBJ. With SAVE_COVER_TO_TEMP
 * a song's cover goes to its temporary file and the result (EDIT_COVER_ACTION 1 set, 0 default)
 * tells the tag editor.
 */
public class ActivityChangeCover extends BaseActivity {
    /**
     * Request code for the system picker; a crop result comes back under UCrop.REQUEST_CROP
     * instead.
     */
    private static final int REQUEST_PICK_PHOTO = 301;

    Toolbar toolbarEditLyrics;
    LinearLayout llBannerBottom;
    TextView tvTitle;
    TextView tvArtist;
    View tv_revert_default;
    TextView tvSearchOnline;
    TextView tv_use_phone_photo;
    TextView tv_song_names;
    CheckBox cb_apply_to_songs;
    ImageView ivItemSongAvatar;

    /**
     * 0 for a song, otherwise the EDIT_COVER_TYPE_KEY extra, which defaults to 0.
     */
    private int type;
    private Song song;
    /**
     * The parceled album, artist or genre, null for a song; its runtime class picks the branch in
     * each method below.
     */
    private Object coverObject;
    /**
     * Loaded from the database only when type is 2.
     */
    private Playlist playlist;
    private boolean saveToTemp;
    /**
     * Where a new cover is written and what revert deletes; null when no case matched.
     */
    private File coverFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);
        // Binding must follow setContentView so the views exist, and must come before any listener
        // below uses them.
        ButterKnife.bind(this);
        toolbarEditLyrics.setNavigationOnClickListener(v -> finish());
        // The extras are read before showItem, which needs song, coverObject, playlist and
        // coverFile.
        readExtras(getIntent());
        tv_use_phone_photo.setOnClickListener(v -> pickPhoto());
        tv_revert_default.setOnClickListener(v -> revertToDefault());
        tvSearchOnline.setOnClickListener(v -> searchOnline());
        showItem();
    }

    private void readExtras(Intent intent) {
        // -1 means no song id was passed, so the item comes from EDIT_COVER_TYPE_KEY instead.
        long songId = intent.getLongExtra("LONG_SONG_ID_KEY", -1);
        saveToTemp = intent.getBooleanExtra("SAVE_COVER_TO_TEMP", false);
        if (songId != -1) {
            type = 0;
            song = ApplicationModule.getInstance().getGreenDaoHelper().getSong(songId);
        } else {
            type = intent.getIntExtra("EDIT_COVER_TYPE_KEY", 0);
            Parcelable obj = intent.getParcelableExtra("EDIT_COVER_OBJ");
            coverObject = obj;
            if (type == 2) {
                // The playlist is looked up by EDIT_COVER_PLID, with -1 used when that extra is
                // absent.
                playlist = ApplicationModule.getInstance().getGreenDaoHelper().getPlaylist(intent.getLongExtra("EDIT_COVER_PLID", -1));
            }
        }
        // Computed once here, so only setCoverFile can point the later writes and deletes
        // elsewhere.
        coverFile = resolveCoverFile();
    }

    private void showItem() {
        String title = "";
        String subtitle = "";
        // Same order as resolveCoverFile; when no case matches, both texts stay empty.
        if (song != null) {
            title = song.getTitle();
            subtitle = song.getArtistName();
        } else if (coverObject instanceof Album) {
            title = ((Album) coverObject).getAlbumName();
            subtitle = ((Album) coverObject).getArtistName();
        } else if (coverObject instanceof Artist) {
            title = ((Artist) coverObject).getArtistName();
        } else if (coverObject instanceof Genre) {
            title = ((Genre) coverObject).getGenreName();
        } else if (playlist != null) {
            title = playlist.getPlaylistName();
        }
        tvTitle.setText(title);
        tvArtist.setText(subtitle);
        // Applying the cover to every song of an album is not offered here.
        tv_song_names.setVisibility(View.GONE);
        cb_apply_to_songs.setVisibility(View.GONE);
        // With no file, or a file not written yet, the default drawable is shown.
        if (coverFile != null && coverFile.exists()) {
            SongUtils.loadCoverWithDefault(this, coverFile.getPath(), R.drawable.ic_cover_song_default, ivItemSongAvatar);
        } else {
            ivItemSongAvatar.setImageResource(R.drawable.ic_cover_song_default);
        }
    }

    /** The file the new cover is written to, for the kind of item edited. */
    private File resolveCoverFile() {
        if (song != null) {
            // With saveToTemp the path comes from getPlaylistCoverPath keyed by the song id, not
            // from the song's own cover path built from its cursor id, id and photo name.
            return new File(saveToTemp ? SongUtils.getPlaylistCoverPath("" + song.getId())
                    : SongUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()));
        } else if (coverObject instanceof Album) {
            return new File(SongUtils.getAlbumCoverPath(((Album) coverObject).getAlbumName()));
        } else if (coverObject instanceof Artist) {
            return new File(SongUtils.getArtistCoverPath(((Artist) coverObject).getArtistName()));
        } else if (coverObject instanceof Genre) {
            // Genres and playlists pass their id as a string, while albums and artists pass their
            // name.
            return new File(SongUtils.getGenreCoverPath(String.valueOf(((Genre) coverObject).getId())));
        } else if (playlist != null) {
            return new File(SongUtils.getPlaylistCoverFilePath(String.valueOf(playlist.getId())));
        }
        // Reached when no item matched; copyToCoverFile then returns false and revert has nothing
        // to delete.
        return null;
    }

    public File getCoverFile() {
        return coverFile;
    }

    public void setCoverFile(File file) {
        coverFile = file;
    }

    private void pickPhoto() {
        // Any app offering images can answer, and the chosen content URI returns in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /** Opens the online cover search over this screen; a chosen image comes back through the cropper. */
    private void searchOnline() {
        SearchOnlineCoverFragment fragment = new SearchOnlineCoverFragment();
        Bundle args = new Bundle();
        // Title and artist are joined by a space and trimmed, so an item with no artist searches
        // on the title alone: "Rain " becomes "Rain".
        args.putString("query", (tvTitle.getText() + " " + tvArtist.getText()).trim());
        fragment.setArguments(args);
        // Added into android.R.id.content, the activity's root content view, so it sits over this
        // screen.
        FragmentUtils.add(getSupportFragmentManager(), fragment, android.R.id.content, false, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, missing data or missing URI leaves the cover untouched and the screen open.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // applyCover runs only after a successful copy, so a failed copy records nothing.
            if (copyToCoverFile(this, data.getData(), coverFile)) {
                applyCover();
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            applyCover();
        }
    }

    private static boolean copyToCoverFile(Context context, Uri uri, File target) {
        // With no target there is nowhere to write, so the pick is dropped.
        if (target == null) return false;
        File parent = target.getParentFile();
        // Missing parent folders are made first, because FileOutputStream fails when its folder is
        // absent; a failed mkdirs shows up as an IOException below.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // try-with-resources closes both streams on every path, including the early return when
        // the resolver gives no stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) return false;
            byte[] buffer = new byte[8192];
            int read;
            // The copy runs in 8 KB chunks until read returns -1 at end of stream; a 20000-byte
            // image takes reads of 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // Any read or write error returns false, so the caller skips applyCover.
            e.printStackTrace();
            return false;
        }
    }

    /** The cover file now holds the new picture: record it for the item and close. */
    void applyCover() {
        if (song != null) {
            // For the tag editor the file is only staged: the song record is left as it is, and
            // the result reports that a cover was set.
            if (saveToTemp) {
                finishWithAction(1);
                return;
            }
            song.setCphoto(true);
            song.setCustomPhotoLastModified(System.currentTimeMillis());
            ApplicationModule.getInstance().getGreenDaoHelper().updateSong(song);
            EventBus.getDefault().post(new Event(EventType.COVER_IMAGE_CHANGED));
        } else if (coverObject instanceof Album) {
            String name = ((Album) coverObject).getAlbumName();
            // The album name is stored as both the key and the value.
            PreferenceHelper.saveAlbumCover(this, name, name);
            EventBus.getDefault().post(new Event(EventType.COVER_ALBUM_CHANGED));
        } else if (coverObject instanceof Artist) {
            String name = ((Artist) coverObject).getArtistName();
            PreferenceHelper.saveArtistCover(this, name, name);
            EventBus.getDefault().post(new Event(EventType.COVER_ARTIST_CHANGED));
        } else if (coverObject instanceof Genre) {
            // A genre records nothing beyond its file, so only the event tells listeners.
            EventBus.getDefault().post(new Event(EventType.GENRE_LIST_CHANGED));
        } else if (playlist != null) {
            playlist.setCphoto(true);
            ApplicationModule.getInstance().getGreenDaoHelper().updatePlayList(playlist);
            EventBus.getDefault().post(new Event(EventType.COVER_PLAYLIST_CHANGED));
        }
        // Action 1 tells the caller a cover was set; the temp-song case returned the same value
        // earlier.
        finishWithAction(1);
    }

    /** Drops the custom cover, so the item shows its default one again. */
    void revertToDefault() {
        if (coverFile != null && coverFile.exists()) {
            // The result of delete is ignored, and the records below are reset either way.
            coverFile.delete();
        }
        if (song != null) {
            // For a temp cover only the staged file goes; the song record stays as it is, and the
            // result alone tells the tag editor.
            if (!saveToTemp) {
                song.setCphoto(false);
                ApplicationModule.getInstance().getGreenDaoHelper().updateSong(song);
                EventBus.getDefault().post(new Event(EventType.COVER_IMAGE_CHANGED));
            }
        } else if (coverObject instanceof Album) {
            PreferenceHelper.removeAlbumCover(this, ((Album) coverObject).getAlbumName());
            EventBus.getDefault().post(new Event(EventType.COVER_ALBUM_CHANGED));
        } else if (coverObject instanceof Artist) {
            PreferenceHelper.removeArtistCover(this, ((Artist) coverObject).getArtistName());
            EventBus.getDefault().post(new Event(EventType.COVER_ARTIST_CHANGED));
        } else if (coverObject instanceof Genre) {
            EventBus.getDefault().post(new Event(EventType.GENRE_LIST_CHANGED));
        } else if (playlist != null) {
            playlist.setCphoto(false);
            ApplicationModule.getInstance().getGreenDaoHelper().updatePlayList(playlist);
            EventBus.getDefault().post(new Event(EventType.COVER_PLAYLIST_CHANGED));
        }
        // Action 0 reports the default cover, even when there was no file to delete.
        finishWithAction(0);
    }

    private void finishWithAction(int action) {
        Intent result = new Intent();
        result.putExtra("EDIT_COVER_ACTION", action);
        // RESULT_OK is sent for both actions, and the caller tells them apart by
        // EDIT_COVER_ACTION.
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
