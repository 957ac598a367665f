package app.lockscreen;

import androidx.lifecycle.LiveData;

import app.ApplicationModule;

import java.util.Set;

import th.a_2;

import uh.n_2;

/**
 * Supplies the favorite-repository LiveData that LockScreenView reads as a set of video ids.
 */
final class FavoriteSetLiveDataProvider extends n_2 implements a_2<LiveData<Set<Long>>> {

    public static final FavoriteSetLiveDataProvider INSTANCE = new FavoriteSetLiveDataProvider();

    FavoriteSetLiveDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<Set<Long>> invoke() {
        return ApplicationModule.getInstance().getSettings().getFavoriteRepository().getFavoriteSetLiveData();
    }
}
