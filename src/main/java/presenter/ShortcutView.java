package presenter;

import app.base.LazyView;

import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.shortcut.ShortcutHelper;

import java.util.HashMap;
import java.util.List;

/**
 * The add-shortcut screen: shows the shortcut candidates of each type.
 */
public interface ShortcutView extends LazyView {

    void onShortcutsLoaded(HashMap<ShortcutHelper.ShortcutType, List<Shortcutable>> shortcutTableHashMap);
}
