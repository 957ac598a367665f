package com.obralix.music;

import android.app.Application;

import com.obralix.music.data.local.dao.GreenDAOHelper;

import app.ApplicationModule;

/** For tests: the app's database as BaseApplication opens it at start. */
public final class AppDatabase {

    private AppDatabase() {
    }

    /**
     * Waits for the startup thread to open "local-music-db", then opens it again for this test:
     * the module is a singleton, so in a later test of the same run it still holds the previous
     * test's database and the startup thread leaves it as it is.
     */
    public static GreenDAOHelper await(Application app) throws InterruptedException {
        ApplicationModule module = ApplicationModule.getInstance();
        long end = System.nanoTime() + 10_000_000_000L;
        while (module.getGreenDaoHelper() == null && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        module.init(app);
        return module.getGreenDaoHelper();
    }
}
