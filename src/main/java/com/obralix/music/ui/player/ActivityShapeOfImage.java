/*
 * Lets the user choose how the player's cover art is framed: a square card, a fully rounded card,
 * or a rounded card whose image spins. onCreate binds the views, builds the spin animation once
 * and calls initViews. initViews reads the saved shape and player theme, loads the cover and
 * checks the matching radio button. Later radio changes only update the preview and the shapeType
 * field. The save button persists shapeType and announces it on EventBus, while the back button
 * finishes without saving. Starting the spin goes through a main-thread handler whose pending
 * callbacks are cleared on every shape change and in onDestroy.
 */
package com.obralix.music.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.event.Event;
import app.event.EventType;
import app.theme2.ColorTheme;
import app.theme2.ImageTheme;
import app.theme2.Theme;
import app.theme2.ThemeManager;
import app.util.FeatureGate;
import app.util.SongUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;

import adsmanager.AdManager;

import org.greenrobot.eventbus.EventBus;

public class ActivityShapeOfImage extends BaseActivity {

    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.tv_item_song_artist)
    TextView tvSongArtist;
    @BindView(R.id.tv_item_song_next)
    TextView tv_item_song_next;
    @BindView(R.id.cl_content_main)
    View content_main;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.layout_option)
    RadioGroup layoutOption;
    @BindView(R.id.cardView)
    CardView mCardView;
    @BindView(R.id.rd_square)
    RadioButton rdSquare;
    @BindView(R.id.rd_round_shape)
    RadioButton rdRoundShape;
    @BindView(R.id.rd_rotate_round)
    RadioButton rdRotateRound;

    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;

    /**
     * One full turn every 30 seconds around the image's centre, repeating without end at constant
     * speed.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Holds the delayed spin start posted by setAvatarSpinning; every pending callback is removed
     * before a new one is posted and again in onDestroy.
     */
    private Handler handler;

    /**
     * Unsaved choice, holding one of the PreferenceHelper shape constants; it reaches preferences
     * only in onSaveButtonClicked.
     */
    private int shapeType;
    private PlayerTheme playerTheme;

    private void initRotateAnimation() {
        // Building the animation only once keeps a single instance, so the hasStarted and hasEnded
        // checks in startAvatarSpin always refer to the animation actually attached to the image.
        if (rotateAnimation != null) return;
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        shapeType = PreferenceHelper.getShapeImagePlayer(this);
        playerTheme = PreferenceHelper.getShapeOrTheme(this);
        Song song = MusicPlayer.getCurrentSong();
        // Songs flagged with a stored cover photo load it by cursor id, id and photo name; other
        // songs load a cover from their data path. Both calls fall back to the default cover
        // drawable.
        if (song.getCphoto()) {
            SongUtils.loadCoverPhoto(this, SongUtils.getCoverPhoto(song.getCursorId(), song.getId(), song.getPhotoName()),
                    R.drawable.ic_cover_song_default, ivAvatar);
        } else {
            SongUtils.loadSongCover(getActivityContext(), song.getData(), R.drawable.ic_cover_song_default, ivAvatar);
        }

        updateTheme(findViewById(com.utility.R.id.container));

        // The radius is posted because it depends on the card's measured height, which is still
        // zero before the first layout pass. The square branch leaves the radius defined by the
        // layout.
        if (shapeType == PreferenceHelper.shapeCircle) {
            mCardView.post(this::applyRotateShape);
            // These checks run before the listener is attached below, so restoring the saved shape
            // does not go through onShapeChecked.
            rdRotateRound.setChecked(true);
        } else if (shapeType == PreferenceHelper.shapeSquare) {
            rdSquare.setChecked(true);
        } else {
            mCardView.post(this::applyRoundRadius);
            rdRoundShape.setChecked(true);
        }

        layoutOption.setOnCheckedChangeListener(this::onShapeChecked);

        // THEME_4 hides the square option. A saved square shape then checks the rounded button,
        // and because the listener is now attached, this runs onShapeChecked and changes shapeType
        // to shapeRounded.
        if (playerTheme == PlayerTheme.THEME_4) {
            rdSquare.setVisibility(View.GONE);

            if (shapeType == PreferenceHelper.shapeSquare)
                rdRoundShape.setChecked(true);
        }

        tvSongTitle.setText(song.title);
        tvSongArtist.setText(song.artistName);
        Song nextSong = MusicPlayer.getNextSong();
        // Shows ">> " followed by the next-song label and the title in quotes; the line is hidden
        // when there is no next song.
        if (nextSong != null)
            tv_item_song_next.setText(">> " + String.format("%s \"%s\"", getString(R.string.str_next_song), nextSong.title));
        else tv_item_song_next.setVisibility(View.GONE);
    }

    private void applyRotateShape() {
        // Half the measured height plus one; a card 200 px tall gets a radius of 101, which rounds
        // the short sides completely.
        mCardView.setRadius(mCardView.getMeasuredHeight() / 2f + 1);
        setAvatarSpinning(true);
    }

    private void applyRoundRadius() {
        mCardView.setRadius(mCardView.getMeasuredHeight() / 2f + 1);
    }

    /**
     * A fixed 8 px corner radius, and any spin is stopped.
     */
    private void applySquareShape() {
        mCardView.setRadius(8f);
        setAvatarSpinning(false);
    }

    private void applyRoundShape() {
        mCardView.setRadius(mCardView.getMeasuredHeight() / 2f + 1);
        setAvatarSpinning(false);
    }

    private void applyRotateRadius() {
        mCardView.setRadius(mCardView.getMeasuredHeight() / 2f + 1);
    }

    /**
     * Maps the checked button id to a shape. Any id other than the round and square buttons is
     * treated as the rotating circle, which asks for the spin at once and posts only the radius
     * change.
     */
    private void onShapeChecked(RadioGroup radioGroup, int shape) {
        switch (shape) {
            case R.id.rd_round_shape:
                mCardView.post(this::applyRoundShape);
                shapeType = PreferenceHelper.shapeRounded;
                break;
            case R.id.rd_square:
                mCardView.post(this::applySquareShape);
                shapeType = PreferenceHelper.shapeSquare;
                break;
            default:
                setAvatarSpinning(true);
                mCardView.post(this::applyRotateRadius);
                shapeType = PreferenceHelper.shapeCircle;
                break;
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_of_image);
        ButterKnife.bind(this);

        handler = new Handler(Looper.getMainLooper());
        initRotateAnimation();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending spin start so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.bt_save)
    public void onSaveButtonClicked() {
        // Persists the chosen shape, and the event tells listening screens to read it again.
        PreferenceHelper.setShapeImagePlayer(getActivityContext(), shapeType);

        EventBus.getDefault().post(new Event(EventType.IMAGE_SHAPE_CHANGED));

        finish();
    }


    private void startAvatarSpin() {
        // Starts only when the animation has never started or has already ended, so a turn in
        // progress is not restarted.
        if (rotateAnimation != null && (rotateAnimation.hasEnded() || !rotateAnimation.hasStarted())) {
            ivAvatar.startAnimation(rotateAnimation);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivityShapeOfImage.class);
        context.startActivity(intent);
    }

    /**
     * Clears the current animation and any pending start. When spinning is wanted, it schedules
     * startAvatarSpin 200 ms later. The null check skips all of this once the views are unbound.
     */
    private void setAvatarSpinning(boolean shouldSpin)
    {
        if (ivAvatar != null) {
            ivAvatar.clearAnimation();
            handler.removeCallbacksAndMessages(null);
            if (shouldSpin) {
                handler.postDelayed(this::startAvatarSpin, 200);
            }
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // The bottom native ad is requested only when FeatureGate reports the feature as
        // available.
        if (FeatureGate.isFeatureAvailable(this))
            AdManager.getInstance().showBottomNativeAds(frBottomNativeAds);
    }

    @Override
    public void updateTheme(View parentView) {
        // A ColorTheme whose top and bottom values match is applied as a single background
        // resource, and different values become a gradient. An ImageTheme gets a fixed theme_0
        // gradient, and its image is then applied to the main background and the preview.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        if (parentView == null) {
            return;
        }

        View appBar = parentView.findViewById(R.id.app_bar);
        // The status bar is set up only when the layout contains an app bar.
        if (appBar != null) setupStatusBar(appBar);


        ImageView ivBgPreview = parentView.findViewById(R.id.iv_bg_preview);
        if (theme instanceof ColorTheme) {
            final ColorTheme colorTheme = (ColorTheme) theme;
            int startColor = colorTheme.topColor;
            int endColor = colorTheme.bottomColor;
            if (startColor == endColor) {
                parentView.setBackgroundResource(startColor);
                if (ivBgPreview != null)
                    ivBgPreview.setImageResource(colorTheme.topColor);
            } else {
                parentView.setBackground(SongUtils.createGradientBackground(this, startColor, endColor));
                if (ivBgPreview != null)
                    ivBgPreview.setImageDrawable(SongUtils
                            .createGradientBackground(this, colorTheme.topColor, colorTheme.bottomColor));
            }
        } else if (theme instanceof ImageTheme) {
            final ImageTheme imageTheme = (ImageTheme) theme;
            applyGradientBackground(parentView,
                    R.color.theme_0_left, R.color.theme_0_right,
                    R.color.theme_0_left);

            ImageView ivMainBg = parentView.findViewById(R.id.iv_main_bg);
            if (ivMainBg != null) imageTheme.applyTo(ivMainBg);
            ImageView ivPreview = findViewById(R.id.iv_bg_preview);
            if (ivPreview != null) imageTheme.applyTo(ivPreview);
        }
    }
}
