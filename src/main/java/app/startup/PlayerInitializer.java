package app.startup;

import android.content.Context;

public final class PlayerInitializer {

  static {
    // Reads the shared sender so its holder is initialized together with this class.
    RefreshNotifier.Holder.Sender sender = RefreshNotifier.Holder.sender;
  }

  public static void initialize(Context context) {
    // Each call sends a refresh through the single static sender.
    RefreshNotifier.Holder.sender.sendRefresh(context);
  }
}
