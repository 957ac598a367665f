/*
 * Singleton zero-argument function that fetches the playlist DAO from the application settings.
 * The adder wraps it in a Kotlin lazy, so the lookup runs on first use.
 */
package addtoplaylist;

import app.ApplicationModule;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.selection.PlaylistDao2;

final class ServiceProvider extends Lambda<PlaylistDao2> implements Function0<PlaylistDao2> {
    public static final ServiceProvider INSTANCE = new ServiceProvider();

    ServiceProvider() {
        super(0);
    }

    @Override
    public final PlaylistDao2 invoke() {
        return ApplicationModule.getInstance().getSettings().getExtensionDao();
    }
}
