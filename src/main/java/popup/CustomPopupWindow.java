/*
 * PopupWindow subclass that adds no members, so it behaves exactly like PopupWindow.
 */
package popup;

import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
}
