package app.breadcrumbs;

import android.os.Bundle;

/**
 * Интерфейс для объекта, который может получить уведомление, когда
 * было зарегистрировано новое событие Firebase Analytics.
 */
public interface AnalyticsEventReceiver {

  /**
   * Вызывается, когда Firebase Analytics получает новое аналитическое событие.
   * @param name Имя события
   * @param event Параметры события
   */
  void onAnalyticsEvent(String name, Bundle event);
}
