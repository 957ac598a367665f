/*
 * Fetches, on each invoke, the LiveData of favorite ids from the extension DAO reached through
 * ApplicationModule's settings. A lazy delegate can then resolve it only when it is first read.
 */
package app.lockscreen;

import androidx.lifecycle.LiveData;

import app.ApplicationModule;

import java.util.Set;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class FavoriteSetLiveDataProvider extends Lambda<LiveData<Set<Long>>> implements Function0<LiveData<Set<Long>>> {

    public static final FavoriteSetLiveDataProvider INSTANCE = new FavoriteSetLiveDataProvider();

    FavoriteSetLiveDataProvider() {
        super(0);
    }

    @Override
    public final LiveData<Set<Long>> invoke() {
        return ApplicationModule.getInstance().getSettings().getExtensionDao().favoriteChanges();
    }
}
