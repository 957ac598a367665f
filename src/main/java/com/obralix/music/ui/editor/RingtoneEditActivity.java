/*
 * Lets the user pick a span of an audio file on a zoomable waveform and save a new clip in one of
 * three modes: keep only the span (trim), drop it (middle), or keep the file with the span
 * repeated (duplicate). onCreate builds the views, starts a 200 ms timer that mirrors marker
 * positions into the time fields, and calls loadGui, which prepares a MediaPlayer and decodes a
 * SoundFile on two background threads that post their results back through mHandler. Marker drags,
 * key presses, waveform touches, typed times and nudge buttons all change mStartPos and mEndPos,
 * which are waveform pixels at the current zoom, and then call updateDisplay to redraw. Playback
 * goes through startPlayback, or through playSelection and playSelectionAlt, which chain two parts
 * for the duplicate and middle previews. Saving runs from FileSaveDialog through saveFile and
 * SaveRingtoneThread to onSaveComplete, which registers the file with MediaStore and may set it as
 * the default ringtone or notification sound.
 */
package com.obralix.music.ui.editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import app.ApplicationModule;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ImageLoader;
import com.obralix.music.utils.media.MediaScannerHelper;
import com.utility.UtilsLib;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import prefs.GuidePrefs;

public class RingtoneEditActivity extends BaseActivity implements
        MarkerView.MarkerListener,
        WaveformView.WaveformListener,
        View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * The scale of this bar changes: startPlayback sets its max to the player duration in
     * milliseconds, while updateTimerPreview sets it to the preview length in whole seconds.
     */
    @BindView(R.id.seekbar_preview)
    SeekBar mSeekbar; // slider seekbar for preview
    @BindView(R.id.info)
    TextView mInfo;
    // curent time of player
    @BindView(R.id.timer_current_preview)
    TextView mTimerCurrentPreview;
    // total time of seekbar preview
    @BindView(R.id.time_size_preview)
    TextView mTimerPreview;
    /**
     * Owns zoom and every conversion between pixels, seconds, milliseconds and frames. All the
     * marker and scroll fields in this class are in its pixels.
     */
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.starttext)
    EditText mStartText;
    @BindView(R.id.endtext)
    EditText mEndText;
    @BindView(R.id.play)
    ImageButton mPlayButton;
    @BindView(R.id.play_preview)
    ImageButton mPlayPreview;
    @BindView(R.id.btn_save_preview)
    ImageButton mSavePreview;
    @BindView(R.id.audio_name)
    TextView mAudioName;
    /**
     * Its horizontal margin is recomputed on every updateDisplay from mStartPos and the scroll
     * offset.
     */
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    // Trim
    @BindView(R.id.btn_trim)
    LinearLayout mTrim;
    @BindView(R.id.btn_middle)
    LinearLayout mMiddle;
    @BindView(R.id.btn_duplicate)
    LinearLayout mDuplicate;

    @BindView(R.id.zoom_in)
    ImageView mZoomInButton;
    @BindView(R.id.zoom_out)
    ImageView mZoomOutButton;

    @BindView(R.id.ll_screen_edit)
    LinearLayout llScreenEdit;

    @BindView(R.id.sv_control)
    ScrollView svControl;
    @BindView(R.id.rl_wave_area)
    RelativeLayout rlWaveArea;

    /**
     * Set while a marker is being moved by keys. While it is set, waveformDraw does not trigger a
     * redraw for scroll easing. markerKeyUp and markerFocus clear it.
     */
    private boolean mKeyDown;
    private String mFilename; // Filename of the input file = song file path
    /**
     * Set only when a file comes back through onActivityResult. onDestroy deletes this file and
     * its content URI.
     */
    private String mTempFilePath;

    /**
     * Stays null until LoadSoundFileThread finishes decoding. It is assigned on that background
     * thread.
     */
    private SoundFile mSoundFile;
    private File mFile;
    private String mArtist;
    private String mTitle;
    /**
     * Used by the load progress listener so the dialog is updated at most once every 100 ms.
     */
    private long mLastDisplayedTime;
    /**
     * Returned from the decode progress listener. Cancelling the load dialog sets it false, which
     * tells SoundFile to stop, and the load thread then finishes the activity.
     */
    private boolean mLoadingKeepGoing;
    /**
     * These flags track the current alpha state so updateDisplay changes a marker's alpha only
     * when its visibility actually flips.
     */
    private boolean mStartMarkerVisible;
    private boolean mEndMarkerVisible;
    /**
     * While true, clampOffset ignores new goals and updateDisplay skips fling and easing, so the
     * finger alone drives the scroll.
     */
    private boolean mTouchDragging;
    /**
     * The x coordinate where the current touch began. Waveform drags and marker drags both use it.
     */
    private float mTouchStart;
    /**
     * Compared in waveformTouchEnd, where a touch shorter than 300 ms counts as a tap.
     */
    private long mTouchDownTime;
    /**
     * On each updateDisplay call, the view scrolls by this value divided by 30, and the value
     * decays toward zero by 80.
     */
    private int mFlingVelocity;
    /**
     * The measured width of the waveform, refreshed on each waveformDraw. Half of it is used to
     * centre things and to bound the scroll.
     */
    private int mWidth;
    /**
     * The scroll target. updateDisplay eases mScrollOffset toward it unless a fling or drag is in
     * progress.
     */
    private int mOffsetGoal;
    /**
     * Holds milliseconds, the output of pixelsToMillisecs. During playback, updateDisplay compares
     * it with the player position.
     */
    private int mPlayEndPx;
    /**
     * The waveform pixel shown at the left edge of the view.
     */
    private int mScrollOffset;
    /**
     * The scroll offset captured at touch start. waveformTouchMove adds the finger's travel to it.
     */
    private int mOffsetSave;
    /**
     * Also selects which frame ranges saveFile writes and how a preview is chained.
     */
    private int mMode;//0:trim, 1: middle, 2: duplicate
    /**
     * Waveform pixels at the current zoom. Zooming replaces both values with the view's rescaled
     * positions.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * Both markers are snapshotted at markerTouchStart so a drag can be applied as one delta from
     * the starting point.
     */
    private int mEndPosSave;
    /**
     * Holds milliseconds. A tap only seeks when it falls between this value and mPlayEndPx.
     */
    private int mPlayStartPx;
    private int mStartPosSave;
    private boolean mIsPlaying;
    /**
     * True once the preview button is used. It makes the play methods load only the byte range of
     * the selection, not the whole file; the play button clears it.
     */
    private boolean mPlayPreviewFlag;
    private MediaPlayer mPlayer;
    /**
     * Milliseconds to add to the player position to get a position in the full file. It is nonzero
     * only while the player holds a byte subset that begins at mPlayStartPx.
     */
    private int mPlayOffset;
    /**
     * Tells mTextSyncRunnable which field to correct when the start time ends up past the end
     * time.
     */
    private EditText mLastEditedText;
    private Handler mTextWatcherHandler = new Handler();
    /**
     * Runs 2 s after the last keystroke in either time field. It refills empty fields with the
     * formatted zero time, then pulls the edited marker back onto the other one if start passed
     * end. For example, typing 12 into start while end sits at 10 s moves start to 10 s and shows
     * a toast.
     */
    private Runnable mTextSyncRunnable = () -> {
        if (TextUtils.isEmpty(this.mStartText.getText().toString().trim())) {
            this.mStartText.setText(formatPixelTime(0));
        }
        if (TextUtils.isEmpty(this.mEndText.getText().toString().trim())) {
            this.mEndText.setText(formatPixelTime(0));
        }
        if (mLastEditedText != null) {
            if (mLastEditedText == mStartText) {
                if (mStartPos > mEndPos) {
                    mStartPos = mEndPos;
                    mStartText.setText(formatPixelTime(mEndPos));
                    mStartPosDisplay = mStartPos;
                    ImageLoader.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            } else if (mLastEditedText == mEndText) {
                if (mStartPos > mEndPos) {
                    mEndPos = mStartPos;
                    mEndText.setText(formatPixelTime(mStartPos));
                    mEndPosDisplay = mEndPos;
                    ImageLoader.showToast(this, R.string.msg_start_time_cannot_greater_than_end_time);
                }
            }
        }
    };

    /**
     * Set from the save dialog's arg1. Value 1 means alarm, 2 notification and 3 ringtone; any
     * other value is saved as music. The value picks the output folder, the MediaStore flags and
     * what happens after saving.
     */
    private int mOutputType;
    /**
     * The same field holds the loading dialog and then the saving dialog. The background threads
     * dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private Uri mTempUri;
    /**
     * The MediaStore URI returned by onSaveComplete. onActivityResult uses it to set a default
     * once the write-settings permission has been granted.
     */
    private Uri mSavedUri;
    /**
     * Only a permanent focus loss stops playback. Transient losses are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlayback();
                }
            }
        }
    };

    /**
     * Tells a preview apart from plain play. It decides which button shows the pause icon and
     * whether fast-forward and rewind are clamped to the play range.
     */
    private boolean mIsPreviewPlaying = false;
    private Handler mPlaybackHandler = new Handler();
    /**
     * updateProgress reposts itself through mPlaybackHandler every 100 ms. onDestroy removes the
     * callback.
     */
    private Runnable mPlaybackRunnable = () -> updateProgress();
    private String mInfoText = "";
    /**
     * Shared playback flags: the millisecond offset of the preview, whether the second part is
     * playing, whether a restart chain is pending, whether a preview is running, and the mapping
     * from a seekbar value to a segment.
     */
    private PlaybackState mPlaybackState;
    /**
     * Despite its name, it holds the input's extension, dot included, as returned by getExtension.
     * saveFile passes it to getUniqueOutputPath as the extension.
     */
    private String mOutputBaseName;
    private AudioManager mAudioManager;
    /**
     * The last waveform pixel at the current zoom. It bounds every marker and scroll value and
     * stays 0 until a file is loaded.
     */
    private int maxPos;
    /**
     * Set to 10 dp in pixels, for example 20 px at density 2.0. It lifts the end marker above the
     * waveform's bottom edge.
     */
    private int startOffsetPx;
    private int markerTopOffset;
    private float mDensity;
    /**
     * These hold the positions last written into the time fields. The value -1 forces the timer to
     * rewrite both fields.
     */
    private int mStartPosDisplay;
    private int mEndPosDisplay;

    // message handler used for delayed runnable
    private Handler mHandler;
    // Timer to update the textviews
    private Runnable mTimerRunnable = () -> {
        if (mStartPos != mStartPosDisplay) {
            if (!mStartText.hasFocus()) {
                mStartText.setText(formatPixelTime(mStartPos));
                mStartPosDisplay = mStartPos;
            }
        }
        if (mEndPos != mEndPosDisplay) {
            if (!mEndText.hasFocus()) {
                mEndText.setText(formatPixelTime(mEndPos));
                mEndPosDisplay = mEndPos;
            }
        }
        mHandler.postDelayed(this.mTimerRunnable, 200);
    };

    /**
     * Update UI
     */
    private void updatePlayButtons() {
        if (mIsPlaying) {
            if (mIsPreviewPlaying) {
                mPlayPreview.setImageResource(R.drawable.ic_pause_result);
                mPlayPreview.setContentDescription(getString(R.string.stop));
            } else {
                mPlayButton.setBackgroundResource(R.drawable.btn_pause_selector);
                mPlayButton.setContentDescription(getString(R.string.stop));
            }
        } else {
            mPlayPreview.setImageResource(R.drawable.ic_play_result);
            mPlayButton.setBackgroundResource(R.drawable.btn_play_selector);

            mPlayPreview.setContentDescription(getString(R.string.play));
            mPlayButton.setContentDescription(getString(R.string.play));

            updateTimerPreview();
        }
    }

    private void updateZoomButtons() {
        mZoomInButton.setEnabled(mWaveformView.canZoomIn());
        mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
    }

    /**
     * Runs on the main thread through mHandler after decoding. It resets the scroll and fling,
     * places markers at 0 s and 15 s, and clamps the end to the file's length, so a 10 s file ends
     * at maxPos. It then builds the info line from type, sample rate, bitrate and duration.
     */
    private void onSoundFileLoaded() {
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.applyDensity(mDensity);
        maxPos = mWaveformView.maxPos();
        mStartPosDisplay = mEndPosDisplay = -1;
        mTouchDragging = false;
        mScrollOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetMarkersFromWaveform();
        if (mEndPos > maxPos)
            mEndPos = maxPos;

        mInfoText = mSoundFile.getFiletype() + ", "
                + mSoundFile.getSampleRate() + " Hz, "
                + mSoundFile.getAvgBitrateKbps() + " kbps, "
                + formatPixelTime(maxPos) + " " + getString(R.string.time_seconds);
        updateDisplay();
    }

    /**
     * Creates the AudioManager on first use and caches it.
     */
    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * Pauses instead of releasing, so mPlayer stays available for the next start. It also resets
     * the seekbar, the time text and every PlaybackState flag, so no pending chain continues.
     */
    private synchronized void stopPlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mSeekbar.setProgress(0);
        mTimerCurrentPreview.setText("0.00");
        mPlaybackState.setOffset(0);
        mPlaybackState.setSecondPart(false);
        mPlaybackState.setPreviewing(false);
        // Passing -1 clears the waveform's playback position.
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        updatePlayButtons();
    }

    /**
     * Starts two threads in parallel. One creates and prepares mPlayer from the file; the other
     * decodes the waveform data with a progress dialog. Neither touches views directly; errors and
     * results are posted through mHandler.
     */
    private void loadGui() {
        mFile = new File(mFilename);
        // The extension of the input file, with its dot, is reused as the extension of the saved
        // clip.
        mOutputBaseName = getExtension(mFilename);
        AudioFileInfo audiomanager = new AudioFileInfo(RingtoneEditActivity.this, mFilename);
        mTitle = audiomanager.title;
        mArtist = audiomanager.artist;

        if (mArtist != null && mArtist.length() > 0) {
            setTitle(mTitle + " - " + mArtist);
        } else {
            setTitle(mTitle);
        }

        mLastDisplayedTime = System.currentTimeMillis();

        mLoadingKeepGoing = true;
        mProgressDialog = new ProgressDialog(RingtoneEditActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        // Cancelling only flips the flag; decoding stops at the next progress callback.
        mProgressDialog.setOnCancelListener(dialog -> mLoadingKeepGoing = false);
        mProgressDialog.show();
        mPlayPreviewFlag = false;

        // Scales the 0..1 fraction to the dialog's max, for example 0.42 × 100 = 42. Returning
        // false stops SoundFile.create.
        final SoundFile.ProgressListener listener = fractionComplete -> {
            long now = System.currentTimeMillis();
            if (now - mLastDisplayedTime > 100) {
                mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
                mLastDisplayedTime = now;
            }
            return mLoadingKeepGoing;
        };

        // Prepares the player off the main thread. The play methods return early while mPlayer is
        // still null.
        Thread mLoadSoundFileThread = new Thread() {
            @Override
            public void run() {
                System.out.println("Seek test done, creating media player.");
                try {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.prepare();
                    mPlayer.setOnPreparedListener(mediaPlayer -> {
                        mStartText.setFilters(new InputFilter[]{
                                new TimeInputFilter(0.0, mediaPlayer.getDuration())});
                        mEndText.setFilters(new InputFilter[]{
                                new TimeInputFilter(0.0, mediaPlayer.getDuration())});
                    });
                } catch (IOException e) {
                    // A failure to open or prepare the file is reported on the main thread, and
                    // that dialog finishes the activity.
                    mHandler.post(() -> showLoadError(getString(R.string.read_error)));

                }
            }
        };
        mLoadSoundFileThread.start();

        Thread mLoadSoundFile = new LoadSoundFileThread(listener);

        mLoadSoundFile.start();
    }

    /**
     * Binds the layout, then sets up density-based offsets, the seekbar listener and both markers.
     * It must run before loadGui, because the loading threads touch these views through mHandler.
     */
    private void initViews() {
        setContentView(R.layout.editor);
        ButterKnife.bind(this);
        updatePlayButtons();
        setSupportActionBar(mToolbar);
        updateTheme(findViewById(R.id.container));

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // Both offsets are 10 dp converted with the screen density, for example 30 px at density
        // 3.0.
        markerTopOffset = (int) (10 * mDensity);
        startOffsetPx = (int) (10 * mDensity);

        // Keeps the zoom buttons drawn above the waveform, which shares their container.
        mZoomInButton.bringToFront();
        mZoomOutButton.bringToFront();

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    // Only user drags act here. In trim mode the bar maps to player time, in
                    // seconds during a preview and in milliseconds during a normal play.
                    // In middle and duplicate modes, segment 0 restarts the first part and segment
                    // 2 starts the second part, each from a stopped state. Segment 1 only seeks.
                    // When an offset is applied it is subtracted to get player time.
                    int varMode = mPlaybackState.getSegment(i);
                    // Middle mode plays 0..start and then end..max through playSelectionAlt.
                    // Duplicate mode plays 0..end and then start..max through playSelection. These
                    // are the same ranges saveFile writes. mIsPlaying is cleared before each call
                    // because both methods treat a call during playback as a stop request.
                    switch (mMode) {
                        case 0:
                            mPlayer.seekTo(mPlayPreviewFlag ? i * 1000 : i);
                            break;
                        case 1:
                            if (varMode == 0) {
                                mPlaybackState.setSecondPart(false);
                                mIsPlaying = false;
                                mPlaybackState.setRestart(true);
                                playSelectionAlt(mPlaybackState.isRestart(), 0, 0, mStartPos);
                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            } else if (varMode == 1) {
                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            } else if (varMode == 2) {
                                mPlaybackState.setSecondPart(true);
                                mIsPlaying = false;
                                mPlaybackState.setRestart(false);
                                playSelectionAlt(mPlaybackState.isRestart(), 0, mEndPos, maxPos);
                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            }

                            break;
                        case 2:
                            if (varMode == 0) {
                                mPlaybackState.setSecondPart(false);
                                mIsPlaying = false;
                                mPlaybackState.setRestart(true);
                                playSelection(mPlaybackState.isRestart(), 0, 0, mEndPos);

                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            } else if (varMode == 1) {
                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            } else if (varMode == 2) {
                                mPlaybackState.setSecondPart(true);
                                mIsPlaying = false;
                                mPlaybackState.setRestart(false);
                                playSelection(mPlaybackState.isRestart(), 0, mStartPos, maxPos);
                                if (mPlaybackState.isOffsetApplied()) {
                                    mPlayer.seekTo(i - mPlaybackState.getOffset());
                                } else {
                                    mPlayer.seekTo(i);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updatePlayButtons();
        mWaveformView.setListener(this);
        // maxPos stays 0 until a sound file is attached, so clampToRange pins any early marker
        // moves to 0.
        maxPos = 0;
        mStartPosDisplay = -1;
        mEndPosDisplay = -1;
        // Attaches the decoded file only when one exists and the waveform does not have it yet.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.applyDensity(mDensity);
            maxPos = mWaveformView.maxPos();
        }
        mStartMarker.setListener(this);
        mStartMarker.setAlpha(255);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartMarkerVisible = true;
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(255);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndMarkerVisible = true;
        updateDisplay();
    }

    /**
     * Stops any playback before the name dialog opens. The dialog replies through the Message:
     * arg1 carries the output type and obj the chosen name, which go to saveFile.
     */
    private void saveRingtone() {
        if (mIsPlaying) {
            stopPlayback();
        }
        FileSaveDialog dlog = new FileSaveDialog(
                this, mTitle,
                Message.obtain(new Handler() {
                    @Override
                    public void handleMessage(Message response) {
                        mOutputType = response.arg1;
                        saveFile((CharSequence) (response.obj));
                    }
                }));
        dlog.show();
    }

    /**
     * Returns true only when focus is granted. The play methods call player start only in that
     * case.
     */
    private boolean requestAudioFocus2() {
        AudioManager mAudioManager = getAudioManager();
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Places the markers at 0 s and 15 s. On a shorter file the end can exceed maxPos, so
     * onSaveComplete's caller onSoundFileLoaded clamps it afterwards.
     */
    private void resetMarkersFromWaveform() {
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(15.0);
    }

    /**
     * Works only during a preview. Adding the stored offset maps the subset player's position back
     * to full-file time. For example, position 3400 ms plus offset 12000 gives 15400, which
     * integer division turns into 15 s; the seekbar moves to 15 and the text shows 15.00.
     */
    private void updateProgress() {
        if (mPlayer != null && mPlayer.isPlaying() && mPlaybackState.isPreviewing()) {

            int now;
            if (mPlaybackState.isOffsetApplied()) {
                now = mPlayer.getCurrentPosition() + mPlaybackState.getOffset();
            } else {
                now = mPlayer.getCurrentPosition();
            }

            double currentPlayer = (double) (now / 1000);
            String currentTime = formatTime(currentPlayer);
            mSeekbar.setProgress((int) (currentPlayer));
            mTimerCurrentPreview.setText(currentTime);

        }
        // Reposted whether or not anything was updated, so the loop keeps running until onDestroy
        // removes it.
        mPlaybackHandler.postDelayed(mPlaybackRunnable, 100);
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Recalculates only while the preview button is not showing its stop label. Lengths are
     * combined in pixels before conversion. For example, with maxPos 3000, start 500 and end 1000,
     * trim shows 500 px, middle 2500 px and duplicate 3500 px, each converted to seconds.
     */
    private void updateTimerPreview() {
        String time = "00:00";
        if (mPlayPreview.getContentDescription() != null && !mPlayPreview
                .getContentDescription()
                .equals(getString(R.string.stop))) {
            switch (mMode) {
                case 0:
                    time = formatPixelTime(mEndPos - mStartPos);

                    break;
                case 1:
                    time = formatPixelTime(maxPos - (mEndPos - mStartPos));

                    break;
                case 2:
                    time = formatPixelTime(maxPos + mEndPos - mStartPos);
                    break;
                default:
                    break;
            }
            mTimerPreview.setText(time);
            try {
                // Parses the formatted seconds back to set the seekbar max in whole seconds. The
                // catch keeps text that does not parse from breaking the update.
                double maxSeekbar = Double.parseDouble(time);
                mSeekbar.setMax((int) (maxSeekbar));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Centres the marker by aiming the scroll half a view width before it. The Alt variants below
     * only set the goal and leave the redraw to their caller.
     */
    private void scrollEndMarkerIntoView() {
        setOffsetAndUpdate(mEndPos - mWidth / 2);
    }

    private void scrollEndMarkerIntoViewAlt() {
        clampOffset(mEndPos - mWidth / 2);
    }

    private void scrollStartMarkerIntoView() {
        setOffsetAndUpdate(mStartPos - mWidth / 2);
    }

    private void scrollStartMarkerIntoViewAlt() {
        clampOffset(mStartPos - mWidth / 2);
    }

    /**
     * Resets all three mode buttons to the light background, then highlights the current mode,
     * with trim as the fallback.
     */
    private void updateTrimModeBackgrounds() {
        mTrim.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mMiddle.setBackgroundResource(R.drawable.bg_kind_light_editor);
        mDuplicate.setBackgroundResource(R.drawable.bg_kind_light_editor);

        switch (mMode) {
            case 1:
                mMiddle.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 2:
                mDuplicate.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
            case 0:
            default:
                mTrim.setBackgroundResource(R.drawable.bg_kind_editor);
                break;
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private synchronized void updateDisplay() {
        if (mIsPlaying) {
            // mPlayOffset turns a subset player's time into full-file milliseconds before
            // conversion to pixels.
            int now = mPlayer.getCurrentPosition() + mPlayOffset;
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            clampOffset(frames - mWidth / 2);
            // While a restart chain is pending, reaching the end of the first part does not stop
            // playback; the completion listener starts the second part.
            if (now >= mPlayEndPx && !mPlaybackState.isRestart()) {
                stopPlayback();
            }
        }

        // If we are dragging, then there is no need to update if changed
        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // Example: a velocity of 400 scrolls 13 px on this call and leaves 320 for the
                // next, so a fling fades out after a few frames.
                int offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }
                mScrollOffset += offsetDelta;
                // The scroll may go no further than half a view width before maxPos, and no lower
                // than 0. Hitting either bound also ends the fling.
                if (mScrollOffset + mWidth / 2 > maxPos) {
                    mScrollOffset = maxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mScrollOffset < 0) {
                    mScrollOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mScrollOffset;
            } else {
                // Easing moves a tenth of the remaining gap when it is over 10 px, and 1 px
                // otherwise. Starting 100 px away, the steps are 10, 9, 8, … and end with single
                // pixels.
                int offsetDelta = mOffsetGoal - mScrollOffset;
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                mScrollOffset += offsetDelta;
            }
        }
        mWaveformView.setParameters(mStartPos, mEndPos, mScrollOffset);
        mWaveformView.invalidate();
        mStartMarker.setContentDescription(getString(R.string.start_marker) + " " +
                formatPixelTime(mStartPos));
        mEndMarker.setContentDescription(getString(R.string.end_marker) + " " +
                formatPixelTime(mEndPos));
        // The marker is centred on its pixel. Once it lies fully left of the view, it is hidden
        // and pinned at x = 0.
        int startX = mStartPos - mScrollOffset - mStartMarker.getWidth() / 2;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartMarkerVisible) {
                // The alpha is restored through a posted runnable, so it takes effect after the
                // current pass, not inside it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartMarkerVisible = true;
                        mStartMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (mStartMarkerVisible) {
                mStartMarker.setAlpha(0.0f);
                mStartMarkerVisible = false;
            }
            startX = 0;
        }
        int endX = mEndPos - mScrollOffset - mEndMarker.getWidth() / 2;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEndMarkerVisible = true;
                        mEndMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (mEndMarkerVisible) {
                mEndMarker.setAlpha(0.0f);
                mEndMarkerVisible = false;
            }
            endX = 0;
        }
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The start marker sits markerTopOffset below the top of the area. The end marker sits
        // startOffsetPx above the waveform's measured bottom.
        params.setMargins(startX, markerTopOffset, -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mStartMarker.setLayoutParams(params);

        RelativeLayout.LayoutParams posEndMarker = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        posEndMarker.setMargins(endX, mWaveformView.getMeasuredHeight() - mEndMarker.getHeight() - startOffsetPx,
                -mStartMarker.getWidth(), -mStartMarker.getHeight());
        mEndMarker.setLayoutParams(posEndMarker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The song title is looked up by path on every redraw. Any failure of that lookup is
            // only logged.
            try {
                mAudioName.setText(ApplicationModule.getInstance().getGreenDaoHelper().getSongByPath(mFilename).title);
                mInfo.setText(mInfoText);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The timer's own setText also fires this handler, but only a focused field converts the text
     * to a marker position. Text that does not parse leaves the marker unchanged. Each change
     * restarts the 2 s sync delay.
     */
    @OnTextChanged(R.id.starttext)
    public void afterTextChanged1(Editable s) {
        mLastEditedText = mStartText;
        mTextWatcherHandler.removeCallbacks(mTextSyncRunnable);
        if (mStartText.hasFocus()) {
            try {
                mStartPos = mWaveformView.secondsToPixels(Double.parseDouble(mStartText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        }
        mTextWatcherHandler.postDelayed(mTextSyncRunnable, 2000);
        updateTimerPreview();
    }

    @OnTextChanged(R.id.endtext)
    public void afterTextChanged2(Editable s) {
        mLastEditedText = mEndText;
        mTextWatcherHandler.removeCallbacks(mTextSyncRunnable);
        if (mEndText.hasFocus()) {
            try {
                // A typed time past the end of the file clamps to maxPos. For example, entering 99
                // on a 30 s file puts the end marker at the last pixel.
                if (maxPos < mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()))) {
                    mEndPos = maxPos;
                } else {
                    mEndPos = mWaveformView.secondsToPixels(Double.parseDouble(mEndText.getText().toString()));
                }
                updateDisplay();
            } catch (NumberFormatException ignored) {
            }
        }
        mTextWatcherHandler.postDelayed(mTextSyncRunnable, 2000);
        updateTimerPreview();
    }

    /**
     * Codes 9991 and 9992 are the write-settings screens opened after saving a ringtone or a
     * notification. On return, the default is set only if permission is now granted. Any other OK
     * result with data loads the picked audio file in place of the current one.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == 2) {
            finishWithResult();
        } else if (requestCode == 9991) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                            RingtoneManager.TYPE_RINGTONE,
                            mSavedUri);
                    ImageLoader.showToast(this, R.string.default_ringtone_success_message);

                    finishWithResult();
                } else {
                    ImageLoader.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
                }
            }
        } else if (requestCode == 9992) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                            RingtoneManager.TYPE_NOTIFICATION,
                            mSavedUri);
                    ImageLoader.showToast(this, R.string.default_ringtone_success_message);

                    finishWithResult();
                } else {
                    ImageLoader.showToast(this, R.string.lbl_alert_write_settings_has_been_denied);
                }
            }
        } else if (resultCode == RESULT_OK && dataIntent != null) {
            Uri uri = dataIntent.getData();
            mTempUri = uri;
            mTempFilePath = getPathFromUri(mTempUri);
            mFilename = mTempFilePath;
            loadGui();
        } else {
            finish();
        }
    }

    @Override
    @OnClick({R.id.play, R.id.ffwd, R.id.rew, R.id.btn_save_preview,
            R.id.start_time_back, R.id.end_time_back, R.id.start_time_ahead, R.id.end_time_ahead})
    public void onClick(View sender) {
        if (sender.getId() == R.id.play) {
            if (mIsPlaying && mIsPreviewPlaying) {
                stopPlayback();
            }
            // Clearing the preview flags makes startPlayback load the whole file. Setting restart
            // stops updateDisplay from halting playback at mPlayEndPx, so playback runs until the
            // completion listener. If plain play is already running, startPlayback treats this
            // call as a stop.
            mPlayPreviewFlag = false;
            mIsPreviewPlaying = false;
            mPlaybackState.setRestart(true);
            startPlayback(0);
        } else if (sender.getId() == R.id.ffwd) {
            if (mIsPlaying) {
                // Skips 5 s ahead. During a preview the jump is held at the end of the play range.
                // When nothing is playing, the button focuses the end marker instead.
                int newPos = mPlayer.getCurrentPosition() + 5000;
                if (mIsPreviewPlaying && newPos > mPlayEndPx)
                    newPos = mPlayEndPx;
                mPlayer.seekTo(newPos);
            } else {
                mEndMarker.requestFocus();
                markerFocus(mEndMarker);
            }
        } else if (sender.getId() == R.id.rew) {
            if (mIsPlaying) {
                int newPos = mPlayer.getCurrentPosition() - 5000;
                if (mIsPreviewPlaying && newPos < mPlayStartPx)
                    newPos = mPlayStartPx;
                mPlayer.seekTo(newPos);
            } else {
                mStartMarker.requestFocus();
                markerFocus(mStartMarker);
            }
        } else if (sender.getId() == R.id.btn_save_preview) {
            saveRingtone();
        } else if (sender.getId() == R.id.start_time_back) {
            try {
                // The leading "0" turns an empty field into 0; "5.00" becomes "05.00" and then
                // 4.99. The result is formatted with a dot even in locales that use a decimal
                // comma, matching what the time fields parse.
                double startVal = Double.parseDouble("0" + mStartText.getText().toString()) - 0.01;
                if (startVal < 0)
                    startVal = 0;
                mStartPos = mWaveformView.secondsToPixels(startVal);
                mStartText.setText(String.format("%.2f", startVal).replace(",", "."));
                updateTimerPreview();
                updateDisplay();
            } catch (Exception e) {
            }
        } else if (sender.getId() == R.id.end_time_back) {
            try {
                double endVal = Double.parseDouble("0" + mEndText.getText().toString()) - 0.01;
                if (endVal < 0)
                    endVal = 0;
                mEndPos = mWaveformView.secondsToPixels(endVal);
                mEndText.setText(String.format("%.2f", endVal).replace(",", "."));
                updateTimerPreview();
                updateDisplay();
            } catch (Exception e) {
            }
        } else if (sender.getId() == R.id.start_time_ahead) {
            try {
                double startVal = Double.parseDouble("0" + mStartText.getText().toString()) + 0.01;
                if (startVal < 0)
                    startVal = 0;

                mStartPos = mWaveformView.secondsToPixels(startVal);
                mStartText.setText(String.format("%.2f", startVal).replace(",", "."));
                updateTimerPreview();
                updateDisplay();
            } catch (Exception e) {
            }
        } else if (sender.getId() == R.id.end_time_ahead) {
            try {
                double endVal = Double.parseDouble("0" + mEndText.getText().toString()) + 0.01;
                if (endVal < 0)
                    endVal = 0;
                // Stepping the end forward is refused once it would pass the last pixel of the
                // file.
                if (maxPos < mWaveformView.secondsToPixels(endVal)) {
                    return;
                }
                mEndPos = mWaveformView.secondsToPixels(endVal);
                mEndText.setText(String.format("%.2f", endVal).replace(",", "."));
                updateTimerPreview();
                updateDisplay();
            } catch (Exception e) {

            }
        }
    }


    // Switch the layout between landscape and portrait
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llScreenEdit.setOrientation(LinearLayout.HORIZONTAL);
            svControl.getLayoutParams().width = UtilsLib.convertDPtoPixel(RingtoneEditActivity.this, 300);
            rlWaveArea.getLayoutParams().width = 0;
        } else {
            llScreenEdit.setOrientation(LinearLayout.VERTICAL);
            rlWaveArea.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            svControl.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        mTempFilePath = null;
        mTempUri = null;
        mPlayer = null;
        mIsPlaying = false;
        mFilename = getIntent().getData().toString();
        mSoundFile = null;
        mKeyDown = false;
        mMode = 0;
        mHandler = new Handler();

        mPlaybackState = new PlaybackState();


        initViews();


        mHandler.postDelayed(mTimerRunnable, 200);
        loadGui();
        updateTimerPreview();
        if (!GuidePrefs.isGuideHidden(RingtoneEditActivity.this) && GuidePrefs.getShowCount(RingtoneEditActivity.this) < 3) {
            new GuideDialog(RingtoneEditActivity.this, false).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.i("RingtoneMaker", "EditActivity OnDestroy");
        // Cancels both self-reposting loops before the player is released, so neither can touch a
        // null player afterwards.
        mHandler.removeCallbacks(mTimerRunnable);
        mPlaybackHandler.removeCallbacks(mPlaybackRunnable);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }


        // Only a file picked through onActivityResult is deleted here. A failure is reported in a
        // dialog.
        if (mTempFilePath != null) {
            try {
                File f = new File(mTempFilePath);
                if (!f.delete())
                    showErrorDialogById(new Exception(), R.string.delete_tmp_error);
                getContentResolver().delete(mTempUri, null, null);
            } catch (Exception e) {
                showErrorDialogById(e, R.string.delete_tmp_error);
            }
        }

        super.onDestroy();

    }

    @OnClick(R.id.btn_duplicate)
    public void onDuplicate(View v) {
        mMode = 2;
        updateTrimModeBackgrounds();
        updateTimerPreview();
        stopPlayback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                mPlaybackState.setPreviewing(false);
                startPlayback(mStartPos);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, msg);
    }

    @OnClick(R.id.btn_middle)
    public void onMidle(View v) {
        mMode = 1;
        updateTrimModeBackgrounds();
        updateTimerPreview();
        stopPlayback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.act_guide) {
            new GuideDialog(this, true).show();
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.play_preview)
    public void onPlayPreview(View v) {
        if (requestAudioFocus2()) {
            if (mIsPlaying && !mIsPreviewPlaying) {
                stopPlayback();
            }
            mPlayPreviewFlag = true;
            mIsPreviewPlaying = true;
            switch (mMode) {
                case 0:
                    mPlaybackState.setOffset(mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackState.setRestart(false);
                    startPlayback(mStartPos);
                    break;
                case 1:
                    int offsetPx = mWaveformView.pixelsToMillisecs(maxPos)
                            - mWaveformView.pixelsToMillisecs(mEndPos)
                            + mWaveformView.pixelsToMillisecs(mStartPos);

                    mPlaybackState.setOffset(mWaveformView.pixelsToMillisecs(mStartPos));
                    mPlaybackState.setRestart(true);
                    playSelectionAlt(mPlaybackState.isRestart(), offsetPx, 0, mStartPos);

                    break;
                case 2:
                    offsetPx = mWaveformView.pixelsToMillisecs(maxPos)
                            + mWaveformView.pixelsToMillisecs(mEndPos)
                            - mWaveformView.pixelsToMillisecs(mStartPos);

                    mPlaybackState.setOffset(mWaveformView.pixelsToMillisecs(mEndPos));
                    mPlaybackState.setRestart(true);
                    playSelection(mPlaybackState.isRestart(), offsetPx, 0, mEndPos);
                    break;
                default:
                    startPlayback(mStartPos);
                    break;
            }
        }
    }

    @OnTouch(R.id.rl_control_screen)
    public boolean onTouch(View v, MotionEvent event) {
        return !mPlaybackState.isPreviewing();
    }

    @OnClick(R.id.btn_trim)
    public void onTrim(View v) {
        mMode = 0;
        updateTrimModeBackgrounds();
        if (mStartPos == mEndPos)
            ImageLoader.showToast(this, R.string.lbl_start_time_equal_end_time);
        updateTimerPreview();
        stopPlayback();
    }

    @Override
    public void markerKeyUp() {
        mKeyDown = false;
        updateDisplay();
    }

    @OnClick(R.id.zoom_in)
    public void startZoomIn(View v) {
        mWaveformView.zoomIn();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        maxPos = mWaveformView.maxPos();
        mOffsetGoal = mWaveformView.getOffset();
        mScrollOffset = mOffsetGoal;
        updateZoomButtons();
        updateDisplay();
    }

    @OnClick(R.id.zoom_out)
    public void startZoomOut(View v) {
        mWaveformView.zoomOut();
        mStartPos = mWaveformView.getStart();
        mEndPos = mWaveformView.getEnd();
        maxPos = mWaveformView.maxPos();
        mOffsetGoal = mWaveformView.getOffset();
        mScrollOffset = mOffsetGoal;
        updateZoomButtons();
        updateDisplay();
    }

    private void setOffsetAndUpdate(int offset) {
        clampOffset(offset);
        updateDisplay();
    }

    /**
     * Keeps the goal between 0 and maxPos minus half a view width; for example, with maxPos 1000
     * and width 400 the goal is at most 800. If the file is shorter than half a view, the second
     * check pins the goal at 0. Calls made during a drag are ignored.
     */
    private void clampOffset(int offset) {
        if (!mTouchDragging) {
            mOffsetGoal = offset;
            if (mOffsetGoal + mWidth / 2 > maxPos)
                mOffsetGoal = maxPos - mWidth / 2;
            if (mOffsetGoal < 0)
                mOffsetGoal = 0;
        }
    }

    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        mOffsetGoal = mScrollOffset;
        long elapsedMsec = System.currentTimeMillis() - mTouchDownTime;
        if (elapsedMsec < 300) {
            if (mIsPlaying) {
                // The tap's x plus the scroll is the tapped waveform pixel. The seek subtracts
                // mPlayOffset because a subset player's time starts at 0.
                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mScrollOffset));
                if (seekMsec >= mPlayStartPx &&
                        seekMsec < mPlayEndPx) {
                    mPlayer.seekTo(seekMsec - mPlayOffset);
                } else {
                    stopPlayback();
                }
            } else {
                mPlaybackState.setPreviewing(false);
                startPlayback((int) (mTouchStart + mScrollOffset));
            }
        }
    }

    @Override
    public void waveformDraw() {
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mScrollOffset && !mKeyDown) {
            updateDisplay();
        } else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mOffsetSave = mScrollOffset;
        mFlingVelocity = 0;
        mTouchDownTime = System.currentTimeMillis();
    }

    @Override
    public void waveformTouchMove(float x) {
        mScrollOffset = clampToRange((int) (mOffsetSave + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * Play Media. Thread safe
     *
     * @param startPx value in screen (convert to mPlayStartPx)
     */
    private void startPlayback(final int startPx) {
        synchronized (this) {
            if (mIsPlaying) {
                stopPlayback();
                return;
            }
            if (mPlayer == null)
                return;
            try {
                mPlayStartPx = mWaveformView.pixelsToMillisecs(startPx);
                if (startPx < mStartPos) {
                    mPlayEndPx = mWaveformView.pixelsToMillisecs(mStartPos);
                } else if (startPx > mEndPos) {
                    mPlayEndPx = mWaveformView.pixelsToMillisecs(maxPos);
                } else {
                    mPlayEndPx = mWaveformView.pixelsToMillisecs(mEndPos);
                }
                mPlayOffset = 0;

                int startFrame = mWaveformView.secondsToFrames(0.001 * mPlayStartPx);
                int endFrame = mWaveformView.secondsToFrames(0.001 * mPlayEndPx);
                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
                // Plain play loads the whole file and seeks. The seekbar max becomes the duration
                // in milliseconds.
                if (!mPlayPreviewFlag) {
                    mPlayer.reset();
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setDataSource(mFile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayOffset = 0;
                    mSeekbar.setMax(mPlayer.getDuration());
                    updateProgress();
                } else if (mPlayPreviewFlag && startByte >= 0
                        && endByte >= 0 && endByte > startByte) {
                    try {
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                        try {
                            FileDescriptor fd = subsetInputStream.getFD();
                            mPlayer.setDataSource(fd, startByte, endByte - startByte);
                        } finally {
                            subsetInputStream.close();
                        }
                        mPlayer.prepare();
                        mPlayOffset = mPlayStartPx;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(mFile.getAbsolutePath());
                        mPlayer.prepare();
                        mPlayOffset = 0;
                    }
                }
                if (mIsPreviewPlaying) {
                    mPlaybackState.setPreviewing(true);
                }
                mIsPlaying = true;

                // A subset already begins at the right point, so only a whole-file source needs
                // the seek.
                if (mPlayOffset == 0) {
                    mPlayer.seekTo(mPlayStartPx);
                }

                if (requestAudioFocus2()) {
                    mPlayer.start();
                }

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        stopPlayback();
                    }
                });

                updateDisplay();
                updatePlayButtons();
                updateProgress();
            } catch (Exception e) {
                showErrorDialogById(e, R.string.play_error);
            }
        }
    }

    @Override
    public void waveformFling(float velocity) {
        mTouchDragging = false;
        mOffsetGoal = mScrollOffset;
        mFlingVelocity = (int) (-velocity);
        updateDisplay();
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - mTouchStart;
        if (marker == mStartMarker) {
            mStartPos = clampToRange((int) (mStartPosSave + delta));
            mEndPos = clampToRange((int) (mEndPosSave + delta));
        } else {
            mEndPos = clampToRange((int) (mEndPosSave + delta));
            if (mEndPos < mStartPos)
                mEndPos = mStartPos;
        }

        updateDisplay();
    }

    /**
     * Clamps a pixel to the range 0..maxPos.
     */
    private int clampToRange(int value) {
        if (value < 0) {
            return 0;
        }

        if (value > maxPos) {
            return maxPos;
        }

        return value;
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mStartPosSave = mStartPos;
        mEndPosSave = mEndPos;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(marker.getWindowToken(), 0);
    }

    @Override
    public void markerRight(MarkerView marker, int keyCode) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos += keyCode;
            if (mStartPos > maxPos)
                mStartPos = maxPos;
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > maxPos)
                mEndPos = maxPos;

            scrollStartMarkerIntoView();
        }
        if (marker == mEndMarker) {
            mEndPos += keyCode;
            if (mEndPos > maxPos)
                mEndPos = maxPos;

            scrollEndMarkerIntoView();
        }
        updateDisplay();
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        mTouchDragging = false;
        if (marker == mStartMarker) {
            scrollStartMarkerIntoView();
        } else {
            scrollEndMarkerIntoView();
        }
    }

    @Override
    public void markerDraw() {
    }

    @Override
    public void markerLeft(MarkerView marker, int keyCode) {
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos = clampToRange(mStartPos - keyCode);
            mEndPos = clampToRange(mEndPos - (saveStart - mStartPos));
            scrollStartMarkerIntoView();
        }

        if (marker == mEndMarker) {
            if (mEndPos == mStartPos) {
                mEndPos = mStartPos = clampToRange(mStartPos - keyCode);
            } else {
                mEndPos = clampToRange(mEndPos - keyCode);
            }
            scrollEndMarkerIntoView();
        }
        updateDisplay();
    }

    @Override
    public void markerFocus(MarkerView marker) {
        mKeyDown = false;
        if (marker == mStartMarker) {
            scrollStartMarkerIntoViewAlt();
        } else {
            scrollEndMarkerIntoViewAlt();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /**
     * Returns empty text until the waveform is initialized. Callers parsing its result must allow
     * for that.
     */
    private String formatPixelTime(int pixels) {
        boolean canFormat = mWaveformView != null && mWaveformView.isInitialized();

        return canFormat ? formatTime(mWaveformView.pixelsToSeconds(pixels)) : "";
    }

    /**
     * Show Time Format,
     * input : 240.45666
     * output: 240.46
     */
    private String formatTime(final double seconds) {
        int ms = (int) seconds;
        int tenths = (int) ((seconds - ms) * 100 + 0.5);

        if (tenths >= 100) {
            ms += 1;
            tenths -= 100;
            if (tenths < 10)
                tenths = tenths * 10;
        }

        if (tenths < 10) {
            return ms + ".0" + tenths;
        } else {
            return ms + "." + tenths;
        }

    }

    /**
     * Plays startPx..endPx. With restart set, the completion listener chains a second part from
     * the start marker to the end of the file, with restart cleared so that part ends the chain.
     * With an empty selection and restart set, it plays the whole file once instead.
     */
    private void playSelection(final boolean restart, final int offsetPx, final int startPx, final int endPx) {
        synchronized (this) {
            if (mIsPlaying) {
                stopPlayback();
                return;
            }

            if (mPlayer == null) {
                // Not initialized yet
                return;
            }

            try {
                // mIsPlaying is cleared before the recursive call so the call is not taken as a
                // stop request.
                if (restart && mEndPos == mStartPos) {
                    mIsPlaying = false;
                    playSelection(false, offsetPx, 0, maxPos);
                    return;
                }
                mPlayStartPx = mWaveformView.pixelsToMillisecs(startPx);
                mPlayEndPx = mWaveformView.pixelsToMillisecs(endPx);
                mPlayOffset = 0;

                int startFrame = mWaveformView.secondsToFrames(0.001 * mPlayStartPx);
                int endFrame = mWaveformView.secondsToFrames(0.001 * mPlayEndPx);
                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
                // For a preview the player is released and recreated with only the selected bytes.
                // Otherwise the current source is kept and the seek below positions it.
                if (mPlayPreviewFlag && startByte >= 0
                        && endByte >= 0) {
                    try {

                        mPlayer.release();
                        mPlayer = null;
                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setLooping(false);

                        FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                        try {
                            FileDescriptor fd = subsetInputStream.getFD();
                            mPlayer.setDataSource(fd, startByte, endByte - startByte);
                        } finally {
                            subsetInputStream.close();
                        }
                        mPlayer.prepare();
                        mPlayOffset = mPlayStartPx;

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Exception trying to play file subset");
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(mFile.getAbsolutePath());
                        mPlayer.prepare();
                        mPlayOffset = 0;
                    }

                }

                if (mIsPreviewPlaying) {
                    mPlaybackState.setPreviewing(true);
                }
                mIsPlaying = true;

                if (mPlayOffset == 0) {
                    mPlayer.seekTo(mPlayStartPx);
                }
                if (requestAudioFocus2()) {
                    mPlayer.start();
                }
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        if (restart) {
                            mPlaybackState.setSecondPart(true);
                            mIsPlaying = false;
                            mPlaybackState.setRestart(false);
                            playSelection(mPlaybackState.isRestart(), 0, mStartPos, maxPos);
                        } else {
                            stopPlayback();
                        }
                    }
                });
                updateDisplay();
                updatePlayButtons();
                updateProgress();
            } catch (Exception e) {
                showErrorDialogById(e, R.string.play_error);
            }
        }
    }

    /**
     * The middle-mode counterpart of playSelection; its chain continues from the end marker to the
     * end of the file. With restart set and a first part beginning at the start marker, which
     * happens when the start marker is at 0, it skips straight to end..max because there is
     * nothing before the cut.
     */
    private void playSelectionAlt(final boolean restart, final int offsetPx, final int startPx, final int endPx) {
        synchronized (this) {
            if (mIsPlaying) {
                stopPlayback();
                return;
            }

            if (mPlayer == null) {
                // Not initialized yet
                return;
            }

            try {
                if (restart && startPx == mStartPos) {
                    mIsPlaying = false;
                    playSelectionAlt(false, offsetPx, mEndPos, maxPos);
                    return;
                }
                mPlayStartPx = mWaveformView.pixelsToMillisecs(startPx);
                mPlayEndPx = mWaveformView.pixelsToMillisecs(endPx);
                mPlayOffset = 0;

                int startFrame = mWaveformView.secondsToFrames(0.001 * mPlayStartPx);
                int endFrame = mWaveformView.secondsToFrames(0.001 * mPlayEndPx);
                int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
                int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

                if (mPlayPreviewFlag && startByte >= 0
                        && endByte >= 0) {
                    try {
                        mPlayer.release();
                        mPlayer = null;
                        mPlayer = new MediaPlayer();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInputStream = new FileInputStream(mFile.getAbsolutePath());
                        try {
                            FileDescriptor fd = subsetInputStream.getFD();
                            mPlayer.setDataSource(fd, startByte, endByte - startByte);
                        } finally {
                            subsetInputStream.close();
                        }
                        mPlayer.prepare();
                        mPlayOffset = mPlayStartPx;

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Exception trying to play file subset");
                        mPlayer.reset();
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(mFile.getAbsolutePath());
                        mPlayer.prepare();
                        mPlayOffset = 0;
                    }

                }
                if (mIsPreviewPlaying) {
                    mPlaybackState.setPreviewing(true);
                }
                mIsPlaying = true;

                if (mPlayOffset == 0) {
                    mPlayer.seekTo(mPlayStartPx);
                }
                if (requestAudioFocus2()) {
                    mPlayer.start();
                }
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public synchronized void onCompletion(MediaPlayer arg0) {
                        if (restart) {
                            mPlaybackState.setSecondPart(true);
                            mIsPlaying = false;
                            mPlaybackState.setRestart(false);
                            playSelectionAlt(mPlaybackState.isRestart(), 0, mEndPos, maxPos);
                        } else {
                            stopPlayback();
                        }
                    }
                });
                updateDisplay();
                updatePlayButtons();
                updateProgress();
            } catch (Exception e) {
                showErrorDialogById(e, R.string.play_error);
            }
        }
    }

    /**
     * Returns the text from the last dot onward, dot included, for example ".mp3" for "song.mp3".
     * A path without a dot yields ".null".
     */
    private String getExtension(String file) {
        if (file.contains(".")) {
            String ex = file.substring(file.lastIndexOf('.'), file.length());
            return ex;
        } else {
            return ".null";
        }
    }

    /**
     * Converts the markers to seconds, pulling start back to end if it lies past it, and picks
     * frame ranges by mode. With start 5 s, end 10 s and 30 s in total, middle writes 0–5 s and
     * 10–30 s (25 s), and duplicate writes 0–10 s and 5–30 s (35 s). Trim rounds the duration to
     * the nearest second; the other modes truncate. Writing runs on SaveRingtoneThread behind a
     * spinner that cannot be cancelled.
     */
    private void saveFile(final CharSequence fileName) {

        final String outPath = getUniqueOutputPath(fileName, mOutputBaseName);
        if (outPath == null) {
            showErrorDialogById(new Exception(), R.string.no_unique_filename);
            return;
        }

        double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        double endTime = mWaveformView.pixelsToSeconds(mEndPos);

        if (startTime > endTime) {
            startTime = endTime;
        }

        int startFrame;
        int endFrame;
        int secondStartFrame;
        int secondEndFrame;
        int duration;
        switch (mMode) {
            case 0:
                startFrame = mWaveformView.secondsToFrames(startTime);
                endFrame = mWaveformView.secondsToFrames(endTime);
                duration = (int) (endTime - startTime + 0.5);
                secondStartFrame = 0;
                secondEndFrame = 0;
                break;
            case 1:
                double totalTimeM1 = mWaveformView.pixelsToSeconds(maxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(startTime);
                secondStartFrame = mWaveformView.secondsToFrames(endTime);
                secondEndFrame = mWaveformView.secondsToFrames(totalTimeM1);
                duration = (int) (totalTimeM1 - (endTime - startTime));
                break;
            case 2:
                double totalTimeM2 = mWaveformView.pixelsToSeconds(maxPos);
                startFrame = mWaveformView.secondsToFrames(0.0);
                endFrame = mWaveformView.secondsToFrames(endTime);
                secondStartFrame = mWaveformView.secondsToFrames(startTime);
                secondEndFrame = mWaveformView.secondsToFrames(totalTimeM2);
                duration = (int) (totalTimeM2 + (endTime - startTime));
                break;
            default:
                startFrame = 0;
                endFrame = 0;
                secondStartFrame = 0;
                duration = 0;
                secondEndFrame = 0;
                break;
        }

        mProgressDialog = new ProgressDialog(RingtoneEditActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        Thread mSaveSoundFileThread = new SaveRingtoneThread(mMode, outPath, startFrame, endFrame,
                secondStartFrame, secondEndFrame, fileName, duration);
        mSaveSoundFileThread.start();
    }

    /**
     * When an exception is given, the title reads failure and the result is set to cancelled;
     * otherwise it reads success. Pressing OK finishes the activity in both cases.
     */
    private void showErrorDialog(Exception e, final CharSequence message) {
        String finalMessage;
        if (e != null) {
            finalMessage = getString(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            finalMessage = getString(R.string.alert_title_success);
        }

        new AlertDialog.Builder(RingtoneEditActivity.this)
                .setTitle(finalMessage)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showErrorDialogById(Exception exception, int message) {
        showErrorDialog(exception, getString(message));
    }

    /**
     * Chooses a folder under external storage for the output type and creates it if missing. It
     * then tries the bare name and then numbered names until one cannot be opened for reading; if
     * "tone.mp3" exists, "tone1.mp3" is tried next.
     */
    private String getUniqueOutputPath(final CharSequence filename, final String extension) {
        final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent;
        switch (mOutputType) {
            case 1:
                parent = root + "/RingtoneMaker/alarms";
                break;
            case 2:
                parent = root + "/RingtoneMaker/notifications";
                break;
            case 3:
                parent = root + "/RingtoneMaker/ringtones";
                break;
            default:
                parent = root + "/RingtoneMaker/music";
                break;
        }

        File file = new File(parent);
        file.mkdirs();

        String fullPathWithoutExtension = parent + "/" + filename;

        String path;
        int suffix = 0;
        while (true) {
            if (suffix > 0) {
                path = fullPathWithoutExtension + suffix + extension;
            } else {
                path = fullPathWithoutExtension + extension;
            }
            try {
                new RandomAccessFile(new File(path), "r").close();
                suffix++;
            } catch (Exception e) {
                // Good, path was not found
                return path;
            }
        }
    }

    /**
     * Files of 512 bytes or less are deleted and reported as too small. Otherwise the clip is
     * registered in MediaStore with flags matching the output type; if the insert returns no URI,
     * the existing row for the path is updated. A success counter is kept in preferences and the
     * file is scanned. Music and alarms finish here, notifications offer to become the default,
     * and ringtones open AfterSaveActionDialog.
     */
    private void onSaveComplete(final CharSequence arg, final String outPath, final File file, final int duration) {

        if (file.length() <= 512) {
            file.delete();
            new AlertDialog.Builder(RingtoneEditActivity.this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        final long fileSize = file.length();

        final String artistName = "" + getString(R.string.artist_name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, arg.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artistName);
        // Already in milliseconds, because SaveRingtoneThread multiplies the whole seconds by
        // 1000.
        values.put(MediaStore.Audio.Media.DURATION, duration);

        values.put(MediaStore.Audio.Media.IS_RINGTONE, mOutputType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mOutputType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, mOutputType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, mOutputType == 0);

        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);

        mSavedUri = getContentResolver().insert(uri, values);
        if (mSavedUri == null) {
            getContentResolver().update(uri, values, MediaStore.Audio.Media.DATA + "=?", new String[]{outPath});
            Log.d("AAAA", "BBBBB");
        }

        setResult(RESULT_OK, new Intent().setData(mSavedUri));
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        int successCount = prefs.getInt("success_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("success_count", successCount + 1);
        editor.commit();

        MediaScannerHelper.scanFile(RingtoneEditActivity.this, outPath);

        switch (mOutputType) {
            case 1:
            case 0:
                ImageLoader.showToast(this, R.string.save_success_message);
                finishWithResult();
                break;
            case 2:
                new AlertDialog.Builder(RingtoneEditActivity.this).setTitle(R.string.alert_title_success).setMessage(R.string.set_default_notification)
                        .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> {
                            // Setting a default needs the write-settings permission. Without it,
                            // the settings screen opens with code 9992 and onActivityResult
                            // completes the step.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                                            RingtoneManager.TYPE_NOTIFICATION, mSavedUri);
                                    ImageLoader.showToast(this, R.string.default_ringtone_success_message);

                                    finishWithResult();
                                } else {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, 9992);
                                }
                            }
                        })
                        .setNegativeButton(R.string.file_save_button_cancel, (dialog, which) -> finishWithResult())
                        .setCancelable(false)
                        .show();
                break;
            default: {
                new AfterSaveActionDialog(RingtoneEditActivity.this, Message.obtain(new AfterSaveHandler(mSavedUri))).show();
            }
            break;
        }

    }

    /**
     * Cancels the result and closes the editor once the user acknowledges the error.
     */
    private void showLoadError(CharSequence message) {
        new AlertDialog.Builder(RingtoneEditActivity.this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button,
                        (dialog, whichButton) -> {
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Reads the file path from the first row of the query. An empty result gives null.
     */
    private String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, "", null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        cursor.close();
        return path;
    }

    protected ViewGroup getRootContainer() {
        return null;
    }

    /**
     * Decodes the file on a background thread and posts the outcome through mHandler. A null
     * result is reported as a missing or unsupported extension. A load the user cancelled finishes
     * the activity without showing the editor.
     */
    class LoadSoundFileThread extends Thread {
        final SoundFile.ProgressListener listener;

        LoadSoundFileThread(SoundFile.ProgressListener l) {
            super();
            listener = l;
        }

        @Override
        public void run() {
            try {
                mSoundFile = SoundFile.create(mFile.getAbsolutePath(), listener);

                if (mSoundFile == null) {
                    mProgressDialog.dismiss();
                    // Splits the lowercased name on dots; "clip.xyz" gives two parts, so "xyz" is
                    // named in the error.
                    String[] components = mFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
                    String err;
                    if (components.length < 2) {
                        err = getString(R.string.no_extension_error);
                    } else {
                        err = getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                    }
                    final String finalErr = err;
                    mHandler.post(() -> showLoadError(finalErr));
                    return;
                }
                mProgressDialog.dismiss();
                if (mLoadingKeepGoing) {
                    mHandler.post(() -> {
                        onSoundFileLoaded();
                    });
                } else {
                    finish();
                }
            } catch (Exception ex) {
                mProgressDialog.dismiss();
                ex.printStackTrace();
                mHandler.post(() -> showLoadError(getString(R.string.read_error)));
            }
        }
    }

    /**
     * Carries the frame ranges chosen in saveFile. Lengths are passed to SoundFile as end minus
     * start.
     */
    class SaveRingtoneThread extends Thread {


        final String outputPath;
        final int startFrame;
        final int endFrame;
        final CharSequence title;
        final int duration;
        final int mode;
        final int secondStartFrame;
        final int secondEndFrame;

        SaveRingtoneThread(int _mode, String _outputPath, int _startFrame, int _endFrame,
                           int _secondStartFrame, int _secondEndFrame, CharSequence _title, int _duration) {
            super();
            outputPath = _outputPath;
            startFrame = _startFrame;
            endFrame = _endFrame;
            title = _title;
            duration = _duration;
            secondStartFrame = _secondStartFrame;
            secondEndFrame = _secondEndFrame;
            mode = _mode;
        }

        @Override
        public void run() {
            final File outFile = new File(outputPath);

            try {
                switch (mode) {
                    case 0:
                        mSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
                        break;
                    case 1:
                        mSoundFile.writeFileWithoutMiddle(outFile, startFrame, endFrame - startFrame,
                                secondStartFrame, secondEndFrame - secondStartFrame);
                        break;
                    case 2:
                        mSoundFile.writeFileWithDuplicate(outFile, startFrame, endFrame - startFrame,
                                secondStartFrame, secondEndFrame - secondStartFrame);
                        break;
                    default:
                        break;
                }

                // Opens the written file once more. If that throws, the catch below reports it as
                // a save error.
                SoundFile.create(outputPath, fractionComplete -> {
                    return true;
                });

                mProgressDialog.dismiss();
                mHandler.post(() -> onSaveComplete(title, outputPath, outFile, duration * 1000));
            } catch (Exception ex) {
                mProgressDialog.dismiss();

                CharSequence errorMessage;

                // The out-of-space case is recognized only by this exact exception message; any
                // other failure is reported as a write error.
                if ("No space left on device".equals(ex.getMessage())) {
                    errorMessage = getString(R.string.no_space_error);
                } else {
                    errorMessage = getString(R.string.write_error);
                }

                final CharSequence finalErrorMessage = errorMessage;
                mHandler.post(() -> showLoadError(finalErrorMessage));
            }
        }
    }

    /**
     * Receives the choice made in AfterSaveActionDialog. "Make default" sets the ringtone when
     * write-settings permission is granted; otherwise it opens the permission screen with code
     * 9991, which onActivityResult handles. Any other choice finishes the editor.
     */
    class AfterSaveHandler extends Handler {
        final Uri uri;

        AfterSaveHandler(Uri _uri) {
            super();
            uri = _uri;
        }

        @Override
        public void handleMessage(Message response) {
            int action = response.arg1;
            if (action == R.id.button_make_default) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(RingtoneEditActivity.this)) {
                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                                RingtoneManager.TYPE_RINGTONE,
                                uri);
                        ImageLoader.showToast(RingtoneEditActivity.this, R.string.default_ringtone_success_message);

                        finishWithResult();
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 9991);
                    }
                }
            } else {
                finishWithResult();
            }
        }
    }
}
