/*
 * Bottom sheet listing one song's title, album, artist, file path, file size, genre and duration,
 * with an edit button that opens the tag editor. The song travels as a Parcelable argument from
 * show to onCreate and is read by initViews. Because it uses the same "BottomSheetInfo" tag as
 * FolderInfoSheet, only one of these sheets can be shown at a time.
 */
package ui.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ScreenNavigator;
import app.util.SongUtils;
import storage.StorageUtils;

import bottomsheet.BaseBottomSheetFragment;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;

import java.io.File;

public class SongInfoSheet extends BaseBottomSheetFragment {

    private Song song;

    private void onEditClicked(View view) {
        // When canTriggerClick returns false the click does nothing.
        if (SongUtils.canTriggerClick()) {
            // The cast throws ClassCastException if the host context is not a BaseActivity; the
            // sheet is dismissed only after the editor is opened.
            ScreenNavigator.openTagEditor((BaseActivity)getContext(), song);
            dismiss();
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public static SongInfoSheet show(AppCompatActivity activity, Song song) {
        // Returns null and shows nothing while a sheet tagged "BottomSheetInfo" is already
        // attached.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag("BottomSheetInfo") == null) {
            SongInfoSheet shareBottomSheet = new SongInfoSheet();
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_SONG_OBJ", song);
            shareBottomSheet.setArguments(bundle);
            shareBottomSheet.show(activity.getSupportFragmentManager(), "BottomSheetInfo");
            return shareBottomSheet;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_SONG_OBJ")) {
                song = getArguments().getParcelable("EXTRA_SONG_OBJ");
            }
        }
    }

    @Override
    protected void initViews(View contentView) {
        // Without a song, initViews returns early, so the views keep their layout defaults and
        // neither button gets a listener.
        if (song == null) {
            return;
        }

        TextView tvSongName = contentView.findViewById(R.id.tv_song_name);
        TextView tvAlbumName = contentView.findViewById(R.id.tv_album_name);
        TextView tvArtistName = contentView.findViewById(R.id.tv_artist_name);
        TextView tvLocation = contentView.findViewById(R.id.tv_location);
        TextView tvFileSize = contentView.findViewById(R.id.tv_file_size);
        TextView tvGenre = contentView.findViewById(R.id.tv_genre);
        TextView tvDuration = contentView.findViewById(R.id.tv_duration);
        TextView tvEdit = contentView.findViewById(R.id.tv_edit);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);

        tvSongName.setText(song.title);
        tvAlbumName.setText(song.albumName);
        tvArtistName.setText(song.artistName);
        tvLocation.setText(song.data);
        // File.length returns 0 for a missing or unreadable path, so such a song shows a zero size
        // instead of failing.
        tvFileSize.setText(StorageUtils.formatFileSize(new File(song.data).length()));

        // Only the genre gets a fallback, the localized unknown string; the other text fields are
        // set as they are, and TextView shows null as empty.
        if (song.genreName != null) {
            tvGenre.setText(song.genreName);
        } else {
            tvGenre.setText(getString(R.string.str_unknown));
        }

        tvDuration.setText(SongUtils.formatDuration(song.getDuration()));

        tvEdit.setOnClickListener(this::onEditClicked);
        tvOk.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Empty, because all setup happens in initViews from the song read in onCreate.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.bottom_sheet_file_info;
    }
}
