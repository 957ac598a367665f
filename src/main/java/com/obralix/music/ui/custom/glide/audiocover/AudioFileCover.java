package com.obralix.music.ui.custom.glide.audiocover;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The picture embedded in an audio file, as a Glide model; Loader reads it.
 */
public class AudioFileCover {
    public final String filePath;

    public AudioFileCover(String filePath) {
        this.filePath = filePath;
    }

    public static class Loader implements StreamModelLoader<AudioFileCover> {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final AudioFileCover model, int width, int height) {
            return new DataFetcher<InputStream>() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(model.filePath);
                        byte[] picture = retriever.getEmbeddedPicture();
                        if (picture == null) {
                            throw new FileNotFoundException("no picture in " + model.filePath);
                        }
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
                    return "audiofilecover:" + model.filePath;
                }

                @Override
                public void cancel() {
                }
            };
        }
    }
}
