/*
 * Lists bookmarks in a RecyclerView, showing each title and the host of its URL, and forwards user
 * actions to a BookmarkActionListener. Row binding happens in the holder's setPosition, which
 * reads the shared bookmarks list by index and attaches the row-tap and overflow-menu handlers.
 * The menu's edit and delete entries are mapped to listener calls by their order in the menu. The
 * constructor keeps the caller's list reference without copying it, so whoever changes that list
 * has to notify the adapter.
 */
package com.obralix.music.ui.browser.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.mp3.mp3player.R;

import app.base.BaseViewHolder;
import app.popup.PopupMenu;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import app.web.Bookmark;

public class ItemBrowserBookmarkAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final List<Bookmark> bookmarks;
    /**
     * May be null; taps and menu choices then do nothing, although the menu still opens.
     */
    private final BookmarkActionListener listener;

    public ItemBrowserBookmarkAdapter(Context context, List<Bookmark> bookmarks, BookmarkActionListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    /**
     * All per-row work is delegated to the holder's setPosition.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setPosition(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_browser_favorite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Row tap, the menu's edit entry (with the row index from the last bind) and its delete entry.
     */
    public interface BookmarkActionListener {
        void onBookmarkClick(Bookmark url);
        void onEditBookmark(Bookmark url, int position);
        void onDeleteBookmark(Bookmark url);
    }

    /**
     * ButterKnife.bind in the constructor fills these fields before any setPosition call.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_url)
        TextView tvUrl;
        @BindView(R.id.iv_menu_more)
        AppCompatImageView ivMoreMenu;
        @BindView(R.id.item_container)
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            final Bookmark bookmark = bookmarks.get(position);
            final String url = bookmark.getUrl();
            // When java.net.URL rejects the text, for instance because it has no scheme, the full
            // URL is shown; otherwise only the host is shown.
            String domain = url;
            try {
                domain = new URL(url).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            tvName.setText(bookmark.getTitle());
            tvUrl.setText(domain);

            // Listeners are replaced on every bind, so a recycled row acts on its current
            // bookmark. The captured position is the index at the last bind, not at the time of
            // the click.
            itemContainer.setOnClickListener(v -> onItemClick(bookmark, v));
            ivMoreMenu.setOnClickListener(v -> onMoreMenuClick(bookmark, position, v));
        }

        private void onItemClick(Bookmark bookmark, View v) {
            if (listener != null) {
                listener.onBookmarkClick(bookmark);
            }
        }

        private void onMoreMenuClick(Bookmark bookmark, int position, View v) {
            showPopupMenu(ivMoreMenu, bookmark, position);
        }
    }

    private void showPopupMenu(View anchor, Bookmark bookmark, int position) {
        PopupMenu popupMenu = new PopupMenu();
        popupMenu.addItem(context.getString(R.string.action_edit_bookmark), R.drawable.ic_edit);
        popupMenu.addItem(context.getString(R.string.action_delete_bookmark), R.drawable.ic_delete_white_24dp);
        // The click reports the entry's index within the menu, and onPopupMenuItemSelected maps
        // that index back to the order of the addItem calls above.
        popupMenu.show(context, anchor, (parent, v, menuPosition, id) -> onPopupMenuItemSelected(bookmark, position, parent, v, menuPosition, id));
    }

    private void onPopupMenuItemSelected(Bookmark bookmark, int bookmarkPosition, AdapterView<?> parent, View v, int menuPosition, long id) {
        if (listener == null) {
            return;
        }

        // 0 is edit and 1 is delete, matching the addItem order; any other index is ignored.
        switch (menuPosition) {
            case 0:
                listener.onEditBookmark(bookmark, bookmarkPosition);
                break;
            case 1:
                listener.onDeleteBookmark(bookmark);
                break;
        }
    }
}
