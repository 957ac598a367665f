package videosearch;

import reflect.KClass;

import android.app.Application;

import androidx.lifecycle.s_2;
import androidx.lifecycle.w0_2;
import androidx.lifecycle.y0_2;
import androidx.lifecycle.z0_2;

import app.task.CompositeDisposable;

import runtime.Preconditions;

import viewmodel.CreationExtras;

/**
 * Supplies the application, lifecycle owner and disposable container that VideoSearchViewModel
 * needs in its constructor.
 */
public final class VideoSearchViewModelFactory implements y0_2.c_2 {
    private CompositeDisposable compositeDisposable;
    private Application application;
    private s_2 lifecycleOwner;

    public VideoSearchViewModelFactory(Application application, s_2 lifecycleOwner, CompositeDisposable mCompositeDisposable) {
        Preconditions.checkNotNullParameter(application, "application");
        Preconditions.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Preconditions.checkNotNullParameter(mCompositeDisposable, "mCompositeDisposable");
        this.application = application;
        this.lifecycleOwner = lifecycleOwner;
        this.compositeDisposable = mCompositeDisposable;
    }

    @Override
    public <T extends w0_2> T a(Class<T> cls) {
        Preconditions.checkNotNullParameter(cls, "modelClass");
        // Always returns a VideoSearchViewModel whatever class is asked for, so callers must
        // request that class or the unchecked cast fails at their side.
        return (T) new VideoSearchViewModel(this.application, this.lifecycleOwner, this.compositeDisposable);
    }

    @Override
    public w0_2 b(Class modelClass, CreationExtras extras) {
        // Both extras-taking overloads hand this factory to z0_2.
        return z0_2.c(this, modelClass, extras);
    }

    @Override
    public w0_2 c(KClass modelClass, CreationExtras extras) {
        return z0_2.a(this, modelClass, extras);
    }
}
