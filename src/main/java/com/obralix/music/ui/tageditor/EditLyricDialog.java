/*
 * Shows a dialog for editing one song's lyrics and saving them. show2 builds the dialog around
 * this view and wires Discard, Save and an optional Search button. When the dialog is shown,
 * loadLyrics reads the song and its lyrics on the io scheduler, puts the text in the field, and
 * keeps it in lyricText as the baseline. On Save, the trimmed field is compared with that
 * baseline. If it changed, the caller's callback runs and then a Lyric record is written; if it
 * did not change, the dialog is simply dismissed.
 */
package com.obralix.music.ui.tageditor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ads.RemoteAdsConfig;
import app.ApplicationModule;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;
import dialog.DialogUtils;
import app.event.EventType;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import app.lifecycle.LifecycleView;
import storage.StorageUtils;
import app.util.SongUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditLyricDialog extends LifecycleView {

    /**
     * Filled when onCreate binds the inflated layout. The load result and the text watcher check
     * it for null before use.
     */
    @BindView(R.id.ed_lyric_content)
    EditText edLyricContent;
    /**
     * Set by loadLyric on the io thread. Until the load completes it is null, so openLyricSearch
     * does nothing and getSongPaths returns an empty list.
     */
    private Song song;
    /**
     * Holds the lyric-load subscription so that detach can cancel it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private long songId;
    /**
     * The lyric as loaded, or "" when the song has none. Save compares the field against it, and
     * search passes it on.
     */
    private String lyricText = "";
    /**
     * Callback given to show2. While it is null, Save does nothing at all.
     */
    private Runnable onSaved;
    private MaterialDialog materialDialog;

    public EditLyricDialog(Context context) {
        super(context);
    }

    private void clearLyricText() {
        edLyricContent.setText("");
    }

    /**
     * Runs the callback in every branch, always before the database write. A Lyric is written only
     * when the text is non-null and a song with an id other than -1 is loaded. For example, song
     * id 42 gives new Lyric(keyMapping, text, "42").
     */
    private void saveLyricAndRun(String lyrics, Runnable run) {
        if (lyrics == null) {
            run.run();
        } else {
            if (song == null || song.getId() == -1) {
                run.run();
            } else {
                run.run();
                ApplicationModule.getInstance().getGreenDaoHelper()
                        .saveLyric(new Lyric(song.getKeyMapping(), lyrics, String.valueOf(song.getId())));
            }
        }
    }

    /**
     * A null baseline never counts as equal. Both sides are trimmed, so "la la \n" and "la la"
     * match and no save happens.
     */
    private boolean isSameLyric(String lyrics, String editText) {
        if (lyrics == null) {
            return false;
        } else {
            return TextUtils.equals(lyrics.trim(), editText.trim());
        }
    }

    /**
     * Runs on the io thread because of subscribeOn in loadLyrics. The value is emitted only while
     * the subscription is live, so nothing is delivered after detach clears it.
     */
    private void loadLyric(SingleEmitter<String> emitter) {
        song = ApplicationModule.getInstance().getGreenDaoHelper().getSong(songId);
        String lyrics = SongUtils.getLyricsForSong(song);
        lyricText = (lyrics != null ? lyrics : "");
        if (!emitter.isDisposed()) {
            emitter.onSuccess(lyricText);
        }
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Target of the positive (Save) button.
     */
    private static void onSaveClicked(EditLyricDialog editLyricDialog, MaterialDialog dialog, DialogAction which) {
        editLyricDialog.saveLyric2();
    }

    /**
     * Opens the web search first, then closes the dialog through DialogUtils using the activity.
     */
    private static void onSearchClicked(EditLyricDialog editLyricDialog, AppCompatActivity mActivity, MaterialDialog dialog, DialogAction which) {
        editLyricDialog.openLyricSearch();
        DialogUtils.dismissSafely(mActivity, dialog);
    }

    /**
     * Runs each time the dialog is shown. It starts the lyric load and announces DIALOG_SHOWING on
     * the default EventBus.
     */
    private static void onDialogShown(EditLyricDialog editLyricDialog, DialogInterface dialog) {
        editLyricDialog.loadLyrics();
        EventBus.getDefault().post(EventType.DIALOG_SHOWING);
    }

    /**
     * Both icons reach this method through the generated binding and are told apart by view id.
     */
    @OnClick({R.id.iv_copy_paste, R.id.iv_clear})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear) {
            clearLyricText();
        } else if (view.getId() == R.id.iv_copy_paste) {
            pasteFromClipboard();
        }
    }

    /**
     * Appends the clipboard text at the end of the current text rather than replacing it. A null
     * or empty clipboard is ignored.
     */
    private void pasteFromClipboard() {
        String clipString = SongUtils.getClipboardText(getContext());
        if (!TextUtils.isEmpty(clipString)) {
            edLyricContent.append(clipString);
        }
    }

    private void saveLyric2() {
        if (onSaved != null) {
            saveIfChanged(onSaved);
        }
    }

    private void saveIfChanged(Runnable runnable) {
        // The text is trimmed here, so leading and trailing whitespace is never saved.
        String newLyric = edLyricContent.getText().toString().trim();
        boolean isSame = isSameLyric(lyricText, newLyric);
        if (!isSame) {
            saveLyricAndRun(newLyric, runnable);

        } else {
            // Nothing changed, so the dialog only closes. The changed path leaves the dialog open.
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        }
    }

    private void openLyricSearch() {
        if (song != null) {
            // Search text combines title and artist, for example "Title - Artist".
            String artistName = song.title + " - " + song.artistName;
            String currentLyricTitle = getContext().getString(R.string.str_search_for_lyrics);
            WebSearchLyricActivity.start(getContext(), song, currentLyricTitle, artistName, lyricText);
        }
    }

    private EditLyricDialog setSongId(long songId) {
        this.songId = songId;
        return this;
    }

    /**
     * Static entry point. Because autoDismiss is false, no button closes the dialog by itself, and
     * each handler decides whether to dismiss.
     */
    public static MaterialDialog show2(AppCompatActivity m, long songId, Runnable onSaved) {
        MaterialDialog.Builder dialogBuilder = DialogUtils.createBaseBuilder(m);

        EditLyricDialog contentLyricView = new EditLyricDialog(m).setSongId(songId);
        dialogBuilder.customView(contentLyricView, true)
                .autoDismiss(false)
                .negativeText(R.string.discard)
                .onNegative((appdialog, which) -> dismissDialog(appdialog, which))
                .positiveText(R.string.save)
                .onPositive((appdialog, which) -> onSaveClicked(contentLyricView, appdialog, which));
        // The Search button exists only when the remote ads config enables it.
        if (RemoteAdsConfig.getSharedInstance().isSearchOnlineButtonShown()) {
            dialogBuilder.neutralText(R.string.search)
                    .onNeutral((appdialog, which) -> onSearchClicked(contentLyricView, m, appdialog, which));
        }
        MaterialDialog dialog = dialogBuilder.show();
        // saveIfChanged needs this reference to dismiss the dialog when nothing changed.
        contentLyricView.setMaterialDialog(dialog);
        dialog.setOnShowListener(dialogInterface -> onDialogShown(contentLyricView, dialogInterface));
        contentLyricView.onSaved = onSaved;
        return dialog;
    }

    private void setMaterialDialog(MaterialDialog materialDialog) {
        this.materialDialog = materialDialog;
    }

    public EditLyricDialog loadLyrics() {
        // Lyric is loaded on the io scheduler and shown on the main thread
        Single.<String>create(emitter -> EditLyricDialog.this.loadLyric(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(rx.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(String description) {
                        // The field can be null once bindings are cleared, so the result is then
                        // dropped.
                        if (edLyricContent != null) {
                            lyricText = description;
                            edLyricContent.setText(description);
                            // Places the cursor after the loaded text.
                            edLyricContent.setSelection(edLyricContent.getText().length());
                            // The limit is installed after setText, and an InputFilter only
                            // affects later edits, so loaded text is not cut.
                            setupTextLimit();
                        }
                    }

                    // Load errors are ignored, and the field stays empty.
                    @Override
                    public void onError(Throwable e) {
                    }

                    private void setupTextLimit() {
                        // Caps further input at 4000 characters.
                        edLyricContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});

                        edLyricContent.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (edLyricContent != null && getContext()!= null) {
                                    // The filter stops growth at 4000, so the toast fires on
                                    // changes made while the trimmed text sits at that cap. Text
                                    // padded with outer whitespace can reach the cap without the
                                    // warning.
                                    if (edLyricContent.getText().toString().trim().length() >= 4000) {
                                        Toast.makeText(getContext(),
                                                R.string.lyric_to_long, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                });
        return this;
    }

    /**
     * Returns a list with at most one path, the loaded song's data field, and an empty list before
     * the load.
     */
    protected List<String> getSongPaths() {
        List<String> songPaths = new ArrayList<>(1);
        if (song != null) songPaths.add(song.data);
        return songPaths;
    }

    @Override
    public void onCreate() {
        // The layout is attached to this view and bound here. This must happen before any use of
        // edLyricContent.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_lyric, this, true);
        ButterKnife.bind(this, view);
    }

    @Override
    public void detach() {
        // Exceptions from releasing storage are logged, so the disposables are still cleared and
        // super.detach still runs.
        try {
            this.materialDialog = null;
            StorageUtils.release();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Cancels a pending load, which loadLyric notices through isDisposed.
        disposables.clear();
        super.detach();
    }
}
