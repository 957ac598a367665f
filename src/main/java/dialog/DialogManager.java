/*
 * Lazily created, process-wide holder for a single DialogConfig. release() drops the config's
 * references and clears the singleton, so the next getInstance() builds a new manager with no
 * config.
 */
package dialog;

public class DialogManager {

    private static DialogManager instance;
    private DialogConfig config;

    public static DialogManager getInstance() {
        if (instance == null) instance = new DialogManager();
        return instance;
    }

    public void release() {
        if (config != null) config.release();
        instance = null;
    }

    public DialogConfig getConfig() {
        return config;
    }

    public void setConfig(DialogConfig config) {
        this.config = config;
    }
}
