/*
 * Wraps an Android View with a final visibility flag; createVisible is create with true, and
 * position is never set here, so it stays 0.
 */
package app.listitem;

import android.view.View;

public class ViewItem extends ListItem {
    private final View view;
    private final boolean visible;

    public ViewItem(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }
    public static ViewItem createVisible(View view) {
        return new ViewItem(view, true);
    }
    public static ViewItem create(View view, boolean visible) {
        return new ViewItem(view, visible);
    }
    public View getView() {
        return view;
    }
    public boolean isVisible() {
        return visible;
    }
}
