/*
 * Supplies a view pager with one preview fragment per constant of the theme enum, in declaration
 * order, so page i previews the i-th value.
 */
package player.theme;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.ui.player.player_theme_manager.PreviewPlayerThemeFragment;

import java.util.Arrays;

/**
 * Show the set of themes
 */
public class PlayerThemePagerAdapter extends FragmentStatePagerAdapter {

    public PlayerThemePagerAdapter(FragmentManager fm) {
        // 1: only the current fragment is resumed
        super(fm, 1);
    }

    /**
     * The page count tracks the enum, so adding a constant adds a page with no other change.
     */
    @Override
    public int getCount() {
        return PlayerTheme.values().length;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2: position changed, page gets recreated
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // Index lookup into the enum values; a position outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        PlayerTheme theme = Arrays.asList(PlayerTheme.values()).get(position);
        return PreviewPlayerThemeFragment.newInstance(theme);
    }
}
