/*
 * Supplies VideoSearchViewModel instances to a ViewModelProvider, handing each one the
 * application, lifecycle owner and composite disposable given to this factory.
 */
package videosearch;

import android.app.Application;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSearchViewModelFactory implements ViewModelProvider.Factory {
    private CompositeDisposable compositeDisposable;
    private Application application;
    private LifecycleOwner lifecycleOwner;

    public VideoSearchViewModelFactory(Application application, LifecycleOwner lifecycleOwner, CompositeDisposable mCompositeDisposable) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(mCompositeDisposable, "mCompositeDisposable");
        this.application = application;
        this.lifecycleOwner = lifecycleOwner;
        this.compositeDisposable = mCompositeDisposable;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        Intrinsics.checkNotNullParameter(cls, "modelClass");
        // The requested class is never inspected. Whatever class is asked for, a
        // VideoSearchViewModel is returned through an unchecked cast to T, sharing this factory's
        // disposable container.
        return (T) new VideoSearchViewModel(this.application, this.lifecycleOwner, this.compositeDisposable);
    }
}
