package looper;

import static looper.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obralix.music.AppDatabase;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The music tests' shared data: songs of the app's database and the music service that plays them. */
public final class MusicData {

    private MusicData() {
    }

    /** Songs of these titles, 180 s each, as files in the folder; with covers, each names a cover photo of its own. */
    public static List<Song> songs(TemporaryFolder music, boolean covers, String... titles) throws IOException {
        List<Song> songs = new ArrayList<>();
        for (String title : titles) {
            songs.add(new Song(null, songs.size() + 1, title, 0, music.newFile(title + ".mp3").getPath(), 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, covers ? title + ".png" : null, covers, false, 0L, false, 0L));
        }
        return songs;
    }

    /** Creates the music service, bound as the app binds it, whose player takes each song to last the given time. */
    public static MusicService start(ServiceController<MusicService> controller, int millis) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        MusicService service = controller.create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    /** Plays songs of these titles through the music service, the first one now. */
    public static MusicService play(TemporaryFolder music, String... titles) throws Exception {
        return play(Robolectric.buildService(MusicService.class), 180000, songs(music, false, titles));
    }

    /** Saves the songs, starts the service and plays them, the first one now. */
    public static MusicService play(ServiceController<MusicService> controller, int millis, List<Song> songs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase.await(app).saveSongsWithoutCheck(songs);
        MusicService service = start(controller, millis);
        waitFor(service::isQueueLoaded);
        MusicPlayer.playSongsInOrder(app, songs, 0, true);
        waitFor(() -> MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong() != null
                && songs.get(0).getTitle().equals(MusicPlayer.getCurrentSong().getTitle()));
        return service;
    }
}
