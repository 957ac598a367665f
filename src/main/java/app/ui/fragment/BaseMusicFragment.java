/*
 * Base music fragment that captures its Context in onCreate, clears its CompositeDisposable when
 * the view is destroyed, and always reports itself ready.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;
import app.webview.UrlLoader;

import com.obralix.music.ui.base.BaseFragment;

public abstract class BaseMusicFragment extends BaseFragment implements UrlLoader {
    protected Context context;
    protected final CompositeDisposable disposables2 = new CompositeDisposable();
    protected final Object viewLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable for the next view.
        disposables2.clear();
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
