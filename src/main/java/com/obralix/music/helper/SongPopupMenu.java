/*
 * Builds and shows a themed popup window of actions for one song, anchored to a list view, and
 * places it above or below that view depending on the room on screen. show() dismisses any earlier
 * popup, inflates the layout, lets showPopupAt position it and then wires each row; every wired
 * listener first dismisses the shared popupWindow and then runs its action (play, queue, ringtone,
 * share, playlist, favorites, cover, rename, delete, tag edit, properties). The anchor view's Long
 * tag picks the variant rows: positive means removal from that playlist and no rename, -789 also
 * means removal, and any negative value hides delete. The context must be an Activity for
 * placement, and editTag relies on the FragmentManager passed to the constructor.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ApplicationModule;
import app.theme2.ColorTheme;
import app.theme2.ThemeManager;
import app.util.SongUtils;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.editor.RingtoneEditActivity;
import com.obralix.music.ui.editor.AudioEditChecker;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.playlist.addsong.song.ActivitySongToPlaylist;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.ui.tageditor.DialogEditTagSong;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import ui.bottomsheet.SongInfoSheet;

/**
 * Popup menu of actions for a single song.
 */
@Deprecated
public class SongPopupMenu {
    private final Context context;
    private final WriteSettingsHelper writeSettingsHelper;
    private String statusText = "";
    private PopupWindow popupWindow;
    public Fragment fragment = null;


    /**
     * Stores the context used for inflation, toasts and starting activities; showPopupAt casts it
     * to Activity, so a non-Activity context fails only when the menu is shown, not here.
     */
    public SongPopupMenu(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        this.context = context;
        writeSettingsHelper = new WriteSettingsHelper(context);
        this.fragmentManager = fragmentManager;
    }

    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Computes the anchor's on-screen rectangle and an estimated menu height of numberOfItem *
     * 41dp, then shows the popup below the anchor when there is too little room above it and above
     * the anchor otherwise. The arrow views are toggled to point at the anchor. Example with
     * density 2, 12 items, anchor top 300px and height 150px: menu height is 984px, and 300 < 150
     * + 984, so the menu opens below.
     */
    private void showPopupAt(final View parent, View popupView, int numberOfItem) {

        // WRAP_CONTENT lets the inflated layout decide the popup size; the 41dp-per-item figure is
        // only used to choose a side and an offset.
        popupWindow =
                new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a tap outside or the back key dismiss the popup;
        // the transparent drawable keeps the layout's own background visible.
        popupWindow.setOutsideTouchable(true);
        SongUtils.setTouchModal(popupWindow, false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        ImageView arrowUp = (ImageView) popupView.findViewById(R.id.pw_song_arrow_up);
        ImageView arrowDown = (ImageView) popupView.findViewById(R.id.pw_song_arrow_down);
        int loc[] = new int[2];
        parent.getLocationOnScreen(loc);
        Rect rect = new Rect();
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right = rect.left + parent.getWidth();
        rect.bottom = rect.top + parent.getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int popupItemHeight = UtilsLib.convertDPtoPixel(context, numberOfItem * 41);
        int magrinBottom = UtilsLib.convertDPtoPixel(context, 10);
        // Horizontal gravity is the trailing edge (RIGHT for left-to-right, LEFT for RTL), so the
        // x offset of half the anchor width is measured from that window edge in both directions.
        int layoutGravity = SongUtils.isRtlLayout(context) ? Gravity.LEFT : Gravity.RIGHT;
        if ((rect.top) < (parent.getHeight() + popupItemHeight)) {
            //Hiển thị popup menu ở phía dưới
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            // When the space under the anchor is also shorter than the menu minus half the anchor,
            // the menu cannot sit cleanly beside the anchor, so neither arrow is shown.
            if (displayMetrics.heightPixels - rect.bottom < popupItemHeight - parent.getHeight() / 2) {
                arrowUp.setVisibility(View.GONE);
            }
            // The y position starts half the anchor height above its bottom plus a 10dp margin; in
            // the example above: 450 + 20 - 75 = 395px from the top.
            popupWindow.showAtLocation(parent,
                    Gravity.TOP | layoutGravity,
                    parent.getWidth() / 2,
                    rect.bottom + magrinBottom - parent.getHeight() / 2);

        } else {
            //Hiển thị Popup Menu ở phía trên
            arrowDown.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.GONE);
            // Places the menu so that it ends half an anchor height below the anchor's top, less
            // the margin. Example with density 2, 12 items, top 1500px and height 150px: 1500 - 20
            // - 984 + 75 = 571px.
            popupWindow.showAtLocation(parent, Gravity.TOP | layoutGravity, parent.getWidth() / 2,
                    rect.top - magrinBottom - popupItemHeight + (parent.getHeight() / 2));
        }
    }

    /**
     * Static so that it can be called without a menu instance; the context must be a BaseActivity
     * or the cast throws.
     */
    public static void showProperties(Context context, Song song) {
        SongInfoSheet.show((BaseActivity) context, song);
    }

    /**
     * Entry point for a row's overflow button. parent's tag must hold a non-null Long, because it
     * is unboxed several times below to choose playlist, rename and delete rows; position indexes
     * into songs for the play action.
     */
    public void show(View parent, final Song song, final int position, final ArrayList<Song> songs) {

        // Only one popup per instance is kept: an earlier one still open is closed before
        // popupWindow is replaced.
        if (popupWindow != null) popupWindow.dismiss();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_more_song, null);
        // The popup is shown before the rows are themed and wired, so all setup below changes an
        // already visible window; 12 is the item count fed into the height estimate.
        showPopupAt(parent, popupView, 12);
        // Falls back to a default ColorTheme when the theme manager's current object is not a
        // ColorTheme, so topColor is always available for the row backgrounds.
        Object obj = ThemeManager.getInstance().getCurrentThemeObject();
        ColorTheme colorTheme;
        if (obj instanceof ColorTheme) {
            colorTheme = (ColorTheme) obj;
        } else {
            colorTheme = ThemeManager.createDefaultTheme();
        }
        popupView.findViewById(com.utility.R.id.container).setBackgroundResource(colorTheme.topColor);
        TextView tv_hint = (TextView) popupView.findViewById(R.id.tv_edit_tag_hint);
        tv_hint.setText(context.getString(R.string.str_song_name) + " " + context.getString(R.string.str_artist) + " ...");
        LinearLayout pw_song_play =
                (LinearLayout) popupView.findViewById(R.id.pw_song_play);
        pw_song_play.setBackgroundResource(colorTheme.topColor);
        pw_song_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Plays the whole list handed to show(), starting from this song's position,
                // rather than only the one song.
                MusicPlayer.playSongsInOrder(context, songs, position, true);
            }
        });


        LinearLayout pw_song_play_next =
                (LinearLayout) popupView.findViewById(R.id.pw_song_play_next);
        pw_song_play_next.setBackgroundResource(colorTheme.topColor);
        pw_song_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Matching is by cursorId; the current song is refused with a toast instead of
                // being inserted after itself.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    List<Song> playQueuesInsert = new ArrayList<>();
                    playQueuesInsert.add(song);
                    MusicPlayer.appendToPlayingQueue(playQueuesInsert);
                } else {
                    SongUtils.showStringResourceToast(context, R.string.str_msg_cannot_playnext_playing_song, "cant_playnext");
                }

            }
        });
        LinearLayout pw_add_song_to_queue =
                (LinearLayout) popupView.findViewById(R.id.pw_add_song_to_queue);
        pw_add_song_to_queue.setBackgroundResource(colorTheme.topColor);
        pw_add_song_to_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Same current-song check as play next, but appends the one-element list at the
                // end of the queue instead of right after the current song.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    List<Song> playQueuesAdd = new ArrayList<>();
                    playQueuesAdd.add(song);
                    MusicPlayer.addToPlayingQueue(playQueuesAdd);
                } else {
                    SongUtils.showStringResourceToast(context, R.string.str_msg_cannot_enqueue_the_playing_song, "cant_enq");
                }

            }
        });

        LinearLayout pw_make_ringtone = (LinearLayout) popupView.findViewById(R.id.pw_make_ringtone);
        pw_make_ringtone.setBackgroundResource(colorTheme.topColor);
        pw_make_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The song's file path is checked for editability first; the explicit class name
                // sends the ACTION_EDIT intent to this app's ringtone editor. From
                // MainActivityBase it is started for a result with request code 1234 so that
                // activity can react when editing ends; any other context just starts it.
                if (AudioEditChecker.isEditSupported(song.data)) {
                    Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                    intent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());
                    if (context instanceof MainActivityBase) {
                        ((MainActivityBase) context).startActivityForResult(intent, 1234);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    SongUtils.showStringResourceToast(context, R.string.str_msg_not_support_edit_audio_file,
                            "not_supedit");
                }
            }
        });

        LinearLayout pw_set_as_ringtone = (LinearLayout) popupView.findViewById(R.id.pw_set_as_ringtone);
        pw_set_as_ringtone.setBackgroundResource(colorTheme.topColor);
        pw_set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Without write-settings permission a guide dialog is shown whose OK button opens
                // the settings screen; the ringtone is only set when the permission is already
                // granted, so the user must tap the row again afterwards.
                if (!SongUtils.canWriteSettings(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.str_guide_set_ringtone)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    SongUtils.openWriteSettings(context);
                                }
                            })
                            .setNegativeButton(R.string.str_msg_cancel, null);
                    Dialog mDialog = builder.create();
                    // Touching outside does not close the guide; only OK or Cancel do.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();

                } else {
                    SongUtils.setAsRingtone(context, song);
                }
            }
        });
        LinearLayout pw_share_song =
                (LinearLayout) popupView.findViewById(R.id.pw_share_song);
        pw_share_song.setBackgroundResource(colorTheme.topColor);
        pw_share_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                SongUtils.shareSingleSong(context, song);
            }
        });
        LinearLayout pw_smart_share_song =
                (LinearLayout) popupView.findViewById(R.id.pw_smart_share_song);
        pw_smart_share_song.setBackgroundResource(colorTheme.topColor);
        LinearLayout pw_song_add_playlist =
                (LinearLayout) popupView.findViewById(R.id.pw_song_add_playlist);
        pw_song_add_playlist.setBackgroundResource(colorTheme.topColor);
        // A positive anchor tag is a playlist id: offer removal from it instead of adding
        if ((Long) parent.getTag() > 0L) {
            LinearLayout ll_remove =
                    (LinearLayout) popupView.findViewById(R.id.pw_multichoice);
            ll_remove.setBackgroundResource(colorTheme.topColor);
            ll_remove.setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.line_multichoice)
                    .setVisibility(View.VISIBLE);
            ll_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // In removal mode the add-to-playlist row is relabeled, gets a minus icon and a
            // visible hint, and its click removes the song from the playlist whose id is the
            // anchor tag.
            TextView tvHint = (TextView) popupView.findViewById(R.id.tv_song_add_playlist);
            ImageButton ib_add_song_to_playlist = (ImageButton) popupView.findViewById(R.id.ib_add_song_to_playlist);
            TextView tv_remove_hint = (TextView) popupView.findViewById(R.id.tv_remove_hint);
            tv_remove_hint.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.str_mi_remove_from_playlist);
            ib_add_song_to_playlist.setImageResource(R.drawable._ic_more_sub);
            pw_song_add_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    SongUtils.removeSongFromPlaylistAsync(song, (Long) parent.getTag());
                }
            });
        } else if ((Long) parent.getTag() == -789) {
            // Tag -789 also offers removal
            TextView tvHint = (TextView) popupView.findViewById(R.id.tv_song_add_playlist);
            TextView tv_remove_hint = (TextView) popupView.findViewById(R.id.tv_remove_hint);
            tv_remove_hint.setVisibility(View.VISIBLE);
            ImageButton ib_add_song_to_playlist = (ImageButton) popupView.findViewById(R.id.ib_add_song_to_playlist);
            tvHint.setText(R.string.str_mi_remove_from_playlist);
            ib_add_song_to_playlist.setImageResource(R.drawable._ic_more_sub);
            // Same removal wiring as the positive-tag case, passing the tag value itself as the
            // playlist id.
            pw_song_add_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    SongUtils.removeSongFromPlaylistAsync(song, (Long) parent.getTag());
                }
            });
        } else {
            // Default mode opens the add-to-playlist screen with the song id, but only when that
            // id is found in the GreenDao song store; otherwise the click just closes the menu.
            pw_song_add_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent0 = new Intent(context, ActivitySongToPlaylist.class);
                    intent0.putExtra("SONG_ID", song.getId());
                    if (ApplicationModule.getInstance().getGreenDaoHelper().getSong(song.getId()) != null) {
                        context.startActivity(intent0);
                    }
                }
            });
        }

        LinearLayout pw_go_to =
                (LinearLayout) popupView.findViewById(R.id.pw_go_to);
        pw_go_to.setBackgroundResource(colorTheme.topColor);
        pw_go_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                SongUtils.showGoToOptions(context, song);
            }
        });

        LinearLayout pw_song_add_favorite =
                (LinearLayout) popupView.findViewById(R.id.pw_song_add_favorite);
        pw_song_add_favorite.setBackgroundResource(colorTheme.topColor);
        pw_song_add_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // This local list shadows the songs parameter and holds only the chosen song.
                List<Song> songs = new ArrayList<>();
                songs.add(song);
                SongUtils.addSongsToFavorites(context, songs);
            }
        });
        LinearLayout pw_song_changecover = (LinearLayout) popupView.findViewById(R.id.pw_song_changecover);
        pw_song_changecover.setBackgroundResource(colorTheme.topColor);
        pw_song_changecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // An id of -1 is treated as a song without a stored record, so the cover editor is
                // not opened for it; the store lookup is a second guard.
                if (song != null && song.getId() != -1) {
                    Intent iChangeCover = new Intent(context, ActivityChangeCover.class);
                    iChangeCover.putExtra("LONG_SONG_ID_KEY", song.getId());
                    if (ApplicationModule.getInstance().getGreenDaoHelper().getSong(song.getId()) != null) {
                        context.startActivity(iChangeCover);
                    }
                }
            }
        });
        LinearLayout pw_song_rename =
                (LinearLayout) popupView.findViewById(R.id.pw_song_rename);
        pw_song_rename.setBackgroundResource(colorTheme.topColor);
        pw_song_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Rename is blocked only while playback is running and this is the current song; a
                // paused current song can still be renamed.
                if (MusicPlayer.isPlaying() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                    SongUtils.showStringResourceToast(context, R.string.str_msg_song_playing_song_rename, "song2_rename");
                } else {
                    MusicPlayer.showRenameDialog(context, song);
                }
            }
        });
        // A positive tag (a playlist view) hides rename together with its separator line.
        if ((Long) parent.getTag() > 0L) {
            pw_song_rename.setVisibility(View.GONE);
            popupView.findViewById(R.id.line_rename)
                    .setVisibility(View.GONE);
        }
        final LinearLayout pw_song_delete =
                (LinearLayout) popupView.findViewById(R.id.pw_song_delete);
        View spDeleteSong = popupView.findViewById(R.id.spDeleteSong);
        pw_song_delete.setBackgroundResource(colorTheme.topColor);
        // Any negative tag, including -789, hides delete and its separator; zero or a positive tag
        // shows it. For example tag 0 gives delete plus the default add-to-playlist row.
        if ((Long) parent.getTag() < 0L) {
            pw_song_delete.setVisibility(View.GONE);
            spDeleteSong.setVisibility(View.GONE);
        } else {
            pw_song_delete.setVisibility(View.VISIBLE);
            spDeleteSong.setVisibility(View.VISIBLE);
            pw_song_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    List<Song> removedSong = new ArrayList<>();
                    if (song != null) {
                        removedSong.add(song);
                        SongUtils.deleteSongsWithDefaults(context, removedSong);
                    }
                }
            });
        }

        LinearLayout pw_edit_tag = (LinearLayout) popupView.findViewById(R.id.pw_edit_tag);
        View spEditTag = popupView.findViewById(R.id.spEditTag);
        // The tag editor row and its separator are forced visible whatever the layout's default
        // is.
        pw_edit_tag.setVisibility(View.VISIBLE);
        spEditTag.setVisibility(View.VISIBLE);
        pw_edit_tag.setBackgroundResource(colorTheme.topColor);
        pw_edit_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Any exception from the tag editor is reported with a toast, so a failed edit
                // leaves the menu closed with a message.
                try {
                    editTag(song);
                } catch (Exception e) {
                    SongUtils.showStringResourceToast(context, R.string.str_msg_not_support_edit_audio_file,
                            "not_supedit");
                }
            }
        });

        LinearLayout pw_song_properties =
                (LinearLayout) popupView.findViewById(R.id.pw_song_properties);
        pw_song_properties.setBackgroundResource(colorTheme.topColor);
        pw_song_properties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showProperties(context, song);
            }
        });
        // The menu header shows the song title; with a null song the layout's own text stays.
        TextView tv_properties = (TextView) popupView.findViewById(R.id.tv_properties);
        if (song != null) {
            tv_properties.setText(song.getTitle());
        }
    }

    /**
     * Returns silently for a null song or a null or empty file path; otherwise opens the tag
     * editor dialog through the constructor's FragmentManager under the tag "EditSongTag".
     */
    public void editTag(Song song) {
        if (song == null || song.data == null || song.data.isEmpty()) {
            return;
        }
        DialogEditTagSong dialogEditTagSong = DialogEditTagSong.newInstance(song);
        dialogEditTagSong.show(fragmentManager, "EditSongTag");
    }


}
