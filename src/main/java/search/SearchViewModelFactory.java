/*
 * Builds a SearchViewModel for each ViewModelProvider request from the application, lifecycle
 * owner and disposable container given once at construction. Every create call hands the same
 * three objects to the new view model.
 */
package search;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Supplies the application, lifecycle owner and disposable container that SearchViewModel
 * needs in its constructor.
 */
public final class SearchViewModelFactory implements ViewModelProvider.Factory {
    /**
     * The same container goes to every view model this factory creates.
     */
    private final CompositeDisposable compositeDisposable;
    private final Application application;
    private final LifecycleOwner lifecycleOwner;

    public SearchViewModelFactory(Application application, LifecycleOwner lifecycleOwner, CompositeDisposable mCompositeDisposable) {
        this.application = application;
        this.lifecycleOwner = lifecycleOwner;
        this.compositeDisposable = mCompositeDisposable;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is never read. The new SearchViewModel is cast to T unchecked.
        return (T) new SearchViewModel(application, lifecycleOwner, compositeDisposable);
    }
}
