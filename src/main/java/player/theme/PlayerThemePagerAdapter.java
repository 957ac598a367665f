package player.theme;

import androidx.fragment.app.e0_2;
import androidx.fragment.app.f_2;
import androidx.fragment.app.x_2;

import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.ui.player.player_theme_manager.PreviewPlayerThemeFragment;

import java.util.Arrays;

/**
 * Show the set of themes
 */
public class PlayerThemePagerAdapter extends e0_2 {

    /**
     * Pages are built through the fm passed in here.
     */
    public PlayerThemePagerAdapter(x_2 fm) {
        // 1: only the current fragment is resumed
        super(fm, 1);
    }

    @Override
    public int d() {
        // One page per PlayerTheme constant.
        return PlayerTheme.values().length;
    }

    @Override
    public int e(Object object) {
        // -2: position changed, page gets recreated
        return -2;
    }

    @Override
    public f_2 t(int position) {
        // position indexes PlayerTheme.values() in declaration order; an out-of-range position
        // throws from List.get.
        PlayerTheme theme = Arrays.asList(PlayerTheme.values()).get(position);
        return PreviewPlayerThemeFragment.newInstance(theme);
    }
}
