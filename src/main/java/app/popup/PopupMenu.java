/*
 * A small menu of icons and titles shown in a ListPopupWindow. addItem appends a map with the keys
 * title and icon, which show binds through a SimpleAdapter to the row's text and image views. Each
 * call to show creates a new modal window anchored to the given view. A tap first dismisses the
 * window and then passes the click on to the listener given to show.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupMenu {

    @Nullable
    private ListPopupWindow popupWindow;
    @NonNull
    private final List<HashMap<String, Object>> items = new ArrayList<>();

    private void onItemSelected(@Nullable AdapterView.OnItemClickListener listener, AdapterView<?> parent,
                                View view, int position, long id) {
        // Closes the menu before the listener runs, so the listener finds it already dismissed.
        dismiss();
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }

    public void addItem(String title, @DrawableRes int iconRes) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("title", title);
        item.put("icon", iconRes);
        items.add(item);
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow.clearListSelection();
        }
    }

    public void show(Context context, View anchor, @Nullable AdapterView.OnItemClickListener listener) {
        popupWindow = new ListPopupWindow(context);

        final SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_popup_menu,
                new String[]{"title", "icon"}, new int[]{R.id.tv_menu_title, R.id.iv_menu_icon});
        popupWindow.setAnchorView(anchor);
        popupWindow.setModal(true);
        popupWindow.setAdapter(adapter);
        // Fixed width of 180dp, converted to pixels for the current device.
        popupWindow.setContentWidth(SizeUtils.dp2px(180));
        popupWindow.setOnItemClickListener((parent, view, position, id) ->
                PopupMenu.this.onItemSelected(listener, parent, view, position, id));
        popupWindow.show();
    }
}
