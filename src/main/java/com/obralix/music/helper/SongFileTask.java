/*
 * Holds one file operation as a type plus an untyped argument array and carries it out in execute2
 * by dispatching on the type. The meaning and casts of args depend on the type: RENAME and
 * RENAMEFILE read a song and two strings, DELETE reads a song or a list of songs, and both tag
 * types read a song and a field map. Each branch silently does nothing when args[0] is not of the
 * expected class.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.tageditor.BaseTagEditDialog;
import com.obralix.music.ui.tageditor.TagSaveTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.SongUtils;

public class SongFileTask {
    public enum TaskType {
        DELETE, RENAME, EDITAG, EDITAGWIHTOUTARTWORK, RENAMEFILE
    }

    /**
     * Public and mutable, so a caller can change the operation or its arguments before execute2
     * runs.
     */
    public SongFileTask.TaskType type;
    public Object[] args;

    public SongFileTask(SongFileTask.TaskType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public void execute2(final Context context) {
        switch (this.type) {
            // For a Song, args[1] and args[2] are both cast to String and passed to
            // MusicPlayer.renameSong. Any other item goes to MediaActionHelper with only args[1].
            case RENAME: {
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    MusicPlayer.renameSong(context, song, (String) args[1], (String) args[2]);
                } else {
                    MediaActionHelper mediaActionHelper = new MediaActionHelper(context);
                    mediaActionHelper.renameItem(this.args[0], (String) this.args[1]);
                }
                break;
            }
            case RENAMEFILE: {
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    MusicPlayer.renameSong(context, song, (String) args[1], (String) args[2]);
                }
                break;
            }
            // The batch path only recognises an ArrayList instance. A different List
            // implementation reaches neither branch and nothing is deleted.
            case DELETE: {
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    MusicPlayer.deleteSong2(context, song);
                } else if (args[0] instanceof ArrayList) {
                    List<Song> songs = (List<Song>) args[0];
                    // A failure during the batch delete is reported with the delete-failed toast.
                    try {
                        SongUtils.deleteSongsPermanently(context, songs);
                    } catch (Exception e) {
                        SongUtils.showStringResourceToast(context, R.string.str_msg_delete_song_failed, "del_songs_fail");
                    }
                }
                break;
            }
            case EDITAG: {
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    Map fieldKeyValueMap = (Map) args[1];
                    // onConfirm shows its toast on whatever thread calls it. onCancel posts its
                    // toast to the main looper, so the failure toast is safe to show from a
                    // background callback.
                    new TagSaveTask(context, new BaseTagEditDialog.TagEditCallback() {
                        @Override
                        public void onConfirm() {
                            SongUtils.showStringResourceToast(context, R.string.str_edit_tag_success, "edtag_ok");
                        }

                        @Override
                        public void onCancel() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    SongUtils.showStringResourceToast(context, R.string.str_edit_tag_fail, "edtag_not");
                                }
                            });
                        }
                    }).execute(new TagSaveTask.TagSaveParams(song, Collections.singletonList(song.getData()), fieldKeyValueMap, null));
                }
                break;
            }
            // Takes the same song and field map as EDITAG but saves through
            // SongUtils.saveSongTagsAndRetry, with no callback toasts here.
            case EDITAGWIHTOUTARTWORK: {
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    Map fieldKeyValueMap = (Map) args[1];
                    SongUtils.saveSongTagsAndRetry(context, song, fieldKeyValueMap);
                }
                break;
            }
        }
    }
}
