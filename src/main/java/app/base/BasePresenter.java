package app.base;

import app.task.a_2;

/**
 * The view is held only between attachView and detachView. Check isViewAttached before using
 * getView.
 */
public class BasePresenter<V extends MvpView> {
    private V view;
    protected a_2 disposables = new a_2();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // After this, getView returns null.
        view = null;
        disposables.e();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
