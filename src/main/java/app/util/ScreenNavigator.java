/*
 * Starts the app's secondary screens from any context. Activity screens are started for a result
 * when the context is an activity, and otherwise in a new task. Tag editing and playlist details
 * are shown as fragments over the activity. Every method catches exceptions, logging or printing
 * them or, for playlist details, dropping them, so a failed navigation leaves the current screen
 * as it is.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.ui.tageditor.SongTagEditFragment;
import com.utility.DebugLog;

public class ScreenNavigator {

    public static void openBlacklist(Context context) {
        // Default request code for the blacklist screen; the caller's onActivityResult sees 14.
        openBlacklistForResult(context, 14);
    }

    public static void openBlacklistForResult(Context context, int requestCode) {
        try {
            Intent inSetting = new Intent(context, BlacklistActivity.class);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(inSetting, requestCode);
            } else {
                // A non-activity context has no task of its own, so starting an activity from it
                // needs a new task.
                inSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inSetting);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openCoverEditor(AppCompatActivity activity, Object obj) {
        try {
            Intent inEdit = new Intent(activity, ActivityChangeCover.class);
            if (obj instanceof Song) {
                // Songs are passed by id only; every other object must be Parcelable.
                inEdit.putExtra("LONG_SONG_ID_KEY", ((Song) obj).getId());
            } else if (obj instanceof Genre) {
                // Type 4 marks a genre; any other object is sent as type 1.
                inEdit.putExtra("EDIT_COVER_TYPE_KEY", 4);
                inEdit.putExtra("EDIT_COVER_OBJ", (Parcelable) obj);
            } else {
                inEdit.putExtra("EDIT_COVER_TYPE_KEY", 1);
                // A non-Parcelable object throws ClassCastException here, which is caught and
                // logged, so no screen opens.
                inEdit.putExtra("EDIT_COVER_OBJ", (Parcelable) obj);
            }
            activity.startActivity(inEdit);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void openTagEditor(AppCompatActivity activity, Object obj) {
        try {
            SongTagEditFragment searchDialogFragment = SongTagEditFragment.getInstance(obj);
            // Added into the activity's root content view, so the editor is drawn over the current
            // screen.
            FragmentUtils.add(activity.getSupportFragmentManager(), searchDialogFragment, android.R.id.content, false, true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void openPlayer(Context context) {
        openPlayerForResult(context, 12);
    }

    public static void openPlayerForResult(Context context, int requestCode) {
        try {
            Intent inFull = new Intent(context, ActivityPlayerNew.class);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(inFull, requestCode);
            } else {
                inFull.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Clear-top closes any activities above an existing player instance in the task
                // instead of stacking another one.
                inFull.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(inFull);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openQueue(Context context) {
        openQueueForResult(context, 13);
    }

    public static void openQueueForResult(Context context, int requestCode) {
        try {
            Intent inQueue = new Intent(context, ActivityPlayerNew.class);
            // The queue is the player activity opened with this page extra set to 0.
            inQueue.putExtra("EXTRA_QUEUE_PAGE_KEY", 0);
            inQueue.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Single-top with clear-top lets a running player on top receive this intent instead
            // of being recreated.
            inQueue.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(inQueue, requestCode);
            } else {
                inQueue.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(inQueue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Open playlist details screen
    public static void openPlaylistDetails(AppCompatActivity activity, Playlist playlist) {
        // Opens without the shortcut transition.
        boolean transition = false;
        showPlaylistDetails(activity, playlist, transition);
    }

    public static void showPlaylistDetails(AppCompatActivity activity, Playlist playlist, boolean isTransitionForShortcut) {
        try {
            PlaylistDetailsFragment_New playlistDetailsFragment = PlaylistDetailsFragment_New.newInstanceWithFlag(playlist, isTransitionForShortcut);
            // The main activity places the fragment through its own openFragment; other activities
            // get it added over their content.
            if (activity instanceof MainActivityBase) {
                ((MainActivityBase) activity).openFragment(playlistDetailsFragment);
            } else {
                FragmentUtils.add(activity.getSupportFragmentManager(), playlistDetailsFragment, android.R.id.content, false, true);
            }
        } catch (Exception ex) {
        }
    }

}
