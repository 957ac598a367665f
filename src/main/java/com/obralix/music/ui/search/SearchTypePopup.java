/*
 * Shows a dropdown of search categories anchored to a view and reports the one the user taps. The
 * constructor inflates the menu, wires each row to a handler and, when isLocal is false, hides the
 * album, artist, audio book, genre and folder rows and swaps the remaining label and icons for
 * video ones. Each handler maps its row to a MediaType and passes it to selectType, which stores
 * it, refreshes the radio buttons, tells the listener and closes the popup. show refreshes the
 * radio buttons from the stored type and places the popup above or below the anchor, depending on
 * the room above it.
 */
package com.obralix.music.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import search.MediaType;

import com.obralix.music.mp3.mp3player.R;

import app.util.SongUtils;

public class SearchTypePopup {
    private final Context context;
    private final View anchorView;
    private final PopupWindow popupWindow;
    private final OnSearchTypeListener listener;
    /**
     * The category whose radio button is checked; the constructor's value is the one shown checked
     * on the first show.
     */
    private MediaType searchType;

    public SearchTypePopup(Context context, View anchorView, MediaType searchType, boolean isLocal, OnSearchTypeListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        this.searchType = searchType;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_choose_search_type, null);
        // Passing true makes the popup focusable, so together with setOutsideTouchable a tap
        // outside it or the back key closes it.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);

        view.findViewById(R.id.item_all_files_type).setOnClickListener(this::onAllSelected);
        // isLocal is captured here so the same row can stand for songs or for videos.
        view.findViewById(R.id.item_songs_type).setOnClickListener(v -> onSongsSelected(isLocal, v));
        view.findViewById(R.id.item_albums_type).setOnClickListener(this::onAlbumsSelected);
        view.findViewById(R.id.item_artists_type).setOnClickListener(this::onArtistsSelected);
        view.findViewById(R.id.item_playlists_type).setOnClickListener(v -> onPlaylistsSelected(isLocal, v));
        view.findViewById(R.id.item_audio_book_type).setOnClickListener(this::onAudioBooksSelected);
        view.findViewById(R.id.item_genres_type).setOnClickListener(this::onGenresSelected);
        view.findViewById(R.id.item_folders_type).setOnClickListener(v -> onFoldersSelected(isLocal, v));

        // Non-local mode keeps only the all, songs and playlists rows, and relabels the songs row
        // as videos.
        if (!isLocal){
            view.findViewById(R.id.item_albums_type).setVisibility(View.GONE);
            view.findViewById(R.id.item_artists_type).setVisibility(View.GONE);
            view.findViewById(R.id.item_audio_book_type).setVisibility(View.GONE);
            view.findViewById(R.id.item_genres_type).setVisibility(View.GONE);
            view.findViewById(R.id.item_folders_type).setVisibility(View.GONE);
            view.findViewById(R.id.iv_playlist_type).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.tv_item_song)).setText(R.string.tab_videos);
            ((ImageView)view.findViewById(R.id.iv_all_type)).setImageResource(R.drawable.ic_search_video_all);
            ((ImageView)view.findViewById(R.id.iv_song_type)).setImageResource(R.drawable.ic_search_video);
            ((ImageView)view.findViewById(R.id.iv_playlist_type)).setImageResource(R.drawable.ic_search_video_playlist);
        }
    }

    private void onAllSelected(View v) {
        // Every handler does nothing without a listener, so with a null listener a tap neither
        // changes the selection nor closes the popup.
        if (listener != null) {
            selectType(MediaType.ALL);
        }
    }

    private void onSongsSelected(boolean isLocal, View v) {
        if (listener != null) {
            // For example, tapping the songs row with isLocal false reports MediaType.VIDEO, which
            // updateCheckedState still shows on the songs row.
            MediaType type = isLocal ? MediaType.SONGS : MediaType.VIDEO;
            selectType(type);
        }
    }

    private void onAlbumsSelected(View v) {
        if (listener != null) {
            selectType(MediaType.ALBUMS);
        }
    }

    private void onArtistsSelected(View v) {
        if (listener != null) {
            selectType(MediaType.ARTISTS);
        }
    }

    private void onPlaylistsSelected(boolean isLocal, View v) {
        if (listener != null) {
            MediaType type = isLocal ? MediaType.PLAYLISTS : MediaType.VIDEO_PLAYLIST;
            selectType(type);
        }
    }

    private void onAudioBooksSelected(View v) {
        if (listener != null) {
            selectType(MediaType.AUDIO_BOOKS);
        }
    }

    private void onGenresSelected(View v) {
        if (listener != null) {
            selectType(MediaType.GENRES);
        }
    }

    private void onFoldersSelected(boolean isLocal, View v) {
        if (listener != null) {
            MediaType type = isLocal ? MediaType.FOLDERS : MediaType.VIDEO_FOLDER;
            selectType(type);
        }
    }

    private void selectType(MediaType type) {
        // The type must be stored before updateCheckedState, because that method reads searchType
        // rather than taking the type as an argument.
        this.searchType = type;
        updateCheckedState();
        if (listener != null) {
            listener.onSearchTypeChanged(type);
        }
        // The listener is told before the popup closes.
        dismiss();
    }

    /**
     * Every button is unchecked first, so after the switch at most one is checked; a type that
     * falls to the default branch leaves none checked.
     */
    private void updateCheckedState() {
        View v = popupWindow.getContentView();
        ((RadioButton) v.findViewById(R.id.cb_all_files)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_songs)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_albums)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_artists)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_playlists)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_audio_book)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_genres)).setChecked(false);
        ((RadioButton) v.findViewById(R.id.cb_folders)).setChecked(false);

        // searchType must not be null here, because switching on a null enum throws
        // NullPointerException, and show calls this method before opening.
        switch (searchType) {
            case ALL:
                ((RadioButton) v.findViewById(R.id.cb_all_files)).setChecked(true);
                break;
            // Local and video variants share one row, so either value checks the same button.
            case SONGS:
            case VIDEO:
                ((RadioButton) v.findViewById(R.id.cb_songs)).setChecked(true);
                break;
            case ALBUMS:
                ((RadioButton) v.findViewById(R.id.cb_albums)).setChecked(true);
                break;
            case ARTISTS:
                ((RadioButton) v.findViewById(R.id.cb_artists)).setChecked(true);
                break;
            case PLAYLISTS:
            case VIDEO_PLAYLIST:
                ((RadioButton) v.findViewById(R.id.cb_playlists)).setChecked(true);
                break;
            case AUDIO_BOOKS:
                ((RadioButton) v.findViewById(R.id.cb_audio_book)).setChecked(true);
                break;
            case GENRES:
                ((RadioButton) v.findViewById(R.id.cb_genres)).setChecked(true);
                break;
            case FOLDERS:
            case VIDEO_FOLDER:
                ((RadioButton) v.findViewById(R.id.cb_folders)).setChecked(true);
                break;
            default:
                break;
        }
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // Returns false both when the popup has been dismissed and when it was never shown.
        return popupWindow != null && popupWindow.isShowing();
    }

    public SearchTypePopup show() {
        updateCheckedState();
        // calculate anchor view location
        int[] location = new int[2];
        this.anchorView.getLocationOnScreen(location);
        // The anchor's bounds in screen pixels, so its top and bottom can be compared with the
        // popup's height.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + this.anchorView.getWidth(), location[1] + this.anchorView.getHeight());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The popup's height is estimated as five item heights: if one item is 120 px,
        // popupMenuHeight is 600.
        int popupMenuHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 5;
        int popupMenuGravity;
        // Gravity.START in right-to-left layouts and END otherwise, so the x offset is measured
        // from the trailing screen edge.
        if (SongUtils.isRtlLayout(context)) {
            popupMenuGravity = Gravity.START;
        } else {
            popupMenuGravity = Gravity.END;
        }
        // not enough room above the anchor: show the popup below it
        if (anchorRect.top < anchorView.getHeight() + popupMenuHeight) {
            // Example with an anchor 100 px tall and a 600 px popup: at top 300, 300 < 700, so y =
            // 400 - 50 = 350, which puts the popup's top at the anchor's vertical middle.
            popupWindow.showAtLocation(anchorView, popupMenuGravity | Gravity.TOP, anchorView.getWidth() / 2, anchorRect.bottom - anchorView.getHeight() / 2);
        } else {
            // Example with an anchor top of 1000: 1000 >= 700, so y = 1000 - 600 + 50 = 450, which
            // puts a 600 px popup's bottom at the anchor's middle, 1050.
            popupWindow.showAtLocation(anchorView, popupMenuGravity | Gravity.TOP, anchorView.getWidth() / 2, anchorRect.top - popupMenuHeight + anchorView.getHeight() / 2);
        }

        popupWindow.getContentView().requestLayout();
        // Returns this, so a caller can create, show and keep the popup in one expression.
        return this;
    }

    public interface OnSearchTypeListener {
        void onSearchTypeChanged(MediaType type);
    }
}
