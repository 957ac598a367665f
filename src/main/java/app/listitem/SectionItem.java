/*
 * Describes a list section by id and count, plus an ActionCallback for loading its List of Object
 * contents; this class stores the loader but never invokes it.
 */
package app.listitem;

import java.io.Serializable;
import java.util.List;

import callback.ActionCallback;

public class SectionItem implements Serializable {
    /**
     * Package-private and never assigned in this class, so it reads -1 unless other code in
     * app.listitem sets it.
     */
    int rank = -1;
    private final int sectionId;
    private final ActionCallback<List<Object>> loader;
    private final int count;

    public SectionItem(int sectionId, int count, ActionCallback<List<Object>> loader) {
        this.sectionId = sectionId;
        this.loader = loader;
        this.count = count;
    }

    /**
     * Both factories leave count at -1; this one also leaves sectionId at -1.
     */
    public static SectionItem create(ActionCallback<List<Object>> collectionLoader) {
        return new SectionItem(-1, -1, collectionLoader);
    }

    public static SectionItem createWithId(int id, ActionCallback<List<Object>> loader) {
        return new SectionItem(id, -1, loader);
    }

    public ActionCallback<List<Object>> getLoader() {
        return loader;
    }

    public int getCount() {
        return count;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getRank() {
        return rank;
    }
}
