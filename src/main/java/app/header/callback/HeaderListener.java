/*
 * Callbacks for a header's play and more actions, and for selecting an item.
 */
package app.header.callback;

import com.obralix.music.data.models.Header;

public interface HeaderListener {

    void onHeaderPlay(Header header);

    void onHeaderMore(Header header);

    void onItemSelected(Object object);
}
