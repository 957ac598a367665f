/*
 * Builds and shows the dialog that names a new playlist and can give it a cropped cover image.
 * createDialog fills the name field with the first free default name and wires the cover and the
 * buttons. Tapping the cover picks an image and crops it to a square temp file, and the crop
 * result handler stores that path in coverPath. Confirming validates the name, creates the
 * playlist, moves the temp cover into place, then informs the name callback and the creation
 * listener, or opens the new playlist when neither is set. coverPath and the result handler's
 * registration persist across uses of one instance until resetCover clears them.
 */
package playlistdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import app.ApplicationModule;
import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;
import app.playlist.PlaylistPresenter;
import androidx.activity.result.ActivityResult;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.ScreenNavigator;
import app.util.SongUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NewPlaylistDialog {

    private final BaseActivity activity;
    /**
     * Collects the disposables of queue-save tasks when it is not null.
     */
    private final CompositeDisposable callback;
    private ImageView coverView;
    private PlaylistCreatedListener listener;
    /**
     * Empty means no cover was chosen; otherwise it holds the path of the cropped temp file until
     * a playlist is created or the dialog is cancelled.
     */
    private String coverPath = "";
    /**
     * Time the keyboard was last shown, used to ignore focus events within 500 ms of it.
     */
    private long lastClickTime;

    public interface PlaylistCreatedListener {
        void onPlaylistCreated(Playlist playlist);
    }

    public interface PlaylistNameCallback {
        void onNameConfirmed(PlaylistPresenter playlistPresenter, String playlistName);
    }

    public NewPlaylistDialog(BaseActivity activity, CompositeDisposable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void loadCoverPreview() {
        // Skipped while no cover is chosen or before createDialog has set coverView, so the
        // layout's default art stays.
        if (!TextUtils.isEmpty(coverPath) && coverView != null) {
            SongUtils.loadCoverWithDefault(activity, coverPath, R.drawable.ic_cover_album_default, coverView);
        }
    }

    private void saveCoverForPlaylist(Playlist playlist) {
        String currentPath = SongUtils.getPlaylistCoverFilePath(String.valueOf(playlist.getId()));
        // The old cover file for this id and its _tmp variant are cleared first, so the rename
        // target name is free.
        SongUtils.deleteFileIfExists(currentPath);
        
        String tempPath = SongUtils.getPlaylistCoverFilePath(playlist.getId() + "_tmp");
        SongUtils.deleteFileIfExists(tempPath);
        
        // The temp file is renamed to the playlist id, the same key used for currentPath above,
        // and the flag is then persisted with the playlist.
        FileUtils.rename(coverPath, String.valueOf(playlist.getId()));
        coverPath = "";
        
        playlist.setCphoto(true);
        ApplicationModule.getInstance().getGreenDaoHelper().updatePlayList(playlist);
    }

    private void resetCover() {
        coverPath = "";
        // Also unregisters the crop result handler that startCrop added.
        activity.removeActivityResultListener(activityResultHandler);
    }

    private String defaultPlaylistName() {
        String baseName = activity.getString(R.string.lbl_new_playlist);
        List<Playlist> playlists = ApplicationModule.getInstance().getGreenDaoHelper().getPlaylistList(PlaylistSort.NAME, true, false);
        List<String> names = new ArrayList<>();
        for (Playlist item : playlists) {
            names.add(item.getPlaylistName());
        }

        // Example: with "<base> 1" and "<base> 2" taken, the loop stops at index 3 and returns
        // "<base> 3". The attempt cap bounds the loop, so the highest number it can return is
        // 10000.
        int index = 1;
        int maxAttempts = 9999;
        int attempts = 0;
        
        while (attempts < maxAttempts && names.contains(String.format("%s %s", baseName, index))) {
            index++;
            attempts++;
        }
        
        return String.format("%s %s", baseName, index);
    }

    private final BaseActivity.ActivityCallback activityResultHandler = new BaseActivity.ActivityCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            Uri photoUri = null;
            try {
                // A failure to read crop output is caught, and only a URI whose last segment
                // matches the temp name used by startCrop sets coverPath.
                photoUri = UCrop.getOutput(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoUri != null && "new_playlist_cover_tmp".equals(photoUri.getLastPathSegment())) {
                File outputImage = new File(SongUtils.getPlaylistCoverFilePath("new_playlist_cover_tmp"));
                coverPath = outputImage.getPath();
            }
            // Runs for every result while registered, so the preview refreshes even when nothing
            // matched.
            loadCoverPreview();
        }
    };

    private void onCoverPicked(ActivityResult result) {
        try {
            // When the picker is cancelled result.getData() can be null; the exception is caught
            // and no crop starts.
            Uri selectedImageUri = result.getData().getData();
            if (selectedImageUri != null) {
                File outputImage = new File(SongUtils.getPlaylistCoverFilePath("new_playlist_cover_tmp"));
                startCrop(selectedImageUri, outputImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPermissionResult(MaterialDialog dialog, DialogAction action) {
        openImagePicker();
    }

    private void onCoverClick(EditText text, View v) {
        KeyboardUtils.hideSoftInput(text);

        // When showPrivacyPolicy returns true the picker opens only from its callback; otherwise
        // it opens directly.
        boolean showDialog = DialogUtils.showPrivacyPolicy(activity, (dialog, action) -> onPermissionResult(dialog, action));
        if (!showDialog) {
            openImagePicker();
        }
    }

    private void openPlaylist(Playlist playlist) {
        ScreenNavigator.showPlaylistDetails(activity, playlist, true);
    }

    private void onCreateConfirmed(EditText playlistName, String string1, String string2, PlaylistNameCallback customName, View v, Dialog dialog) {
        PlaylistPresenter presenter = new PlaylistPresenter(activity);
        String name = playlistName.getText().toString().trim();
        // Checks run in order, an empty name and then a taken name; each toast gets the tag passed
        // in from show or createForSongs, and the dialog stays open.
        if (name.isEmpty()) {
            SongUtils.showStringResourceToast(activity, R.string.str_msg_playlist_name_empty, string1);
        } else if (presenter.isNameTaken(name)) {
            SongUtils.showStringResourceToast(activity, R.string.str_msg_playlist_name_exist, string2);
        } else {
            Playlist playlist = presenter.createPlaylist(name);

            if (!TextUtils.isEmpty(coverPath)) {
                saveCoverForPlaylist(playlist);
            }

            if (customName != null) {
                customName.onNameConfirmed(presenter, name);
            }

            UtilsLib.hideKeyboard(activity, playlistName);
            resetCover();
            // The listener runs before dismiss, which AddToPlaylistPresenter relies on to clear
            // its pending flag before its dismiss listener fires.
            if (listener != null) {
                listener.onPlaylistCreated(playlist);
            }
            dialog.dismiss();
            // Only standalone use, with neither listener nor name callback, opens the new
            // playlist, 250 ms after the dialog closes.
            if (listener == null && customName == null) {
                // Then open it
                new Handler().postDelayed(() -> openPlaylist(playlist), 250);
            }
        }
    }

    private void onCancelClicked(EditText playlistName, View v, Dialog dialog) {
        UtilsLib.hideKeyboard(activity, playlistName);
        resetCover();
        dialog.dismiss();
    }

    private void showKeyboard(boolean hasFocus, View view) {
        if (!hasFocus) {
            KeyboardUtils.hideSoftInput(view);
        } else {
            // The keyboard is shown only while the activity is started and not destroyed.
            if (activity != null && activity.isStarted() && !activity.isDestroyed()) {
                if (!KeyboardUtils.isSoftInputVisible(activity)) {
                    // Example: if the keyboard was shown 300 ms ago but reports hidden, the
                    // request is dropped; after 600 ms it is shown again.
                    if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime <= 500) {
                        return;
                    }
                    KeyboardUtils.showSoftInput(view);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        }
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        // Posting lets the keyboard change run after the focus change has settled on the view.
        v.post(() -> showKeyboard(hasFocus, v));
    }

    private static void focusEditText(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    private void savePlayingQueue(List<Song> queue, String tag, PlaylistPresenter presenter, String playlistName) {
        // The queue is saved under the confirmed name with the given tag and a success message.
        Disposable subscription = SongUtils.addSongsToPlaylistWithTag(activity, queue, playlistName, activity.getString(R.string.str_save_playing_queue_msg_success), tag);
        if (callback != null) {
            callback.add(subscription);
        }
    }

    private void openImagePicker() {
        try {
            // Prefers the gallery pick intent and falls back to a chooser over GET_CONTENT for any
            // image when nothing resolves it.
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (!SongUtils.canResolveIntent(activity, pickPhoto)) {
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("image/*");
                pickPhoto = Intent.createChooser(getContentIntent, activity.getString(R.string.str_select_photo));
            }
            activity.registerResultCallback((result) -> onCoverPicked(result)).launch(pickPhoto);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void startCrop(Uri uri, File outputImage) {
        // The crop is written to the shared temp file as a square of at most 512 by 512, and the
        // result handler is registered before the crop starts so it receives the result.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(outputImage));
        uCrop.withAspectRatio(1, 1);
        uCrop.withMaxResultSize(512, 512);
        activity.addActivityResultListener(activityResultHandler);
        uCrop.start(activity);
    }

    public void setListener(PlaylistCreatedListener listener) {
        this.listener = listener;
    }

    public CommonDialogFragment show() {
        // Without a name callback, confirming only informs the listener or opens the playlist.
        return createDialog(null, "plf1", "plf2");
    }

    public CommonDialogFragment createDialog(PlaylistNameCallback customName, String string1, String string2) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_add_new_playlist, null);
        final EditText playlistName = view.findViewById(R.id.et_playlist_name);
        
        coverView = view.findViewById(R.id.iv_playlist_art);
        coverView.setOnClickListener(v -> onCoverClick(playlistName, v));
        
        playlistName.setText(defaultPlaylistName());
        // The prefilled default name is selected so typing replaces it.
        playlistName.selectAll();
        // A cover chosen earlier but not yet used or reset reappears in the preview.
        loadCoverPreview();

        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes(R.string.str_btn_add_new_playlist)
                .cancelable(false)
                .customView(view)
                .actions(
                        DialogItem.create(SongUtils.getContextThemeData(activity, R.attr.home_accent_color), R.string.action_create, (v, dialog) -> onCreateConfirmed(playlistName, string1, string2, customName, v, dialog)),
                        DialogItem.createSecondary(R.string.cancel, (v, dialog) -> onCancelClicked(playlistName, v, dialog))
                );

        try {
            // The focus listener is installed before the delayed focus request, so that request
            // opens the keyboard.
            playlistName.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
            playlistName.postDelayed(() -> focusEditText(playlistName), 150);
            return DialogUtils.newCommonDialog(activity, builder.build());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Null when building the dialog threw; AddToPlaylistPresenter checks for it before adding
        // its dismiss listener.
        return null;
    }

    public void createForSongs(List<Song> songs, String tag) {
        // Confirming saves the given songs into the new playlist with the tag instead of opening
        // it.
        createDialog((playlistPresenter, playlistName) -> savePlayingQueue(songs, tag, playlistPresenter, playlistName), "pqa1", "pqa2");
    }
}
