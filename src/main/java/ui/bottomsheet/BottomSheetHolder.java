package ui.bottomsheet;

public class BottomSheetHolder {

    /**
     * Held strongly until release(): a weakly held config could be collected between show() and
     * the sheet's initData(), and the sheet would close unseen.
     */
    private static BottomSheetHolder instance;
    private BottomMenuConfig config;

    public static BottomSheetHolder getInstance() {
        if (instance == null) {
            // A released holder is replaced by a fresh one with no config.
            instance = new BottomSheetHolder();
        }

        return instance;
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
