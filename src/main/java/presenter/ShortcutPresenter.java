/*
 * loadShortcuts hides the content, runs the load on the io scheduler and returns to the main
 * thread. On success it shows the content and passes the map on; on failure it logs the error and
 * only shows the content again. Each callback first checks that the view is still attached.
 */
package presenter;

import android.content.Context;

import app.base.BasePresenter;

import com.obralix.music.shortcut.ShortcutDataLoader;
import com.utility.DebugLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import rx.AndroidSchedulers;

/**
 * Loads the shortcut candidates off the main thread (ShortcutDataLoader refuses the main thread)
 * and hands them to the attached view.
 */
public class ShortcutPresenter extends BasePresenter<ShortcutView> {

    private final Context context;

    public ShortcutPresenter(Context context) {
        this.context = context;
    }

    public void loadShortcuts() {
        if (isViewAttached()) {
            getView().hideContent();
        }
        ShortcutDataLoader loader = ShortcutDataLoader.getInstance();
        // The loader is shared, so the context is set on it right before each load.
        loader.setContext(context);
        disposables.add(Single.fromCallable(loader::loadShortcutData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shortcuts -> {
                    if (isViewAttached()) {
                        getView().showContent();
                        getView().onShortcutsLoaded(shortcuts);
                    }
                }, error -> {
                    DebugLog.loge(error);
                    if (isViewAttached()) {
                        getView().showContent();
                    }
                }));
    }
}
