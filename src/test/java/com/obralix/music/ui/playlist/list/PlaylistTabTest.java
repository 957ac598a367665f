package com.obralix.music.ui.playlist.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.manage.ItemManagePlaylistAdapter;
import com.obralix.music.ui.playlist.manage.ManagePlaylistFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ApplicationModule;
import app.playlist.PlaylistPresenter;
import app.songlist.DragAdapterWrapper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {

    /** The tabs live in the main screen; any screen of the app can host them. */
    public static class HostActivity extends BaseActivity {
    }

    private GreenDAOHelper dao;
    private HostActivity host;
    private List<Song> songs;

    @Before
    public void setUp() throws InterruptedException {
        Utils.init(RuntimeEnvironment.getApplication());
        dao = freshDatabase();
        songs = new ArrayList<>();
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            songs.add(new Song(null, songs.size() + 1, title, 0, "/music/" + title + ".mp3", 180000L, 1L, "Album",
                    "Artist", 0L, "Pop", 1, 0L, 0L, 1L, false, 0, 0, null, false, false, 0L, false, 0L));
        }
        dao.saveSongsWithoutCheck(songs);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void createdPlaylistShowsInTheTabAndDeletedOneLeavesIt() throws InterruptedException {
        RecyclerView list = showTab();
        waitUntil(() -> rowTitles(list).contains(host.getString(R.string.str_tab_favorite_title)));
        assertFalse(rowTitles(list).contains("Road trip"));

        PlaylistPresenter presenter = new PlaylistPresenter(host);
        Playlist created = presenter.createPlaylist("Road trip");
        waitUntil(() -> rowTitles(list).contains("Road trip"));

        presenter.onAttach(new ManagePlaylistFragment());
        presenter.deleteSelected(Arrays.asList(created));
        waitUntil(() -> !rowTitles(list).contains("Road trip"));
    }

    @Test
    public void favoritesAndRecentlyPlayedFillFromTheDatabase() throws InterruptedException {
        dao.addToFavorite(songs.get(0));
        // As the music service records a play: by the song's cursor id.
        for (Song played : songs.subList(1, 3)) {
            dao.increasePlayCountSongHistory(played.getCursorId());
            dao.saveSongHistory(played.getCursorId());
        }
        RecyclerView list = showTab();
        waitUntil(() -> rowInfo(list, host.getString(R.string.str_tab_favorite_title)).startsWith("1")
                && rowInfo(list, host.getString(R.string.str_s_recently_played)).startsWith("2"));
    }

    @Test
    public void draggedPlaylistOrderIsKept() throws InterruptedException {
        PlaylistPresenter presenter = new PlaylistPresenter(host);
        presenter.createPlaylist("One");
        presenter.createPlaylist("Two");
        ManagePlaylistFragment manage = ManagePlaylistFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manage).commitNow();
        RecyclerView list = manage.getView().findViewById(R.id.rv_items);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        List<String> expected = names(((ItemManagePlaylistAdapter) list.getAdapter()).getPlaylists());
        Collections.reverse(expected);
        // The handle's drag ends in the helper's onMoved.
        ((DragAdapterWrapper.ItemMoveListener) list.getAdapter()).onItemMoved(0, 1);
        assertEquals(expected, names(((ItemManagePlaylistAdapter) list.getAdapter()).getPlaylists()));
        waitUntil(() -> names(dao.getPlaylistList(PlaylistSort.MANUAL, true, false)).equals(expected));
    }

    private RecyclerView showTab() {
        PlaylistFragment fragment = PlaylistFragment.newInstance();
        fragment.setUserVisible(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.rv_playlists);
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getPlaylistName());
        }
        return names;
    }

    private static List<String> rowTitles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_item_album_name);
            if (name != null) titles.add(name.getText().toString());
        }
        return titles;
    }

    private static String rowInfo(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_item_album_name);
            if (name != null && title.equals(name.getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_item_album_info)).getText().toString();
            }
        }
        return "";
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** ApplicationModule is process-wide: reopen it on this test's files. */
    private static GreenDAOHelper freshDatabase() throws InterruptedException {
        // The application's start thread opens the module when nothing has yet: let it finish.
        for (int i = 0; i < 300 && ApplicationModule.getInstance().getDataManager() == null; i++) {
            Thread.sleep(10);
        }
        ApplicationModule.getInstance().init(RuntimeEnvironment.getApplication());
        return ApplicationModule.getInstance().getGreenDaoHelper();
    }
}
