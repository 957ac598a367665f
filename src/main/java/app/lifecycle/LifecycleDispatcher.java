/*
 * Keeps an ordered list of LifecycleView objects and forwards each LifecycleEvent to every
 * registered one, in registration order, by calling the matching callback. register ignores null
 * and any view already in the list (by equals), so each view gets at most one call per dispatch;
 * unregister ignores null.
 */
package app.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {
    private final List<LifecycleView> views;

    public LifecycleDispatcher() {
        views = new ArrayList<>();
    }

    public void register(LifecycleView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void unregister(LifecycleView view) {
        if (view != null) {
            views.remove(view);
        }
    }

    public void dispatch(LifecycleEvent event) {
        for (int i = 0; i < views.size(); i++) {
            if (event == LifecycleEvent.ON_CREATE) {
                views.get(i).onCreate();
            } else if (event == LifecycleEvent.ON_START) {
                views.get(i).onStart();
            } else if (event == LifecycleEvent.ON_RESUME) {
                views.get(i).onResume();
            } else if (event == LifecycleEvent.ON_PAUSE) {
                views.get(i).onPause();
            } else if (event == LifecycleEvent.ON_STOP) {
                views.get(i).onStop();
            } else if (event == LifecycleEvent.ON_DESTROY) {
                // ON_DESTROY has no callback of its own; it calls detach, so the view lets go of
                // its host activity's dialog and listener list.
                views.get(i).detach();
            }
        }
    }
}
