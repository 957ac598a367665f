/*
 * Called when the home widget row's close listener fires.
 */
package app.home;

public interface WidgetListener {

    void onWidgetClick();

}
