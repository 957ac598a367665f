/*
 * Names two browser events: opening a browser and a change in its history.
 */
package app.browser;

public enum BrowserEvent {
  OPEN_BROWSER,
  BROWSER_HISTORY_CHANGED,
}
