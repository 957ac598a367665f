/*
 * Holds a presenter's MVP view between attachView and detachView; detaching also clears the Rx
 * subscriptions in disposables, which stays reusable afterwards.
 */
package app.base;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<V extends MvpView> {
    private V view;
    protected CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        disposables.clear();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
