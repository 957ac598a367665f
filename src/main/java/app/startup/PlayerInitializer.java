package app.startup;

import android.content.Context;

public final class PlayerInitializer {

  static {
    // Reads the shared sender so its holder is initialized together with this class.
    VideoService.RefreshNotifier.Companion sender = VideoService.RefreshNotifier.Companion;
  }

  public static void initialize(Context context) {
    // Each call sends a refresh through the single static sender.
    VideoService.RefreshNotifier.Companion.sendRefresh(context);
  }
}
