/*
 * Builds the main screen's pager tabs from the enabled entries of the saved tab order and supplies
 * one fragment per tab. Each tab's kind, taken modulo 30, picks a page type; createFragment reuses
 * a cached fragment of that type and records the tab's position. The get...TabIndex methods fill
 * the same position fields lazily by searching the tab list, and return TAB_NOT_AVAILABLE when no
 * tab matches. reloadTabs resets every cached position, while destroyItem and getItemPosition drop
 * cached fragments so the pager builds fresh ones. collectFragments refills the caches from
 * fragments the manager already holds.
 */
package app.ui.home;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.locale.LocaleItem;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.audiobook.BookFragment2;
import com.obralix.music.ui.folder.list.FolderFragment2;
import com.obralix.music.ui.genre.list.GenreFragment;
import com.obralix.music.ui.home.HomeFragment;
import com.obralix.music.ui.playlist.list.PlaylistFragment;
import com.obralix.music.ui.settings.SettingsFragment2;
import com.obralix.music.ui.songs.SongsFragment;

import ui.videolocal.VideoLocalFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page types compared with a tab's kind modulo 30 in findTabIndex, getItemPosition and
     * createFragment; e.g. kind 31 and kind 1 both mean ALBUMS.
     */
    private static final int ALBUMS = 1;
    private static final int ARTISTS = 2;
    private static final int BOOKS = 4;
    private static final int FOLDER = 5;
    private static final int GENRES = 7;
    private static final int HOME = 8;
    private static final int NOW_PLAYING = 9;
    private static final int PLAYLISTS = 3;
    private static final int SETTINGS = 6;
    private static final int SONGS = 0;
    // Returned when a tab kind is not in the tab list
    private static final int TAB_NOT_AVAILABLE = -9999;

    /**
     * Cached page fragments, one per type, created on first use in createFragment and nulled when
     * the page is destroyed or no longer has a tab.
     */
    private AlbumFragment albumFragment;
    /**
     * -1 means not looked up yet; TAB_NOT_AVAILABLE means looked up and missing from the list.
     */
    private int albumTabIndex = -1;
    private ArtistFragment artistFragment;
    private int artistTabIndex = -1;
    private BookFragment2 bookFragment;

    private int folderTabIndex = -1;
    private GenreFragment genreFragment;
    private int genreTabIndex = -1;
    private HomeFragment homeFragment;

    private int homeTabIndex = -1;

    /**
     * Used directly to add and remove page fragments in instantiateItem and destroyItem.
     */
    private FragmentManager fragmentManager;
    private PlaylistFragment playlistFragment;
    private int playlistTabIndex = -1;
    private int nowPlayingTabIndex = -1;

    /**
     * An item's index in this list is its pager position; getCount, getPageTitle and getItem read
     * it directly.
     */
    public List<LocaleItem> tabs = new ArrayList<>();

    /**
     * collectFragments compares tab codes with entries 2, 3, 6 and 7, so the array needs at least
     * eight items.
     */
    private final String[] titles;

    private FolderFragment2 folderFragment;

    private SettingsFragment2 settingsFragment;

    private int settingsTabIndex = -1;

    private SongsFragment songsFragment;
    private int songsTabIndex = -1;

    private VideoLocalFragment nowPlayingFragment;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        // Behaviour mode 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode; tabs
        // load right away so getCount is valid at once.
        super(fm, 1);
        this.fragmentManager = fm;
        this.titles = context.getResources().getStringArray(R.array.titles);
        reloadTabs(context);
    }

    /**
     * Linear search returning the first tab whose kind modulo 30 equals tabId; e.g. tabs with
     * kinds [8, 35] give 1 for FOLDER (5).
     */
    private int findTabIndex(int tabId) {
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i).kind % 30 == tabId) {
                return i;
            }
        }
        return TAB_NOT_AVAILABLE;
    }

    public int getAlbumTabIndex() {
        // Only -1 triggers a search, so a TAB_NOT_AVAILABLE result is kept until reloadTabs resets
        // it; the other index getters follow the same pattern.
        if (this.albumTabIndex == -1) {
            this.albumTabIndex = findTabIndex(1);
        }
        return this.albumTabIndex;
    }

    public int getArtistTabIndex() {
        if (this.artistTabIndex == -1) {
            this.artistTabIndex = findTabIndex(2);
        }
        return this.artistTabIndex;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.tabs.size();
    }

    public int getFolderTabIndex() {
        if (this.folderTabIndex == -1) {
            this.folderTabIndex = findTabIndex(5);
        }
        return this.folderTabIndex;
    }

    public int getGenreTabIndex() {
        if (this.genreTabIndex == -1) {
            this.genreTabIndex = findTabIndex(7);
        }
        return this.genreTabIndex;
    }

    public int getPlaylistTabIndex() {
        if (this.playlistTabIndex == -1) {
            this.playlistTabIndex = findTabIndex(3);
        }
        return this.playlistTabIndex;
    }

    public int getSettingsTabIndex() {
        if (this.settingsTabIndex == -1) {
            this.settingsTabIndex = findTabIndex(6);
        }
        return this.settingsTabIndex;
    }

    public int getSongsTabIndex() {
        if (this.songsTabIndex == -1) {
            this.songsTabIndex = findTabIndex(0);
        }
        return this.songsTabIndex;
    }

    public int getNowPlayingTabIndex() {
        if (this.nowPlayingTabIndex == -1) {
            this.nowPlayingTabIndex = findTabIndex(NOW_PLAYING);
        }
        return this.nowPlayingTabIndex;
    }

    /**
     * Null until createFragment or collectFragments has set it, and nulled again when the settings
     * page is dropped.
     */
    public SettingsFragment2 getSettingsFragment() {
        return this.settingsFragment;
    }

    public SettingsFragment2 peekSettingsFragment() {
        return this.settingsFragment;
    }

    public VideoLocalFragment getNowPlayingFragment() {
        return this.nowPlayingFragment;
    }

    public boolean isAlbumTabAbsent() {
        return getAlbumTabIndex() == TAB_NOT_AVAILABLE;
    }

    public boolean isArtistTabAbsent() {
        return getArtistTabIndex() == TAB_NOT_AVAILABLE;
    }

    public boolean isFolderTabAbsent() {
        return getFolderTabIndex() == TAB_NOT_AVAILABLE;
    }

    public boolean isGenreTabAbsent() {
        return getGenreTabIndex() == TAB_NOT_AVAILABLE;
    }

    /**
     * homeTabIndex is set only by createFragment, so this is false for any valid position until
     * the home page has been built since the last reloadTabs.
     */
    public boolean isHomeTab(int position) {
        return this.homeTabIndex == position;
    }

    public boolean isPlaylistTabAbsent() {
        return getPlaylistTabIndex() == TAB_NOT_AVAILABLE;
    }

    public boolean isSongsTabAbsent() {
        return getSongsTabIndex() == TAB_NOT_AVAILABLE;
    }

    /**
     * Reads the cached position only; it is set by createFragment or getNowPlayingTabIndex.
     */
    public boolean isNowPlayingTab(int position) {
        return this.nowPlayingTabIndex == position;
    }

    public boolean isNowPlayingTabAbsent() {
        return getNowPlayingTabIndex() == TAB_NOT_AVAILABLE;
    }

    /**
     * Matches fragments by class, so if two share a class the later one in the manager's list
     * wins.
     */
    public void collectFragments() {
        Iterator<Fragment> it = this.fragmentManager.getFragments().iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment instanceof VideoLocalFragment) {
                this.nowPlayingFragment = (VideoLocalFragment) fragment;
            } else if (fragment instanceof HomeFragment) {
                this.homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof SongsFragment) {
                this.songsFragment = (SongsFragment) fragment;
            } else if (fragment instanceof AlbumFragment) {
                this.albumFragment = (AlbumFragment) fragment;
            } else if (fragment instanceof ArtistFragment) {
                this.artistFragment = (ArtistFragment) fragment;
            } else if (fragment instanceof GenreFragment) {
                this.genreFragment = (GenreFragment) fragment;
            } else if (fragment instanceof PlaylistFragment) {
                this.playlistFragment = (PlaylistFragment) fragment;
            } else if (fragment instanceof BookFragment2) {
                this.bookFragment = (BookFragment2) fragment;
            } else if (fragment instanceof FolderFragment2) {
                this.folderFragment = (FolderFragment2) fragment;
            } else if (fragment instanceof SettingsFragment2) {
                this.settingsFragment = (SettingsFragment2) fragment;
            }
        }
        // Fills four positions by comparing each tab's code with title entries 2, 3, 6 and 7, not
        // by kind.
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i).getCode().equals(this.titles[2])) {
                this.albumTabIndex = i;
            } else if (this.tabs.get(i).getCode().equals(this.titles[3])) {
                this.artistTabIndex = i;
            } else if (this.tabs.get(i).getCode().equals(this.titles[6])) {
                this.folderTabIndex = i;
            } else if (this.tabs.get(i).getCode().equals(this.titles[7])) {
                this.settingsTabIndex = i;
            }
        }
    }

    public void reloadTabs(Context context) {
        // Positions are reset before the new list is read so every getter searches again. Disabled
        // items are skipped, so positions count only enabled tabs: for [songs on, albums off,
        // artists on] artists sit at 1. Cached fragments are kept.
        this.tabs.clear();
        this.songsTabIndex = -1;
        this.artistTabIndex = -1;
        this.albumTabIndex = -1;
        this.playlistTabIndex = -1;
        this.folderTabIndex = -1;
        this.genreTabIndex = -1;
        this.settingsTabIndex = -1;
        this.homeTabIndex = -1;
        nowPlayingTabIndex = -1;
        List<LocaleItem> tabs= PreferenceHelper.getTabOrderItems(context);
        for (int i = 0; i < tabs.size(); i++) {
            LocaleItem item = tabs.get(i);
            if (item.isEnabled()) {
                this.tabs.add(item);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object obj) {
        // The cache is cleared and the fragment removed synchronously, so the next instantiateItem
        // builds a new one.
        clearFragmentReference(obj);
        fragmentManager.beginTransaction().remove((Fragment) obj).commitNow();
    }

    @Override
    public int getItemPosition(Object object) {
        int objectType;
        if (!(object instanceof Fragment)) {
            return -2;
        }

        if (object instanceof SongsFragment)
            objectType = SONGS;
        else if (object instanceof AlbumFragment)
            objectType = ALBUMS;
        else if (object instanceof ArtistFragment)
            objectType = ARTISTS;
        else if (object instanceof PlaylistFragment)
            objectType = PLAYLISTS;
        else if (object instanceof BookFragment2)
            objectType = BOOKS;
        else if (object instanceof FolderFragment2)
            objectType = FOLDER;
        else if (object instanceof GenreFragment)
            objectType = GENRES;
        else if (object instanceof HomeFragment)
            objectType = HOME;
        else if (object instanceof VideoLocalFragment)
            objectType = NOW_PLAYING;
        else if (object instanceof SettingsFragment2)
            objectType = SETTINGS;
        else
            objectType = -2;

        if (objectType < 0) {
            return -2;
        }

        // First matching tab wins; e.g. after a reorder that puts albums at index 0, an
        // AlbumFragment reports 0 and keeps its page.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).kind % 30 == objectType) {
                return i;
            }
        }

        // The tab is no longer shown: drop the cached fragment
        switch (objectType) {
            case SONGS:
                songsFragment = null;
                break;
            case ALBUMS:
                albumFragment = null;
                break;
            case ARTISTS:
                artistFragment = null;
                break;
            case PLAYLISTS:
                playlistFragment = null;
                break;
            case BOOKS:
                bookFragment = null;
                break;
            case FOLDER:
                folderFragment = null;
                break;
            case SETTINGS:
                settingsFragment = null;
                break;
            case GENRES:
                genreFragment = null;
                break;
            case HOME:
                homeFragment = null;
                break;
            case NOW_PLAYING:
                nowPlayingFragment = null;
                break;
            default:
                break;
        }
        return -2;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // position must be within tabs, otherwise get throws IndexOutOfBoundsException.
        return tabs.get(position).getCode();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Returns without a transaction only when the manager holds a fragment of this class and
        // this instance is already added; every other case adds it to the container, with
        // commitAllowingStateLoss tolerating a saved state.
        Fragment fragment = getItem(position);

        // Check if a fragment of this class already exists in FragmentManager
        Class<? extends Fragment> fragmentClass = fragment.getClass();
        for (Fragment existingFragment : fragmentManager.getFragments()) {
            if (fragmentClass.isInstance(existingFragment)) {
                // Fragment is already added, return it
                if (fragment.isAdded()) {
                    return fragment;
                }
                break;
            }
        }

        // Add fragment to FragmentManager
        fragmentManager.beginTransaction()
                .add(container.getId(), fragment)
                .commitAllowingStateLoss();

        return fragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // Goes through createFragment, so calling it also records that type's position.
        return createFragment(tabs.get(position).kind, position);
    }

    /**
     * Nulls only the cache matching the fragment's class; position fields keep their values.
     */
    void clearFragmentReference(Object object) {
        if (object instanceof SongsFragment)
            songsFragment = null;
        else if (object instanceof HomeFragment)
            homeFragment = null;
        else if (object instanceof FolderFragment2)
            folderFragment = null;
        else if (object instanceof ArtistFragment)
            artistFragment = null;
        else if (object instanceof AlbumFragment)
            albumFragment = null;
        else if (object instanceof PlaylistFragment)
            playlistFragment = null;
        else if (object instanceof BookFragment2)
            bookFragment = null;
        else if (object instanceof GenreFragment)
            genreFragment = null;
        else if (object instanceof SettingsFragment2)
            settingsFragment = null;
        else if (object instanceof VideoLocalFragment)
            nowPlayingFragment = null;
    }

    /**
     * Example: kind 33 maps to 3 and returns the cached or a new PlaylistFragment, recording its
     * position; kind 9, 39 or -1 lands on the now playing page. Books has no position field, so
     * nothing is recorded for it.
     */
    public Fragment createFragment(int tabId, int position) {
        // Kinds 30-38 open the same pages as 0-8; any other kind opens the now playing page
        switch (tabId < 0 || tabId > 38 ? -1 : tabId % 30) {
            case SONGS:
                if (songsFragment == null)
                    songsFragment = SongsFragment.newInstance();

                songsTabIndex = position;
                return songsFragment;

            case ALBUMS:
                if (albumFragment == null)
                    albumFragment = AlbumFragment.newInstance();

                albumTabIndex = position;
                return albumFragment;

            case ARTISTS:
                if (artistFragment == null)
                    artistFragment = ArtistFragment.newInstance();

                artistTabIndex = position;
                return artistFragment;

            case PLAYLISTS:
                if (playlistFragment == null)
                    playlistFragment = PlaylistFragment.newInstance();

                playlistTabIndex = position;
                return playlistFragment;

            case BOOKS:
                if (bookFragment == null)
                    bookFragment = BookFragment2.newInstance();

                return bookFragment;
            case FOLDER:
                if (folderFragment == null)
                    folderFragment = FolderFragment2.newInstance();

                folderTabIndex = position;
                return folderFragment;

            case SETTINGS:
                if (settingsFragment == null)
                    settingsFragment = SettingsFragment2.newInstance();

                settingsTabIndex = position;
                return settingsFragment;

            case GENRES:
                if (genreFragment == null)
                    genreFragment = GenreFragment.newInstance();

                genreTabIndex = position;
                return genreFragment;

            case HOME:
                if (homeFragment == null)
                    homeFragment = HomeFragment.newInstance();

                homeTabIndex = position;
                return homeFragment;

            default:
                if (nowPlayingFragment == null)
                    nowPlayingFragment = VideoLocalFragment.Companion.newInstance();

                nowPlayingTabIndex = position;
                return nowPlayingFragment;
        }
    }

    public int getHomeTabIndex() {
        // Searches on every call and stores nothing, unlike the cached index getters.
        return findTabIndex(HOME);
    }

    public int getNowPlayingPosition() {
        // Same search as getNowPlayingTabIndex, but the result is not stored.
        return findTabIndex(NOW_PLAYING);
    }
}
