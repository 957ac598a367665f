/*
 * Supplies the three pages of a FragmentStatePagerAdapter and keeps references to the queue and
 * song pages so the host can call them. getItem only creates new fragments, while instantiateItem
 * sees both new and state-restored ones, so the references are taken there. getItemPosition
 * reports every page as gone, so a data-set change drops and rebuilds all three, and
 * instantiateItem then updates the references.
 */
package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obralix.music.ui.player.LyricsFragment;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;

import ui.queue.PlayingQueueFragment;

/**
 * The pages of the player screen, in the order of its tabs: queue, song, lyrics. Only the page
 * shown is resumed. notifyDataSetChanged rebuilds every page (a player theme change).
 */
public class SearchType extends FragmentStatePagerAdapter {
    private PlayingQueueFragment queueFragment;
    private PlayingPlayerFragmentNew songFragment;

    public SearchType(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 is the queue and 1 the song; 2, or any other position, gives lyrics.
        if (position == 0) {
            return PlayingQueueFragment.newInstance();
        } else if (position == 1) {
            return PlayingPlayerFragmentNew.newInstance();
        }
        return LyricsFragment.newInstance();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super returns a fragment restored from saved state when there is one, without calling
        // getItem.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof PlayingQueueFragment) {
            queueFragment = (PlayingQueueFragment) fragment;
        } else if (fragment instanceof PlayingPlayerFragmentNew) {
            songFragment = (PlayingPlayerFragmentNew) fragment;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Null until the pager has instantiated page 0.
     */
    public PlayingQueueFragment getQueueFragment() {
        return queueFragment;
    }

    public PlayingPlayerFragmentNew getSongFragment() {
        return songFragment;
    }
}
