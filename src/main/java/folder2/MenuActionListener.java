/*
 * Callback that gives the caller the numeric id of a chosen folder menu item.
 */
package folder2;

public interface MenuActionListener {
    void onMenuItemSelected(int action);
}
