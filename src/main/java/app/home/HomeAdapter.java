/*
 * Feeds the home screen list: index 0 is always a null entry shown as the playback button row,
 * index 1 may hold a widget placeholder, and the remaining entries are the playlists given to
 * setPlaylists. getItemViewType maps each entry to a numeric type, onCreateViewHolder turns that
 * type into a holder, and onBindViewHolder hands the entry's playlist, or the button listener, to
 * that holder. The widget row takes itself out of the list when the widget reports done. The
 * chained setters must run before holders are created or bound, because the listeners are read at
 * those moments.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ads.RemoteAdsConfig;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.home.HomeScreenWidgetView;
import com.obralix.music.ui.home.viewholder.ViewHolderButtons;

import java.util.ArrayList;
import java.util.List;

import app.home.viewholder.EmptyViewHolder;
import app.home.viewholder.FavoriteViewHolder;
import app.home.viewholder.MostPlayedViewHolder;
import app.home.viewholder.RecentAddedViewHolder;
import app.home.viewholder.RecentPlayedViewHolder;

import app.playlist.PlaylistDefaults;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list including the header entries; the null at index 0 stands for the button row, so
     * not every entry is a real playlist.
     */
    @NonNull
    private final List<Playlist> playlists;

    /**
     * Passed to each playlist holder when it is created, so a later change does not reach holders
     * that were already built.
     */
    private PlaylistListener playlistListener;
    private WidgetListener widgetListener;
    /**
     * Read on every bind of the button row, unlike playlistListener.
     */
    private HomeActionListener buttonListener;
    private final Context mContext;

    public HomeAdapter(Context context) {
        playlists = new ArrayList<>();
        // Reserves index 0 for the button row; getItemViewType maps null to type 5.
        playlists.add(null);
        mContext = context;
        addWidgetPlaceholder();
    }

    private void addWidgetPlaceholder() {
        // The placeholder is added only when both the user preference and the remote flag are on;
        // with either off, index 1 is already a playlist.
        boolean showWidget = PreferenceHelper.isShowWidgetsTabHome(mContext);
        if (showWidget && RemoteAdsConfig.getSharedInstance().isHomeWidgetEnabled()) {
            playlists.add(createWidgetPlaceholder());
        }
    }

    private Playlist createWidgetPlaceholder() {
        Playlist widgetPlaceholder = new Playlist();
        // The sentinel id -99999 is what getItemViewType and removeWidgetPlaceholder look for to
        // recognise this entry.
        widgetPlaceholder.setId(-99999L);
        return widgetPlaceholder;
    }

    private void notifyWidgetClick() {
        if (widgetListener != null) {
            widgetListener.onWidgetClick();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        // The widget's EmptyViewHolder matches none of these branches, so nothing is bound to it.
        if (holder instanceof RecentPlayedViewHolder) {
            ((RecentPlayedViewHolder) holder).bindPlaylist(playlist);
        } else if (holder instanceof MostPlayedViewHolder) {
            ((MostPlayedViewHolder) holder).bindPlaylist(playlist);
        } else if (holder instanceof RecentAddedViewHolder) {
            ((RecentAddedViewHolder) holder).bindPlaylist(playlist);
        } else if (holder instanceof FavoriteViewHolder) {
            ((FavoriteViewHolder) holder).bindPlaylist(playlist);
        } else if (holder instanceof ViewHolderButtons) {
            ((ViewHolderButtons) holder).setListener(buttonListener);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_home_section, parent, false);
        // Example: a featured playlist gets type 6 and reuses the recently-added holder with
        // markAdded set; any other type, including 4, falls through to the favorite holder.
        switch (viewType) {
            case 1:
                return new RecentPlayedViewHolder(view, playlistListener);
            case 2:
                return new MostPlayedViewHolder(view, playlistListener);
            case 3:
            case 6:
                RecentAddedViewHolder holder = new RecentAddedViewHolder(view, playlistListener);
                if (viewType == 6) {
                    holder.markAdded();
                }
                return holder;
            case 5:
                return new ViewHolderButtons(inflater.inflate(R.layout.item_home_buttons, parent, false));
            case 7:
                // The widget row is built in code rather than from the section layout; closing it
                // notifies widgetListener, and finishing it removes the placeholder.
                HomeScreenWidgetView homeWidget = HomeScreenWidgetView.create(mContext)
                        .setMargin(R.dimen.margin_16);
                homeWidget.setOnCloseListener(this::notifyWidgetClick)
                        .setOnDoneListener(this::removeWidgetPlaceholder);
                homeWidget.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new EmptyViewHolder(homeWidget);
            default:
                return new FavoriteViewHolder(view, playlistListener);
        }
    }

    public void removeWidgetPlaceholder() {
        // Only index 1 can hold the placeholder, so only that slot is checked; when no widget is
        // shown nothing changes.
        if (playlists.size() > 1 && playlists.get(1).getId() == -99999L) {
            playlists.remove(1);
            notifyDataSetChanged();
        }
    }

    public HomeAdapter setButtonListener(HomeActionListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    public void setPlaylists(@Nullable List<Playlist> playlistList) {
        // Rebuilds the header entries in the same order as the constructor so indexes 0 and 1 keep
        // their meaning; a null list leaves only the headers.
        playlists.clear();
        playlists.add(null);
        addWidgetPlaceholder();

        if (playlistList != null) {
            playlists.addAll(playlistList);
        }
        notifyDataSetChanged();
    }

    public HomeAdapter setWidgetListener(WidgetListener widgetListener) {
        this.widgetListener = widgetListener;
        return this;
    }

    public HomeAdapter setPlaylistListener(PlaylistListener listener) {
        this.playlistListener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null and sentinel checks come first because the placeholder is an ordinary Playlist
        // and must not reach the PlaylistDefaults checks; an entry that matches none of them gets
        // type 4.
        Playlist playlist = playlists.get(position);
        if (playlist == null) {
            return 5;
        } else if (playlist.getId() == -99999L) {
            return 7;
        } else if (PlaylistDefaults.isRecentlyPlayedPlaylist(playlist)) {
            return 1;
        } else if (PlaylistDefaults.isMostPlayedPlaylist(playlist)) {
            return 2;
        } else if (PlaylistDefaults.isRecentlyAddedPlaylist(playlist)) {
            return 3;
        } else if (PlaylistDefaults.isFeaturedPlaylist(playlist)) {
            return 6;
        }
        return 4;
    }

}
