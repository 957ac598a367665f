/*
 * Adapts the AnalyticsLogger interface to a Firebase AnalyticsConnector, passing each event name
 * and bundle unchanged to the connector given at construction.
 */
package app.breadcrumbs;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/**
 * Логирует события Firebase Analytics через AnalyticsConnector с источником "clx".
 */
public class AnalyticsConnectorLogger implements AnalyticsLogger {

  private final AnalyticsConnector connector;

  public AnalyticsConnectorLogger(AnalyticsConnector connector) {

    this.connector = connector;
  }

  @Override
  public void logEvent(String name, Bundle event) {
    connector.logEvent("clx", name, event);
  }
}
