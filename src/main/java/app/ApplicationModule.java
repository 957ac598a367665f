/*
 * Keeps one shared instance that owns the local GreenDAO database session, the video repository,
 * the cover-photo and lyrics folder paths under external storage, and an ad manager. init first
 * calls destroy to release any earlier state, then opens a writable database named
 * "local-music-db", builds a DaoSession and a GreenDAOHelper over it, and fills the remaining
 * fields. isInitialized reports whether init has run since the last destroy by checking the stored
 * context. Callers that may run before init can use getGreenDaoHelperOrInit, which initializes on
 * demand. loadAppConfig is static and separate, copying string resources and ad flags into static
 * fields of UCropActivity.
 */
package app;

import ads.AdManager;
import ads.AppAdManager;

import adsconfig.FeatureFlags;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.local.dao.DatabaseUpgradeHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.DaoSession;
import com.obralix.music.mp3.mp3player.R;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.greenrobot.greendao.database.Database;

import app.util.FeatureGate;

import app.video.repository.VideoRepository;
import app.video.repository.VideoRepositoryProvider;

public class ApplicationModule {

  /**
   * Video repository set by init and returned by getSettings; null until init runs.
   */
  private VideoRepository settings;
  /**
   * Built by init, or by getCoverPhotoPath if it is still null.
   */
  private StringBuilder coverPhotoPath = null;
  private StringBuilder lyricsPath = null;
  /**
   * Application context; being non-null is the flag read by isInitialized and destroy.
   */
  private Context context;
  private GreenDAOHelper greenDAOHelper;
  private DatabaseUpgradeHelper dbHelper;
  private Database database;
  private DaoSession daoSession;
  private static ApplicationModule instance;
  /**
   * Stays null if building the AdManager in init throws.
   */
  private AdManager dataManager;

  /**
   * Synchronized on the class, so two threads racing on the first call still get the same
   * instance.
   */
  public static synchronized ApplicationModule getInstance() {
    if (instance == null) {
      instance = new ApplicationModule();
    }
    return instance;
  }

  /**
   * If any resource lookup or the feature gate throws, the exception goes to Crashlytics and the
   * assignments after it are skipped.
   */
  public static void loadAppConfig(Context context) {
    try {
      UCropActivity.banner_id = context.getString(R.string.native_ads_bottom_other);
      UCropActivity.canShowAds = FeatureGate.isFeatureAvailable(context);
      UCropActivity.testAds = FeatureFlags.enabled;
      UCropActivity.editTextTitle = context.getString(R.string.str_edit_intent);
      UCropActivity.rotatetxt = context.getString(R.string.str_rotate_txt);
      UCropActivity.zoomtxt = context.getString(R.string.str_zoom_txt);
    } catch (Exception ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
  }

  public synchronized void init(Context context) {
    destroy();
    // Storing the application context keeps the shared instance from holding the caller's
    // Activity.
    this.context = context.getApplicationContext();
    // The database comes from this helper and the session from a DaoMaster over that database, so
    // these three steps must stay in this order.
    dbHelper = new DatabaseUpgradeHelper(context.getApplicationContext(), "local-music-db");
    database = dbHelper.getWritableDb();
    daoSession = new DaoMaster(database).newSession();
    //setup GreenDao
    greenDAOHelper = new GreenDAOHelper(context.getApplicationContext(), daoSession);
    settings = VideoRepositoryProvider.getVideoRepository(context);
    coverPhotoPath = new StringBuilder();
    // For example, with a storage root of /storage/emulated/0 and "/" as the separator, this
    // appends the root, the app folder name and "coverphoto", joined by slashes.
    coverPhotoPath.append(
        Environment.getExternalStorageDirectory()
            + File.separator
            + "CBlueMusicPlayer"
            + File.separator
            + "coverphoto");
    lyricsPath = new StringBuilder();
    lyricsPath.append(
        Environment.getExternalStorageDirectory()
            + File.separator
            + "CBlueMusicPlayer"
            + File.separator
            + "lyrics");

    try {
      dataManager = new AdManager(AppAdManager.Holder.getInstance().get(AppAdManager.class));
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing unless context is set. It closes the upgrade helper, clears the session's cached
   * entities, closes the database and nulls each field, so the next init starts from scratch.
   */
  public void destroy() {
    Log.i("ApplicationModule", " godestroy");
    if (context != null) {
      context = null;

      if (dbHelper != null) {
        dbHelper.close();
        dbHelper = null;
      }

      if (daoSession != null) {
        daoSession.clear();
        daoSession = null;
      }

      if (database != null) {
        database.close();
        database = null;
      }

      greenDAOHelper = null;
    }
  }

  public synchronized boolean isInitialized() {
    return context != null;
  }

  /**
   * Returns the same mutable StringBuilder on every call, so anything appended by a caller changes
   * the path that later callers see.
   */
  public StringBuilder getCoverPhotoPath() {
    if (coverPhotoPath == null) {
      coverPhotoPath = new StringBuilder();
      coverPhotoPath.append(
          Environment.getExternalStorageDirectory()
              + File.separator
              + "CBlueMusicPlayer"
              + File.separator
              + "coverphoto");
    }

    return coverPhotoPath;
  }

  public StringBuilder getLyricsPath() {
    if (lyricsPath == null) {
      lyricsPath = new StringBuilder();
      lyricsPath.append(
          Environment.getExternalStorageDirectory()
              + File.separator
              + "CBlueMusicPlayer"
              + File.separator
              + "lyrics");
    }

    return lyricsPath;
  }

  public AdManager getDataManager() {
    return dataManager;
  }

  public GreenDAOHelper getGreenDaoHelper() {
    return greenDAOHelper;
  }

  /**
   * Synchronized, and calls init only while the helper is null; later calls return the existing
   * helper.
   */
  public synchronized GreenDAOHelper getGreenDaoHelperOrInit(Context context) {
    if (greenDAOHelper == null) {
      init(context);
    }
    return greenDAOHelper;
  }

  public VideoRepository getSettings() {
    return settings;
  }
}
