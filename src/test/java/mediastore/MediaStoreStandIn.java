// Registers the stand-in for the device's media store with Robolectric, serving the audio and video files of one folder.
package mediastore;

import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public final class MediaStoreStandIn {

    private MediaStoreStandIn() {
    }

    /** Serves the files under folder as content://media/... for the rest of the test or run. */
    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider.setFolder(folder);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
