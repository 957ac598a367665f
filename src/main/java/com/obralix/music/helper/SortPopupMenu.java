/*
 * Shows an anchored popup of sort options for one list screen, picked by a string tag such as
 * "SONG", "ALBUM_DETAILS" or "PLAYLIST", and turns each choice into a stored preference plus a
 * refresh signal. showSortMenu inflates the layout, places it beside the anchor, binds every view
 * into fields, chooses which sections show, copies the stored sort keys and ascending flag into
 * boolean fields and checks the matching controls. Its click listeners then write the chosen key
 * through PreferenceHelper, notify other code through EventBus or SortEventDispatcher, and dismiss
 * the popup. The hide-short-song methods reuse those bound fields, so they work only after
 * showSortMenu has run.
 */
package com.obralix.music.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.event.Event;
import app.event.EventType;

import app.util.SongUtils;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.playlist.details.DragGuideDialog;
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance holds at most one open popup in popupWindow; each showSortMenu call dismisses the
 * previous popup and rebinds every view field to a freshly inflated layout. The context passed in
 * must be an Activity, because placement reads the window manager through a cast, and an
 * AppCompatActivity for the hide-song dialog.
 */
@Deprecated
public class SortPopupMenu {

    /**
     * Used for preferences, resources, inflation and starting activities; it is also cast to
     * Activity when the popup is placed and to AppCompatActivity when the hide-song dialog is
     * built, so other Context kinds fail with ClassCastException at those points.
     */
    private Context context;
    /**
     * Null until the first showSortMenu call. Every option listener dismisses it after acting, and
     * openBlacklist checks it for null because that method can be called before any popup exists.
     */
    private PopupWindow popupWindow;
    /**
     * Opens the drag guide dialog when tapped; showSortMenu makes it visible only for the
     * "AUDIO_BOOK" and "PLAYLIST" tags, the same tags that show the manual drag row.
     */
    private ImageView imageGuideHold;
    /**
     * Section containers from the popup layout, looked up again on every showSortMenu call.
     * updateMenuVisibility shows or hides them per tag, and any container that a tag's block
     * leaves alone keeps the visibility set in the layout file.
     */
    private LinearLayout layoutSortDrag, layoutMenuSong, layoutSortOrderOfAlbum,
            layoutSortAlbum, layoutSortArtist, layoutMenuAlbum,layoutMenuArtists,layoutMenuPlaylist,layoutMenuGenre;
    /**
     * Rows for hiding short songs and for the blacklist, plus their divider lines;
     * updateMenuVisibility only ever sets them visible, and only for the "SONG" tag.
     */
    private LinearLayout layoutHideSong,layoutHideFolder;
    private View viewLineHideSong,viewLineHideFolder;
    /**
     * Shared by updateMenuVisibility, the dialog callback in showHideSongDialog and
     * handleHideSwitchTouch. Its checked state is set from PreferenceHelper.isHideSong each time
     * the "SONG" menu opens and afterwards changes only in code, because the touch listener
     * consumes every touch on it.
     */
    SwitchCompat switchHideSong;
    /**
     * Label showing the short-song threshold in whole seconds; refreshHideSongTime writes its
     * text, and handleHideSwitchTouch shows or hides it together with the switch.
     */
    TextView textHideShortTime;
    /**
     * Sort options for songs, albums, genres, artists and playlists. Each click listener in
     * showSortMenu checks its own button and unchecks its siblings by hand, and updateRadioChecked
     * sets every one of them from the boolean flags when the menu opens, whether or not its
     * section is visible.
     */
    private RadioButton radioSortDragOption, radioSortOrderOfAlbumOption, radioSortTitle,
            radioSortAlbum, radioSortArtists, radioSortDuration,
            radioSortAlbumsByName, radioSortAlbumsByTracks, radioSortGenreByName,radioSortGenreByTracks,
            radioSortArtistsByName,radioSortArtistsByAlbums, radioSortArtistsByTracks,
            radioSortPlaylistByName,radioSortPlaylistByDateAdded,radioSortPlaylistByDateModified,
            radioSortSongByDateModified,radioSortSongByDateModifiedReal;

    // flags for the ascending order and the currently selected sort options
    private boolean sortAscending = false, isSortManual = false, isSortByOrderInAlbum = false, isSortByName = false, isSortByArtist = false, isSortByAlbum =
            false, isSortByDuration = false,isSortByDateModified=false, isSortByDateModifiedReal = false;
    /**
     * Flags for the album, genre, artist and playlist screens. loadSortSettings refreshes all of
     * them on every call regardless of the tag, because each of those screens is read from a
     * single stored key that the tag does not select.
     */
    private boolean isAlbumSortByName = false, isAlbumSortByTracks = false, isGenreSortByName = false,isGenreSortByTracks = false, isArtistSortByName = false,
            isArtistSortByAlbums = false,isArtistSortByTracks = false,isPlaylistSortByName = false,isPlaylistSortByDateAdded = false,
            isPlaylistSortByDateModified = false, isPlaylistSortManual = false;
    private BaseFragment fragment = null;
    /**
     * Created once in the constructor with the same context. The fallback song branches, the
     * album, artist, genre and playlist options and the ascending toggle all go through it instead
     * of posting to EventBus directly.
     */
    private SortEventDispatcher sortManager;

    /**
     * Builds no views; the view fields stay null until showSortMenu runs, so showHideSongDialog
     * and handleHideSwitchTouch must not be called before it.
     */
    public SortPopupMenu(Context context) {
        this.context = context;
        sortManager = new SortEventDispatcher(context);
    }

    /**
     * Turns the stored song sort key for the screen named by tag into the boolean flags that
     * updateRadioChecked reads. Each branch compares one stored key against several SongSort
     * constants, so only the flag whose constant equals that key becomes true; for example, a
     * stored ARTIST key under "FOLDER_DETAILS" sets isSortByArtist and clears the other flags that
     * branch assigns. Tags without a branch, including "SONG", read the general song key. Only
     * "AUDIO_BOOK" sets isSortManual, and only "ALBUM_DETAILS" and "FOLDER_DETAILS" set
     * isSortByOrderInAlbum.
     */
    private void loadSortSettings(String tag) {
        if (tag.equals("AUDIO_BOOK")) {
            isSortManual = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.MANUAL);
            isSortByName = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getAudioBookSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if(tag.equals("ADD_SONG_TO_PLAYLIST")){
            isSortByName = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if(tag.equals("ADD_SONG_TO_BOOK")){
            isSortByName = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if(tag.equals("ALBUM_DETAILS")){
            isSortByOrderInAlbum = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.ORDER_IN_ALBUM);
            isSortByName = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.NAME);
            isSortByArtist = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if(tag.equals("ARTIST_DETAILS")){
            isSortByName = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        }
        else if(tag.equals("FOLDER_DETAILS")){
            isSortByOrderInAlbum = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ORDER_IN_ALBUM);
            isSortByName = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if(tag.equals("GENRE_DETAILS")){
            isSortByName = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else {
            isSortByName = PreferenceHelper.getSongSortBy(context).equals(SongSort.NAME);
            isSortByAlbum = PreferenceHelper.getSongSortBy(context).equals(SongSort.ALBUM);
            isSortByArtist = PreferenceHelper.getSongSortBy(context).equals(SongSort.ARTIST);
            isSortByDuration = PreferenceHelper.getSongSortBy(context).equals(SongSort.DURATION);
            isSortByDateModified = PreferenceHelper.getSongSortBy(context).equals(SongSort.DATE_MODIFIED);
            isSortByDateModifiedReal = PreferenceHelper.getSongSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        }
        // These reads run for every tag, so the album, artist, playlist and genre flags reflect
        // their stored keys even when a song section is the one on screen.
        isAlbumSortByName = PreferenceHelper.getAlbumSort(context).equals(AlbumSort.NAME);
        isAlbumSortByTracks = PreferenceHelper.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);
        isArtistSortByName = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NAME);
        isArtistSortByAlbums = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        isArtistSortByTracks = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);
        isPlaylistSortByName = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.NAME);
        isPlaylistSortByDateAdded = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        isPlaylistSortByDateModified = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);
        isPlaylistSortManual = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.MANUAL);
        isGenreSortByName = PreferenceHelper.getGenreSort(context).equals(GenreSort.NAME);
        isGenreSortByTracks = PreferenceHelper.getGenreSort(context).equals(GenreSort.NO_OF_TRACKS);
    }

    /**
     * Places popupView in a new wrap-content PopupWindow next to anchor, above it when there is
     * room and below it otherwise, and shows the arrow image that points at the anchor. It
     * replaces whatever popupWindow held, so the caller dismisses the old popup first. The
     * anchor's screen rectangle decides the side, and the y offset is counted from the top or
     * bottom screen edge to match the gravity used.
     */
    private void showPopupAtAnchor(View anchor, View popupView) {
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Gives the window a background drawable so touches outside it dismiss it; older Android
        // releases ignore setOutsideTouchable without one, and a transparent drawable leaves the
        // inflated layout's own look unchanged.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both arrow images live in the inflated layout; exactly one of them is made visible
        // below, depending on which side of the anchor the popup opens.
        ImageView imgArrowUp = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.pw_song_arrow_up);
        ImageView imgArrowDown = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.pw_song_arrow_down);

        // get location anchor view
        int location[] = new int[2];
        // location receives the anchor's top-left corner in screen pixels, the same space as the
        // display height used for the above-anchor offset.
        anchor.getLocationOnScreen(location);

        // Screen rectangle of the anchor, built from that corner and the anchor's measured size;
        // only its top and bottom are used afterwards.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Room demanded above the anchor: four times the one-item dimension resource, converted to
        // pixels and truncated. For a 48 px item that is 192 px.
        int thresholdMeasure = (int) context.getResources()
                .getDimension(com.obralix.music.mp3.mp3player.R.dimen.dp_popup_threshold_one_item) * 4;
        // Arrow height in pixels, subtracted from both y offsets so the popup overlaps the
        // anchor's edge by that much and the arrow image reaches onto the anchor instead of
        // leaving a gap.
        int sizeArrow = (int) context.getResources().getDimension(com.obralix.music.mp3.mp3player.R.dimen.dp_popup_arrow);

        // The popup hugs the right screen edge, or the left one in right-to-left layouts; with
        // these gravities the x offset anchor.getWidth() / 2 is measured inward from that screen
        // edge, not from the anchor.
        int gravity = Gravity.RIGHT;
        if (SongUtils.isRtlLayout(context)) {
            gravity = Gravity.LEFT;
        }

        // Opens below when the anchor's top is closer to the screen top than the threshold plus
        // the anchor's own height. Example: a 192 px threshold and a 56 px anchor need a top of at
        // least 248 px, so an anchor at top 100 opens below and one at top 800 opens above.
        if (anchorRect.top < (thresholdMeasure + anchor.getHeight())) { // not enough room above the anchor,
            // -> show below
            // anchor
            imgArrowDown.setVisibility(View.GONE);
            imgArrowUp.setVisibility(View.VISIBLE);
            // TOP gravity measures y down from the screen top, so y is the anchor bottom minus the
            // arrow height. With top 100, height 56 and a 24 px arrow, the popup's top edge sits
            // at 132.
            popupWindow.showAtLocation(anchor, gravity | Gravity.TOP, anchor.getWidth() / 2,
                    anchorRect.bottom - sizeArrow);
        } else {
            imgArrowDown.setVisibility(View.VISIBLE);
            imgArrowUp.setVisibility(View.GONE);
            // BOTTOM gravity measures y up from the screen bottom, so heightPixels minus the
            // anchor top puts the popup's bottom edge at the anchor's top, less the arrow height.
            // On a 1920 px display with top 800 and a 24 px arrow, y is 1096.
            popupWindow.showAtLocation(anchor, gravity | Gravity.BOTTOM, anchor.getWidth() / 2,
                    (displayMetrics.heightPixels - anchorRect.top) - sizeArrow);
        }
    }

    /**
     * Stores the ascending flag under the preference that belongs to fragmentTag. The checks are
     * independent ifs, but the tags are distinct strings, so at most one setter runs and a tag not
     * listed stores nothing. Both this method and checkSortAscendingByTab cover the same twelve
     * tags, and they must stay in step so the checkbox shows what was saved.
     */
    private void savePreferenceAscending(String fragmentTag, boolean value) {
        if (fragmentTag.equals("AUDIO_BOOK"))
            PreferenceHelper.setAudioBookSortAscending(context, value);

        if (fragmentTag.equals("SONG"))
            PreferenceHelper.setSongSortAscending(context, value);

        if (fragmentTag.equals("ALBUM_DETAILS"))
            PreferenceHelper.setSongSortInAlbumAscending(context, value);

        if (fragmentTag.equals("ARTIST_DETAILS"))
            PreferenceHelper.setSongSortArtistDetailsAscending(context, value);

        if (fragmentTag.equals("GENRE_DETAILS"))
            PreferenceHelper.setSongSortGenreDetailsAscending(context, value);

        if (fragmentTag.equals("FOLDER_DETAILS"))
            PreferenceHelper.setSongSortFolderDetailsAscending(context, value);

        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST"))
            PreferenceHelper.setAddSongPlaylistSortAscending(context, value);

        if (fragmentTag.equals("ADD_SONG_TO_BOOK"))
            PreferenceHelper.setAddSongBookSortAscending(context, value);

        Log.d("jdoe","fragmentTAg :: "+fragmentTag);
        if (fragmentTag.equals("ALBUM"))
            PreferenceHelper.setAlbumSortAscending(context,value);

        if (fragmentTag.equals("ARTIST"))
            PreferenceHelper.setArtistSortAscending(context,value);
        if (fragmentTag.equals("PLAYLIST"))
            PreferenceHelper.setPlaylistSortAscending(context,value);
        if (fragmentTag.equals("GENRE"))
            PreferenceHelper.setGenreSortAscending(context,value);
    }

    /**
     * Copies the boolean flags into the radio buttons, so loadSortSettings must run first. The
     * drag button stands for manual order on two screens: under "PLAYLIST" it reflects the stored
     * playlist key, and under any other tag the audio-book manual flag.
     */
    private void updateRadioChecked(String tag) {

        if (tag.equals("PLAYLIST"))
            radioSortDragOption.setChecked(isPlaylistSortManual);
        else
            radioSortDragOption.setChecked(isSortManual);

        radioSortOrderOfAlbumOption.setChecked(isSortByOrderInAlbum);
        radioSortTitle.setChecked(isSortByName);
        radioSortAlbum.setChecked(isSortByAlbum);
        radioSortArtists.setChecked(isSortByArtist);
        radioSortDuration.setChecked(isSortByDuration);
        radioSortSongByDateModified.setChecked(isSortByDateModified);
        radioSortSongByDateModifiedReal.setChecked(isSortByDateModifiedReal);

        radioSortAlbumsByName.setChecked(isAlbumSortByName);
        radioSortAlbumsByTracks.setChecked(isAlbumSortByTracks);

        radioSortArtistsByName.setChecked(isArtistSortByName);
        radioSortArtistsByAlbums.setChecked(isArtistSortByAlbums);
        radioSortArtistsByTracks.setChecked(isArtistSortByTracks);
        radioSortPlaylistByName.setChecked(isPlaylistSortByName);
        radioSortPlaylistByDateAdded.setChecked(isPlaylistSortByDateAdded);
        radioSortPlaylistByDateModified.setChecked(isPlaylistSortByDateModified);
        radioSortGenreByName.setChecked(isGenreSortByName);
        radioSortGenreByTracks.setChecked(isGenreSortByTracks);
    }

    /**
     * Refresh view time hide song on popup
     */
    private void refreshHideSongTime(long durationSong){
        // Shows the threshold label only while hiding is on, but rewrites its text either way.
        // durationSong is in milliseconds and integer division drops the remainder, so 45500 ms is
        // shown as 45 between the two string resources.
        if(PreferenceHelper.isHideSong(context)){
            textHideShortTime.setVisibility(View.VISIBLE);
        } else {
            textHideShortTime.setVisibility(View.GONE);
        }
        String value = context.getResources().getString(com.obralix.music.mp3.mp3player.R.string.str_lbl_hide_song_small) + " "
                + durationSong / 1000 + " " +
                context.getResources().getString(com.obralix.music.mp3.mp3player.R.string.str_lbl_seconds);
        textHideShortTime.setText(value);
    }

    /**
     * Shows or hides the popup sections for tag. The blocks are separate ifs rather than an else
     * chain, so "SONG" passes through two of them: the first shows the song section, and the later
     * "SONG" block adds the hide rows and syncs the switch. Views a block does not mention keep
     * their layout-file visibility, and a tag with no block changes nothing here.
     */
    private void updateMenuVisibility(String tag) {

        if (tag.equals("SONG") || tag.equals("AUDIO_BOOK")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        // Folder details, like album details further down, also shows the order-in-album row
        // inside the song section.
        if (tag.equals("FOLDER_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.VISIBLE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        if (tag.equals("ARTIST_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutSortArtist.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        // The only place the hide-song and blacklist rows become visible; the switch is synced to
        // the stored flag and the label to the stored duration before the user sees them.
        if (tag.equals("SONG")) {
            layoutHideSong.setVisibility(View.VISIBLE);
            viewLineHideSong.setVisibility(View.VISIBLE);
            layoutHideFolder.setVisibility(View.VISIBLE);
            viewLineHideFolder.setVisibility(View.VISIBLE);
            switchHideSong.setChecked(PreferenceHelper.isHideSong(context));
            refreshHideSongTime(PreferenceHelper.getDurationHideSong(context));

            layoutMenuGenre.setVisibility(View.GONE);
        }
        if (tag.equals("ALBUM_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.VISIBLE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        // The two add-song pickers show the song section without the order-in-album row, and their
        // blocks leave the album row at its layout default.
        if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        if (tag.equals("ADD_SONG_TO_BOOK")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        // The four list-screen tags hide the song section and make only their own section visible;
        // each of those sections is made visible by exactly one block.
        if(tag.equals("ALBUM")){
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        if(tag.equals("ARTIST")){
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.VISIBLE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        if(tag.equals("PLAYLIST")){
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
        if(tag.equals("GENRE")){
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.VISIBLE);
        } if (tag.equals("GENRE_DETAILS")) {
            // Genre details shows the song section; its block starts right after the GENRE block's
            // closing brace but is a separate if, evaluated independently.
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
    }

    private void checkSortAscendingByTab(String tag) {
        // Loads the stored ascending flag for tag into sortAscending, which the checkbox shows and
        // the ascending listener flips. A tag with no match leaves sortAscending at its previous
        // value, false on a fresh instance.
        Log.d("jdoe", "checkSortAscendingByTab :: " + tag);
        if (tag.equals("AUDIO_BOOK"))
            sortAscending = PreferenceHelper.isAudioBookSortAscending(context);
        if (tag.equals("SONG"))
            sortAscending = PreferenceHelper.isSongSortAscending(context);
        if (tag.equals("ALBUM_DETAILS"))
            sortAscending = PreferenceHelper.isSongSortInAlbumAscending(context);
        if (tag.equals("ARTIST_DETAILS"))
            sortAscending = PreferenceHelper.isSongSortArtistDetailsAscending(context);
        if (tag.equals("FOLDER_DETAILS"))
            sortAscending = PreferenceHelper.isSongSortFolderDetailsAscending(context);
        if (tag.equals("ADD_SONG_TO_PLAYLIST"))
            sortAscending = PreferenceHelper.isAddSongPlaylistSortAscending(context);
        if (tag.equals("ADD_SONG_TO_BOOK"))
            sortAscending = PreferenceHelper.isAddSongBookSortAscending(context);
        if (tag.equals("ALBUM"))
            sortAscending = PreferenceHelper.isAlbumSortAscending(context);
        if (tag.equals("ARTIST"))
            sortAscending = PreferenceHelper.isArtistSortAscending(context);
        if (tag.equals("PLAYLIST"))
            sortAscending = PreferenceHelper.isPlaylistSortAscending(context);
        if (tag.equals("GENRE_DETAILS"))
            sortAscending = PreferenceHelper.isSongSortGenreDetailsAscending(context);
        if (tag.equals("GENRE"))
            sortAscending = PreferenceHelper.isGenreSortAscending(context);
    }

    /**
     * Opens the dialog for choosing the short-song threshold. Opening it changes nothing; the
     * preference, the switch, the label and the events are all updated from its time callback.
     */
    public void showHideSongDialog() {
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog((AppCompatActivity) context);
        // The chosen value goes straight to refreshHideSongTime, which divides it by 1000 for
        // display.
        dialog.setTimeChangeListener(timeHideSong -> {

            // The switch is checked 50 ms later on a Handler tied to the calling thread's looper
            // rather than at once, so the preference write, label update and both events below
            // happen first; the isChecked test skips the call when the switch is already on.
            new Handler().postDelayed(() ->{
                if(!switchHideSong.isChecked())
                    switchHideSong.setChecked(true);
            }, 50);

            // Stores hiding as enabled; this method does not write the threshold, so the label is
            // built from the callback's value rather than read back from preferences.
            PreferenceHelper.setHideSong(context, true);
            refreshHideSongTime(timeHideSong);

            // Posts both event types; turning hiding off in handleHideSwitchTouch posts only
            // SONG_LIST_CHANGED.
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
            EventBus.getDefault().post(new Event(EventType.HIDE_SHORT_SONG_CHANGED));
        });
        // The dialog is built only while context is non-null. Any exception from buildDialog is
        // dropped, and then no dialog appears and nothing is saved.
        if (context != null)
            try {
                dialog.buildDialog();
            } catch (Exception ignored) {
            }
    }

    /**
     * Starts the blacklist screen from the popup's context and then closes the popup; the null
     * check lets this run even when no popup has been shown.
     */
    public void openBlacklist() {
        context.startActivity(new Intent(context, BlacklistActivity.class));
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Touch handler for the hide switch. It acts only on ACTION_DOWN and returns true for every
     * event, consuming the touch so the switch never toggles itself. Turning off unchecks it,
     * stores false, posts SONG_LIST_CHANGED and hides the label. Turning on opens the time dialog
     * and shows the label at once, while the switch itself becomes checked only from the dialog's
     * callback. It works on the switchHideSong field rather than the switchCompat argument.
     */
    public boolean handleHideSwitchTouch(SwitchCompat switchCompat, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (switchHideSong.isChecked()) {
                switchHideSong.setChecked(false);
                PreferenceHelper.setHideSong(context, false);
                EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
                textHideShortTime.setVisibility(View.GONE);
            } else {
                showHideSongDialog();
                textHideShortTime.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Builds and opens the sort popup for the screen named by tag. Steps run in this order:
     * dismiss any previous popup, inflate and place the new one, bind views, set section
     * visibility, load stored settings, reflect them in the controls, then attach listeners.
     * Placement before binding works because the view tree is already shown, so later visibility
     * and checked-state changes apply to the open popup.
     */
    public void showSortMenu(View anchor, String tag) {
        // Closes the popup from an earlier call so only one is on screen; the view fields are
        // rebound to the new layout below.
        if (popupWindow != null){
            popupWindow.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root parameters are not applied; the
        // PopupWindow sizes it with wrap-content instead.
        View popupView = inflater.inflate(com.obralix.music.mp3.mp3player.R.layout.popup_more_sort, null);
        showPopupAtAnchor(anchor, popupView);

        // Tapping the guide icon opens a new DragGuideDialog each time and leaves the popup open.
        imageGuideHold = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.iv_guide_hold);
        imageGuideHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DragGuideDialog dragGuideDialog = new DragGuideDialog(context);
                dragGuideDialog.show();
            }
        });

        // Every lookup from here on targets the layout just inflated, replacing the references
        // kept from any earlier popup.
        layoutSortDrag = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_sort_drag);
        layoutMenuSong = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_layout_menu_song);
        layoutSortOrderOfAlbum = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_sort_order_of_album);
        layoutSortAlbum = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_sort_album);
        layoutSortArtist = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_sort_artist);

        layoutMenuAlbum = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_layout_menu_album);
        layoutMenuGenre = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_layout_menu_genre);
        layoutMenuArtists = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_layout_menu_artists);
        layoutMenuPlaylist = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_layout_menu_playlist);
        //--------------SETTING HIDE SONG AND BLACKLIST ----//
        layoutHideSong = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_settings_hide_song);
        viewLineHideSong = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.view_line_hide_song);
        layoutHideFolder = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.ll_settings_hide_folder);
        viewLineHideFolder = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.view_line_hide_folder);
        switchHideSong = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.sw_hide_song);
        textHideShortTime = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.tv_hide_short_time);

        radioSortDragOption = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_drag);
        radioSortOrderOfAlbumOption = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_order_of_album);
        radioSortTitle = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_title);
        radioSortAlbum = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_album);
        radioSortArtists = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_artists);
        radioSortDuration = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_duration);
        radioSortAlbumsByName = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_album_albums);
        radioSortAlbumsByTracks = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_no_tracks_albums);
        radioSortGenreByName = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_genre_name);
        radioSortGenreByTracks = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_no_tracks_genre);
        radioSortArtistsByName = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_artist_artists);
        radioSortArtistsByAlbums = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_no_of_album_artist);
        radioSortArtistsByTracks = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_no_of_tracks_artist);
        radioSortPlaylistByName = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_playlist);
        radioSortPlaylistByDateAdded = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_date_added);
        radioSortPlaylistByDateModified = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_date_modified);
        radioSortSongByDateModified = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_song_date_modified);
        radioSortSongByDateModifiedReal = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.rb_sort_song_date_modified_real);

        CheckBox chkAscending = popupView.findViewById(com.obralix.music.mp3.mp3player.R.id.chk_ascending);

        // The manual drag row and its guide icon appear only for the audio-book and playlist
        // screens, the two tags for which the drag listener stores a manual key.
        if (tag.equals("AUDIO_BOOK")||tag.equals("PLAYLIST")) {
            layoutSortDrag.setVisibility(View.VISIBLE);
            imageGuideHold.setVisibility(View.VISIBLE);
        } else {
            layoutSortDrag.setVisibility(View.GONE);
            imageGuideHold.setVisibility(View.GONE);
        }

        // Visibility first, then settings: loadSortSettings and checkSortAscendingByTab fill the
        // fields that the checkbox and updateRadioChecked read, so running those reads after the
        // controls are set would show stale or default values.
        updateMenuVisibility(tag);

        loadSortSettings(tag);
        checkSortAscendingByTab(tag);
        chkAscending.setChecked(sortAscending);
        updateRadioChecked(tag);

        // Selecting the drag option clears every song and playlist radio and checks itself, then
        // stores MANUAL for "AUDIO_BOOK" or "PLAYLIST" and posts the matching event. For other
        // tags nothing is stored, which matches the row being hidden for them.
        radioSortDragOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(true);
                radioSortPlaylistByName.setChecked(false);
                radioSortPlaylistByDateAdded.setChecked(false);
                radioSortPlaylistByDateModified.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.MANUAL);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if(tag.equals("PLAYLIST")){
                    PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.MANUAL);
                    EventBus.getDefault().post(new Event(EventType.PLAYLIST_SORT));
                }

                // popupWindow refers to the popup created by the latest showSortMenu call, which
                // is this one while it is open.
                popupWindow.dismiss();
            }
        });

        // Order-in-album option. Under "ALBUM_DETAILS", "FOLDER_DETAILS" and "ARTIST_DETAILS" it
        // stores ORDER_IN_ALBUM in that screen's key and posts that screen's sort event;
        // updateMenuVisibility makes this row visible only for album and folder details.
        radioSortOrderOfAlbumOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(true);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.NAME);
                    sortManager.postSongSort();
                }
                popupWindow.dismiss();
            }
        });

        // Title option, whose branch chain is the pattern every song option follows. The tag picks
        // the preference setter and the event: each detail screen has its own event, both add-song
        // pickers post ADD_SONG_TO_PLAYLIST_SORT, and "SONG" or any unknown tag falls to the
        // general song key and the dispatcher. It clears the drag and order-in-album radios along
        // with the other song options, then dismisses the popup after whichever branch ran.
        radioSortTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(true);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                }else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.NAME);
                    // The fallback dispatcher method differs per option: postSongSort,
                    // postSongSortFromDetails, postSongSortFromBook or postSongSortFromList. Each
                    // pairing stays as it is when these listeners are changed.
                    sortManager.postSongSort();
                }
                popupWindow.dismiss();
            }
        });

        // Artist option. It unchecks every other song option, including drag and order-in-album,
        // but leaves the playlist radios untouched because those sit in a different section.
        radioSortArtists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(true);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                }else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.ARTIST);
                    sortManager.postSongSortFromDetails();
                }
                popupWindow.dismiss();
            }
        });

        // Album option, storing SongSort.ALBUM under the tag's key; loadSortSettings maps it back
        // to isSortByAlbum on the next open only for tags whose branch compares against ALBUM.
        radioSortAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(true);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                }else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.ALBUM);
                    sortManager.postSongSortFromBook();
                }
                popupWindow.dismiss();
            }
        });

        // Duration option; every branch of loadSortSettings compares against DURATION, so the
        // choice appears checked the next time the menu opens for the same screen.
        radioSortDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset current selected
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(true);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(false);
                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DURATION);
                    sortManager.postSongSortFromList();
                }

                popupWindow.dismiss();
            }
        });

        // Date-modified option. The two date options exclude each other here and in the next
        // listener, each unchecking the other, and this one stores DATE_MODIFIED under the tag's
        // key.
        radioSortSongByDateModified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(true);
                radioSortSongByDateModifiedReal.setChecked(false);

                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DATE_MODIFIED);
                    sortManager.postSongSortFromList();
                }

                popupWindow.dismiss();
            }
        });

        // Second date option, storing DATE_MODIFIED_REAL; loadSortSettings compares against both
        // date constants in every branch, so the two choices stay distinguishable when the menu
        // reopens.
        radioSortSongByDateModifiedReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongByDateModified.setChecked(false);
                radioSortSongByDateModifiedReal.setChecked(true);

                radioSortDragOption.setChecked(false);
                radioSortOrderOfAlbumOption.setChecked(false);

                if (tag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudioBookSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.AUDIO_BOOK_SORT));
                } else if (tag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.ALBUM_DETAIL_SORT));
                } else if (tag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.FOLDER_DETAILS_SORT));
                } else if (tag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.ARTIST_DETAILS_SORT));
                } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (tag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new Event(EventType.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    sortManager.postSongSortFromList();
                }

                popupWindow.dismiss();
            }
        });

        // Album-screen options write the single album sort key whatever the tag and leave the song
        // flags alone; updateMenuVisibility makes their section visible only under "ALBUM".
        radioSortAlbumsByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortAlbumsByName.setChecked(true);
                radioSortAlbumsByTracks.setChecked(false);
                PreferenceHelper.setAlbumSortBy(context, AlbumSort.NAME);
                sortManager.postAlbumSort();
                popupWindow.dismiss();
            }
        });

        radioSortAlbumsByTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortAlbumsByName.setChecked(false);
                radioSortAlbumsByTracks.setChecked(true);
                PreferenceHelper.setAlbumSortBy(context, AlbumSort.NO_OF_TRACKS);
                sortManager.postAlbumSortFromList();
                popupWindow.dismiss();
            }
        });

        // Artist-screen options form a three-way exclusive group over ArtistSort NAME,
        // NO_OF_ALBUMS and NO_OF_TRACKS, matching the three artist flags that loadSortSettings
        // reads.
        radioSortArtistsByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortArtistsByName.setChecked(true);
                radioSortArtistsByAlbums.setChecked(false);
                radioSortArtistsByTracks.setChecked(false);
                PreferenceHelper.setArtistSortBy(context, ArtistSort.NAME);
                sortManager.postArtistSortFromDetails();
                popupWindow.dismiss();
            }
        });

        radioSortArtistsByAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortArtistsByName.setChecked(false);
                radioSortArtistsByAlbums.setChecked(true);
                radioSortArtistsByTracks.setChecked(false);
                PreferenceHelper.setArtistSortBy(context, ArtistSort.NO_OF_ALBUMS);
                sortManager.postArtistSort();
                popupWindow.dismiss();
            }
        });

        radioSortArtistsByTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortArtistsByName.setChecked(false);
                radioSortArtistsByAlbums.setChecked(false);
                radioSortArtistsByTracks.setChecked(true);
                PreferenceHelper.setArtistSortBy(context, ArtistSort.NO_OF_TRACKS);
                sortManager.postArtistSortFromList();
                popupWindow.dismiss();
            }
        });

        // Genre options: both store the genre key and call the same dispatcher method, so the same
        // refresh is posted whichever of the two is chosen.
        radioSortGenreByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortGenreByName.setChecked(true);
                radioSortGenreByTracks.setChecked(false);
                PreferenceHelper.setGenreSortBy(context, GenreSort.NAME);
                sortManager.postGenreSort();
                popupWindow.dismiss();
            }
        });

        radioSortGenreByTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortGenreByName.setChecked(false);
                radioSortGenreByTracks.setChecked(true);
                PreferenceHelper.setGenreSortBy(context, GenreSort.NO_OF_TRACKS);
                sortManager.postGenreSort();
                popupWindow.dismiss();
            }
        });

        // Playlist options also uncheck the drag radio, because under "PLAYLIST" that button
        // stands for PlaylistSort.MANUAL and must not stay checked beside another playlist order.
        radioSortPlaylistByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortPlaylistByName.setChecked(true);
                radioSortPlaylistByDateAdded.setChecked(false);
                radioSortPlaylistByDateModified.setChecked(false);
                radioSortDragOption.setChecked(false);
                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.NAME);
                sortManager.postPlaylistSortFromList();
                popupWindow.dismiss();
            }
        });

        radioSortPlaylistByDateAdded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortPlaylistByName.setChecked(false);
                radioSortPlaylistByDateAdded.setChecked(true);
                radioSortPlaylistByDateModified.setChecked(false);
                radioSortDragOption.setChecked(false);
                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.DATE_ADDED);
                sortManager.postPlaylistSort();
                popupWindow.dismiss();
            }
        });

        radioSortPlaylistByDateModified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioSortPlaylistByName.setChecked(false);
                radioSortPlaylistByDateAdded.setChecked(false);
                radioSortPlaylistByDateModified.setChecked(true);
                radioSortDragOption.setChecked(false);
                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.DATE_MODIFIED);
                sortManager.postPlaylistSortFromDetails();
                popupWindow.dismiss();
            }
        });

        // Ascending toggle. It flips sortAscending as loaded at open, writes it to the tag's
        // ascending preference and asks the dispatcher to post the refresh for that tag. Example:
        // a saved true shows the box checked; one tap makes it false, stores false and dismisses,
        // so the next open shows it unchecked. A tag that savePreferenceAscending does not know
        // stores nothing but still reaches postSortForTag.
        chkAscending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reverse, if checked -> uncheck and vice versa
                sortAscending = !sortAscending;

                // The checkbox toggles itself on click before this runs; setting it from the field
                // keeps the box equal to the value being stored even if the two had drifted apart.
                chkAscending.setChecked(sortAscending);
                savePreferenceAscending(tag, sortAscending);

                sortManager.postSortForTag(tag);

                popupWindow.dismiss();
            }
        });

        // Tapping the hide row opens the time dialog directly, whatever state the switch is in.
        layoutHideSong.setOnClickListener(v -> showHideSongDialog());

        // Tapping the blacklist row opens that screen and closes the popup.
        layoutHideFolder.setOnClickListener(v -> openBlacklist());

        // Every touch on the switch goes through handleHideSwitchTouch; the listener is attached
        // to the switch itself, so the instanceof test holds for its touches, and both paths
        // return true to consume the event.
        switchHideSong.setOnTouchListener((view, motionEvent) -> {
            if (view instanceof SwitchCompat) {
                return handleHideSwitchTouch((SwitchCompat) view, motionEvent);
            } else {
                return true;
            }
        });
    }
}
