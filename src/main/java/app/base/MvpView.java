package app.base;

/**
 * Marker for the views that a BasePresenter attaches.
 */
public interface MvpView {
}
