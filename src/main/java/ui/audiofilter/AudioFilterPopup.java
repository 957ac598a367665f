/*
 * Shows a focusable popup with five audio filter choices next to an anchor view and reports the
 * chosen AudioFilterType to a listener. The constructor builds the window and click handlers once.
 * Each show() first syncs the radio buttons to the stored type, then places the popup below or
 * above the anchor depending on the room above it. Choosing an option records it, notifies the
 * listener and closes the popup, so the next show() marks the new choice.
 */
package ui.audiofilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.obralix.music.mp3.mp3player.R;

import app.util.SongUtils;

public class AudioFilterPopup {
    private final Context context;
    private final View anchor;
    private final PopupWindow popupWindow;
    private final FilterSelectListener listener;
    private AudioFilterType selectedType;

    /**
     * context must be an Activity, because show() casts it to reach the window manager.
     */
    public AudioFilterPopup(Context context,
                            View anchor,
                            AudioFilterType selectedType,
                            FilterSelectListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;
        this.selectedType = selectedType;

        // Inflate layout popup
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_choose_audio_filter, null);

        // Create popup window
        popupWindow = new PopupWindow(
                popupView,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setOutsideTouchable(true);
        // Elevation is given in pixels.
        popupWindow.setElevation(12);

        // Handle click for each option
        popupView.findViewById(R.id.fl_songs).setOnClickListener(this::onSongsClicked);
        popupView.findViewById(R.id.fl_album).setOnClickListener(this::onAlbumClicked);
        popupView.findViewById(R.id.fl_artist).setOnClickListener(this::onArtistClicked);
        popupView.findViewById(R.id.fl_media).setOnClickListener(this::onFolderClicked);
        popupView.findViewById(R.id.fl_browser_file).setOnClickListener(this::onBrowserClicked);
    }

    private void onSongsClicked(View view) {
        // With no listener, taps on any option do nothing and the popup stays open.
        if (listener != null) {
            selectType(AudioFilterType.SONGS);
        }
    }

    private void onAlbumClicked(View view) {
        if (listener != null) {
            selectType(AudioFilterType.ALBUM);
        }
    }

    private void onArtistClicked(View view) {
        if (listener != null) {
            selectType(AudioFilterType.ARTIST);
        }
    }

    private void onFolderClicked(View view) {
        if (listener != null) {
            selectType(AudioFilterType.FOLDER_MEDIA);
        }
    }

    private void onBrowserClicked(View view) {
        if (listener != null) {
            selectType(AudioFilterType.BROWSER_FILE);
        }
    }

    /**
     * The field is updated before dismissal, so the next show() checks this type.
     */
    private void selectType(AudioFilterType type) {
        this.selectedType = type;
        listener.onSelected(type);
        popupWindow.dismiss();
    }

    private void syncCheckedState() {
        // All five buttons are cleared first so that only the stored type ends up checked; a null
        // selectedType makes the switch throw.
        View popupView = popupWindow.getContentView();
        ((RadioButton) popupView.findViewById(R.id.cb_songs)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_album)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_artist)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_media)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_browser)).setChecked(false);
        switch (selectedType) {
            case SONGS ->
                    ((RadioButton) popupView.findViewById(R.id.cb_songs)).setChecked(true);
            case ALBUM ->
                    ((RadioButton) popupView.findViewById(R.id.cb_album)).setChecked(true);
            case ARTIST ->
                    ((RadioButton) popupView.findViewById(R.id.cb_artist)).setChecked(true);
            case FOLDER_MEDIA ->
                    ((RadioButton) popupView.findViewById(R.id.cb_media)).setChecked(true);
            case BROWSER_FILE ->
                    ((RadioButton) popupView.findViewById(R.id.cb_browser)).setChecked(true);
        }
    }

    /**
     * Show popup window anchored to the given view
     */
    public void show() {
        syncCheckedState();
        final int[] coordinates = new int[2];

        anchor.getLocationOnScreen(coordinates);

        // Anchor bounds in screen coordinates: a 100x48 anchor at (20, 300) gives left 20, top
        // 300, right 120, bottom 348.
        final Rect rect = new Rect(
                coordinates[0],
                coordinates[1],
                coordinates[0] + anchor.getWidth(),
                coordinates[1] + anchor.getHeight()
        );

        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Room required above the anchor: five times the one-item threshold dimension.
        final int verticalThreshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 5;
        // Used as the vertical offset in both branches, shifting the popup this far toward the
        // anchor.
        final int horizontalOffset = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        int horizontalPosition;

        // Horizontal gravity follows layout direction, so the x offset of half the anchor width is
        // counted from the start edge.
        if (SongUtils.isRtlLayout(context)) {
            horizontalPosition = Gravity.END;
        } else {
            horizontalPosition = Gravity.START;
        }

        // Example: threshold 250, anchor height 48, top 200 is below 298, so the popup shows under
        // the anchor with its top at y = 348 minus the offset.
        if (rect.top < verticalThreshold + anchor.getHeight()) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | horizontalPosition, anchor.getWidth() / 2, rect.bottom - horizontalOffset);
        } else {
            // Here y counts up from the screen bottom, so heightPixels - rect.top puts the popup's
            // bottom edge at the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | horizontalPosition, anchor.getWidth() / 2, metrics.heightPixels - rect.top - horizontalOffset);
        }
        popupWindow.getContentView().requestLayout();
    }
}
