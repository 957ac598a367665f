/*
 * Queues a list of songs behind the current one through MusicPlayer, in two ways that differ only
 * in the MusicPlayer call and the toast text. If the list's first song has the same cursorId as
 * the song now playing, it is removed from the caller's list in place so it is not queued again.
 * If that song was the only one, a toast appears and nothing is queued. A list that isEmptyList
 * reports as empty does nothing.
 */
package app.songlist;

import android.content.Context;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.UtilsLib;

import java.util.List;

import app.util.SongUtils;

public class PlayNextHelper {
     public static void enqueueNext(Context context, List<Song> allSongs) {
        if (!UtilsLib.isEmptyList(allSongs)) {
            Song firstSong = allSongs.get(0);
            // Songs are matched by cursorId, not by object identity, so a separate Song instance
            // of the playing track still counts as the same song.
            if (MusicPlayer.getCurrentSong().cursorId == firstSong.cursorId) {
                if (allSongs.size() > 1) {
                    allSongs.remove(0);
                } else {
                    SongUtils.showStringResourceToast(context,
                            R.string.str_msg_cannot_enqueue_the_playing_song, "cant_playnext");
                    return;
                }

            }
            MusicPlayer.addToPlayingQueue(allSongs);
        }
    }

    public static void playNext(Context context, List<Song> allSongs) {
        if (!UtilsLib.isEmptyList(allSongs)) {
            Song firstSong = allSongs.get(0);
            if (MusicPlayer.getCurrentSong().cursorId == firstSong.cursorId) {
                if (allSongs.size() > 1) {
                    allSongs.remove(0);
                } else {
                    SongUtils.showStringResourceToast(context,
                            R.string.str_msg_cannot_playnext_playing_song, "cant_playnext");
                    return;
                }
            }

            MusicPlayer.appendToPlayingQueue(allSongs);
        }
    }

}
