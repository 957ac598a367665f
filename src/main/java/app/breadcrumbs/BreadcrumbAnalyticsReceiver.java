package app.breadcrumbs;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Передаёт события Firebase Analytics в зарегистрированный BreadcrumbHandler
 * в виде JSON-строк с префиксом "$A$:".
 */
public class BreadcrumbAnalyticsReceiver implements AnalyticsEventReceiver,
        BreadcrumbSource {

  private BreadcrumbHandler breadcrumbs;

  private static String toJson(String name, Bundle event) throws JSONException {

    JSONObject json = new JSONObject();
    JSONObject args = new JSONObject();

    for (String key : event.keySet()) {
      args.put(key, event.get(key));
    }

    json.put("name", name);
    json.put("parameters", args);
    return json.toString();
  }

  /**
   * Регистрирует обработчик, которому будут передаваться события Firebase Analytics.
   * @param breadcrumbHandler Обработчик breadcrumbs
   */
  @Override
  public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {

    this.breadcrumbs = breadcrumbHandler;
    Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onAnalyticsEvent(String name, Bundle event) {
    // Только логируем события, если breadcrumbHandler был зарегистрирован
    if (breadcrumbs != null) {
      try {
        breadcrumbs.handleBreadcrumb("$A$:" + toJson(name, event));
      } catch (JSONException e) {
        Logger.getLogger().w("Unable to serialize Firebase Analytics event "
                + "to breadcrumb.");
      }
    }
  }
}
