package looper;

import android.content.Intent;

import com.obralix.music.ui.video.models.Video;
import com.obralix.music.ui.video.player.VideoPlayerManager;
import com.obralix.music.ui.video.player.VideoPlayingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import app.ApplicationModule;
import app.video.repository.VideoRepository;

/** The video tests' shared data: videos the media player can play, the app's video repository and work off the main thread. */
public final class VideoData {

    private VideoData() {
    }

    /** A 60 s video under /sdcard/Movies that the media player stand-in plays. */
    public static Video video(long id, String title) {
        Video video = new Video(id, title, "/sdcard/Movies/" + title + ".mp4", 1000, 60000L, id, id, "640x360", "", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return video;
    }

    /** As the video list does: the videos become the queue, then the player screen opens on the first. */
    public static VideoPlayingActivity openPlayer(List<Video> videos) {
        VideoPlayerManager.Companion.getInstance().getController().setQueueAt(videos, 0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class).putExtra("video", videos.get(0));
        return Robolectric.buildActivity(VideoPlayingActivity.class, open).setup().get();
    }

    /** The video database refuses work on the main thread. */
    public static void inBackground(Runnable work) throws InterruptedException {
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                try {
                    work.run();
                    return;
                } catch (RuntimeException stillOpening) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        thread.start();
        thread.join(15000);
    }

    /** The app opens its data layer on a start-up thread. */
    public static VideoRepository repository() throws InterruptedException {
        for (int i = 0; i < 200 && ApplicationModule.getInstance().getSettings() == null; i++) Thread.sleep(50);
        return ApplicationModule.getInstance().getSettings();
    }
}
