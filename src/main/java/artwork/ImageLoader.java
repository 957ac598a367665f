/*
 * Builds a Glide bitmap request for a song's cover through a small fluent chain: Builder.from,
 * optionally ignoreMediaStore, then asBitmap and build. build takes its source from createRequest
 * and attaches a cache signature from createSignature, so both steps see the same song. When the
 * song reads the picture inside its own audio file, EmbeddedPictureLoader hands Glide that picture
 * as a stream.
 */
package artwork;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.signature.StringSignature;
import com.obralix.music.data.models.Song;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.util.SongUtils;

/**
 * Glide request for a song's cover: the song's custom photo when it has one, else the picture in
 * the audio file (ignoreMediaStore) or the media store's album art.
 */
public class ImageLoader {

    /**
     * Base content URI; createRequest appends the song's albumId to it to address that album's
     * art.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private ImageLoader() {
    }

    /**
     * Picks one source and does not fall back at runtime: a custom photo wins, then the embedded
     * picture, and the album art URI only when the media store is allowed and an album id exists.
     */
    private static DrawableTypeRequest<?> createRequest(RequestManager requestManager, Song song, boolean ignoreMediaStore) {
        if (song.getCphoto()) {
            return requestManager.load(new File(SongUtils.resolveCoverPath(song.getCursorId(), song.getId(), song.getPhotoName())));
        }
        // A null albumId cannot be appended to the URI, so such songs always read the embedded
        // picture.
        if (ignoreMediaStore || song.albumId == null) {
            return requestManager.using(new EmbeddedPictureLoader()).load(song.data);
        }
        // albumId is unboxed here; the null case was handled above.
        return requestManager.load(ContentUris.withAppendedId(ALBUM_ART_URI, song.albumId));
    }

    /**
     * The signature changes whenever the image file changes, so Glide does not reuse a cached
     * bitmap made from older content.
     */
    private static StringSignature createSignature(Song song) {
        if (song.getCphoto()) {
            // For example, a photo named cover.jpg with last-modified 1000 gives "cover.jpg_1000".
            return new StringSignature(song.getPhotoName() + "_" + song.getCustomPhotoLastModified());
        }
        // Without a path the time is 0, so the signature becomes "null_0".
        long modified = song.data == null ? 0L : new File(song.data).lastModified();
        return new StringSignature(song.data + "_" + modified);
    }

    /**
     * Collects the request options; ignoreMediaStore starts false, so album art is used unless a
     * caller opts out.
     */
    public static class Builder {
        final RequestManager requestManager;
        final Song song;
        boolean ignoreMediaStore;

        private Builder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static Builder from(RequestManager requestManager, Song song) {
            return new Builder(requestManager, song);
        }

        public Builder ignoreMediaStore(boolean ignoreMediaStore) {
            this.ignoreMediaStore = ignoreMediaStore;
            return this;
        }

        public BitmapBuilder asBitmap() {
            return new BitmapBuilder(this);
        }
    }

    public static class BitmapBuilder {
        private final Builder builder;

        BitmapBuilder(Builder builder) {
            this.builder = builder;
        }

        /**
         * Each call builds a fresh request from the builder's current song and flag.
         */
        public BitmapRequestBuilder<?, Bitmap> build() {
            return createRequest(builder.requestManager, builder.song, builder.ignoreMediaStore)
                    .asBitmap()
                    .signature(createSignature(builder.song));
        }
    }

    /** Reads the picture stored in an audio file, given by its path. */
    static class EmbeddedPictureLoader implements StreamModelLoader<String> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(String path, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // A new retriever per load, released in the finally block whether a picture is
                    // found or not.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        byte[] picture = retriever.getEmbeddedPicture();
                        // Throwing here makes Glide treat a file with no picture as a failed load
                        // rather than an empty image.
                        if (picture == null) {
                            throw new FileNotFoundException("no picture in " + path);
                        }
                        // The picture is already copied into memory, so cleanup and cancel have
                        // nothing to close.
                        return new ByteArrayInputStream(picture);
                    } finally {
                        retriever.release();
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public String getId() {
                    // Glide's cache key for this fetch; the prefix keeps it apart from plain file
                    // keys of the same path.
                    return "embedded:" + path;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }
}
