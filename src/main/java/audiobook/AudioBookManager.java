package audiobook;

import com.obralix.music.data.models.AudioBook;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audiobooks in memory, by the track id (the song's cursor id) of each, with their resume
 * positions. The music service and the audiobook screens fill it from the database.
 */
public class AudioBookManager {
    private static volatile AudioBookManager instance;

    private final Map<Integer, AudioBook> books = new ConcurrentHashMap<>();

    public static AudioBookManager getInstance() {
        if (instance == null) {
            synchronized (AudioBookManager.class) {
                if (instance == null) {
                    instance = new AudioBookManager();
                }
            }
        }
        return instance;
    }

    public void setAudioBooks(List<AudioBook> audioBooks) {
        books.clear();
        if (audioBooks != null) {
            for (AudioBook audioBook : audioBooks) {
                if (audioBook != null) {
                    books.put(audioBook.getTrackId(), audioBook);
                }
            }
        }
    }

    public AudioBook getAudioBook(int trackId) {
        return books.get(trackId);
    }

    public boolean isAudioBook(int trackId) {
        return books.containsKey(trackId);
    }

    public void updateSeekPosition(int trackId, long seekPosition) {
        AudioBook audioBook = books.get(trackId);
        if (audioBook != null) {
            audioBook.setSeekPos(seekPosition);
        }
    }

    public void release() {
        books.clear();
    }
}
