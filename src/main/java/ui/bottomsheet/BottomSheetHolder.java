package ui.bottomsheet;

import java.lang.ref.WeakReference;

public class BottomSheetHolder {

    /**
     * Held weakly, so once no caller keeps a strong reference, the holder and its config can be
     * collected.
     */
    private static WeakReference<BottomSheetHolder> instance;
    private BottomMenuConfig config;

    public static BottomSheetHolder getInstance() {
        if (instance == null || instance.get() == null) {
            // A collected or released holder is replaced by a fresh one with no config.
            instance = new WeakReference<>(new BottomSheetHolder());
        }

        return instance.get();
    }

    /**
     * Drops the config's data source first, then clears the static reference so the next
     * getInstance creates a new holder.
     */
    public void release() {
        if (config != null) {
            config.releaseDataSource();
            config = null;
        }

        instance = null;
    }

    public BottomMenuConfig getConfig() {
        return config;
    }

    public void setConfig(BottomMenuConfig config) {
        this.config = config;
    }
}
