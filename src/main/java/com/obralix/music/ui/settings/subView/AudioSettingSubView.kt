/*
 * Builds the audio section of the settings screen. onCreate inflates the layout, and bindViews
 * loads each option's saved value from PreferenceHelper into its item view and wires clicks and
 * check changes to handlers. Those handlers write the preference back and notify the player,
 * analytics or other components. The SongScanner.ScanListener callbacks drive a single reusable
 * progress dialog, a completion dialog and a song-list-changed event. An EventBus subscription,
 * live from attach to detach, keeps the hide-short-songs item in step when that setting changes
 * elsewhere. setFragment supplies the settings fragment whose disposables and activity-result
 * launcher this view borrows.
 */
package com.obralix.music.ui.settings.subView

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.duplicates.DuplicateSongFragment
import app.event.Event
import app.event.EventType
import app.lifecycle.LifecycleView
import app.util.SongUtils
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.helper.CallbackStubs
import com.obralix.music.helper.SongScanner
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.main.MainActivityBase
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog
import com.obralix.music.ui.settings.ItemSettingView
import com.obralix.music.ui.settings.NewDialogAudioFocusLevel
import com.obralix.music.ui.settings.SettingsFragment2
import com.utility.DebugLog
import ads.FirebaseEventTracker
import dialog.DialogUtils
import scan.ScanFragment as ScanMusicFragment
import org.greenrobot.eventbus.ThreadMode
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class AudioSettingSubView(context: Context, attrs: AttributeSet?) : LifecycleView(context, attrs), SongScanner.ScanListener {

    /**
     * Set by setFragment and cleared on detach; launchBatteryIgnore reads it, so the battery
     * request does nothing until a SettingsFragment2 has been supplied.
     */
    private var fragment: Fragment? = null
    /**
     * The scanner is created on first access and captures whatever mCompositeDisposable holds at
     * that moment. setFragment must therefore run before the first scan callback touches
     * mLoadMusicTask if the scanner is to share the fragment's disposables.
     */
    private val mLoadMusicTaskLazy = lazy { SongScanner(mContext, mCompositeDisposable, this) }
    private val mLoadMusicTask: SongScanner
        get() = mLoadMusicTaskLazy.value

    /**
     * Assigned only in onCreate, and only when an activity is available; every handler that reads
     * it throws if onCreate returned early.
     */
    private lateinit var mContext: Context
    private var mHideShortSong: ItemSettingView? = null
    lateinit var mFindDuplicate: ItemSettingView
    private var mAvoidStopMusic: ItemSettingView? = null
    private var mAudioFocus: ItemSettingView? = null
    lateinit var mSoundFade: ItemSettingView
    lateinit var mShakePhone: ItemSettingView
    lateinit var mGapless: ItemSettingView

    /**
     * Shared by the find-duplicate, hide-short-song and scan items, so a click on any one of them
     * also blocks the other two for 300 ms.
     */
    private var lastClickTime: Long = 0

    /**
     * Replaced by the fragment's own set in setFragment and cleared in onDetachedFromWindow.
     */
    private var mCompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    /**
     * The progress dialog used while scanning; showMessageDialog creates or updates it, and
     * showContent dismisses it.
     */
    private var dialog: MaterialDialog? = null

    /**
     * Below API 23 there is no battery-optimization whitelist, so this reports true and the
     * avoid-stop item stays hidden.
     */
    private val isBatteryOptimizationIgnored: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val packageName = mContext.packageName
                val powerManager = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                return powerManager.isIgnoringBatteryOptimizations(packageName)
            }
            return true
        }

    private fun onFindDuplicateClick() {
        // The analytics event is logged before the debounce check, so clicks that are ignored are
        // still counted.
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_duplicate_song")

        // Ignore repeated clicks within 300 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        // Copied into a local so the smart cast to MainActivityBase and the null check both apply
        // to one stable value.
        val baseActivity = baseActivity
        // MainActivityBase adds the fragment through its own main stack. Other activities get it
        // laid over android.R.id.content.
        if (baseActivity is MainActivityBase) {
            baseActivity.addMainFragment(DuplicateSongFragment.newInstance())
        } else if (baseActivity?.getSupportFragmentManager() != null) {
            FragmentUtils.add(
                baseActivity.getSupportFragmentManager(),
                DuplicateSongFragment.newInstance(),
                android.R.id.content, false, true
            )
        }
    }

    private fun showHideShortSongDialog() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_hide_short_song")

        // Ignore repeated clicks within 300 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        // The dialog reports the chosen duration through onHideTimeChosen, which updates both the
        // subtitle and the switch.
        val chooseTimeToHideSongDialog = ChooseTimeToHideSongDialog(baseActivity)
        chooseTimeToHideSongDialog.setTimeChangeListener { newValue -> onHideTimeChosen(this@AudioSettingSubView, newValue) }
        chooseTimeToHideSongDialog.buildDialog()
    }

    private fun onScanMusicClick() {
        FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_scan_music")

        // Ignore repeated clicks within 300 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val baseActivity = baseActivity
        // Unlike the duplicate screen, the scan screen is always laid over android.R.id.content,
        // even inside MainActivityBase; nothing happens when there is no activity.
        baseActivity?.let {
            FragmentUtils.add(
                it.supportFragmentManager,
                ScanMusicFragment.newInstance(),
                android.R.id.content, false, true
            )
        }
    }

    private fun showAvoidStopDialog(context: Context) {
        // Any failure while building or showing the dialog is swallowed, so the click then simply
        // has no effect.
        try {
            MaterialDialog.Builder(context)
                .title(R.string.str_avoid_stop_title)
                .content(R.string.str_avoid_stop_content)
                .canceledOnTouchOutside(false)
                .negativeText(context.getString(R.string.str_msg_cancel))
                .positiveText(context.getString(R.string.str_set_per))
                .onPositive { dialog, action -> onBatteryDialogConfirm(context, this@AudioSettingSubView, dialog, action) }
                .build()
                .show()
        } catch (ignore: Exception) {
        }
    }

    private fun onAvoidStopClick() {
        showAvoidStopDialog(mContext)
    }

    private fun showAudioFocusDialog() {
        val dialogAudioFocusLevel = NewDialogAudioFocusLevel(baseActivity)
        // Only the subtitle is refreshed here, by mapping the chosen index through
        // updateAudioFocusSubtitle.
        dialogAudioFocusLevel.setLevelChangeListener { indexLevels -> onAudioFocusLevelChosen(this@AudioSettingSubView, indexLevels) }
        dialogAudioFocusLevel.buildDialog()
    }

    private fun showScanDoneDialog() {
        if (context != null) {
            // Closes the scanning progress dialog before the completion dialog opens, so the two
            // never stack.
            showContent()
            val baseContent = DialogUtils.createBaseBuilder(context)
                .title(R.string.str_lbl_rescan_audio_done)
                .content(R.string.str_scan_done_tx)
            baseContent
                .positiveText(mContext.getString(R.string.str_text_close))
                .onPositive { dialog1, action -> dismissDialog(dialog1, action) }
                .build()
                .show()

            // The event is posted even if the completion dialog cannot be shown.
            org.greenrobot.eventbus.EventBus.getDefault().post(Event(EventType.SONG_LIST_CHANGED))
        }
    }

    /**
     * Items bound with !! must exist in the layout; the hide-song, avoid-stop and audio-focus
     * items are nullable, although mHideShortSong is later dereferenced with !! as well.
     */
    private fun bindViews(view: View) {
        this.mHideShortSong = view.findViewById(R.id.stv_hide_song)
        this.mFindDuplicate = view.findViewById(R.id.stv_find_duplicate)!!
        this.mSoundFade = view.findViewById(R.id.stv_fade_at_the_end)!!
        this.mShakePhone = view.findViewById(R.id.stv_shake_phone)!!
        this.mGapless = view.findViewById(R.id.stv_gapless_playback)!!
        this.mAvoidStopMusic = view.findViewById(R.id.stv_avoid_stop_music)
        this.mAudioFocus = view.findViewById(R.id.stv_change_audio_focus)
        view.findViewById<ItemSettingView>(R.id.stv_scan_music)!!
            .setOnClickListener { this@AudioSettingSubView.onScanMusicClick() }
        this.mHideShortSong?.setOnClickListener { this@AudioSettingSubView.showHideShortSongDialog() }
        this.mFindDuplicate.setOnClickListener { this@AudioSettingSubView.onFindDuplicateClick() }
        this.mAvoidStopMusic?.setOnClickListener { this@AudioSettingSubView.onAvoidStopClick() }
        this.mAudioFocus?.setOnClickListener { this@AudioSettingSubView.showAudioFocusDialog() }

        // Although the variable is named showShortSong, it holds whether short songs are hidden;
        // the subtitle with the duration is filled in only when that is true.
        val showShortSong = PreferenceHelper.isHideSong(mContext)
        this.mHideShortSong!!.setChecked(showShortSong)
        if (showShortSong) {
            this.updateHideShortSongSubtitle(PreferenceHelper.getDurationHideSong(mContext))
        }
        this.mSoundFade!!.setChecked(PreferenceHelper.isFadeVolume(mContext))
        this.mShakePhone!!.setChecked(PreferenceHelper.isShakeHand(mContext))
        this.mGapless!!.setChecked(PreferenceHelper.isGaplessPlay(mContext))
        // The avoid-stop item is shown only while the app is still subject to battery
        // optimization.
        mAvoidStopMusic?.visibility = if (isBatteryOptimizationIgnored) GONE else VISIBLE
        this.mSoundFade!!.setOnCheckChangeListener { buttonView, isChecked -> onSoundFadeChecked(this@AudioSettingSubView, buttonView, isChecked) }
        this.mShakePhone!!.setOnCheckChangeListener { buttonView, isChecked -> onShakePhoneChecked(this@AudioSettingSubView, buttonView, isChecked) }
        this.mGapless!!.setOnCheckChangeListener { buttonView, isChecked -> onGaplessChecked(this@AudioSettingSubView, buttonView, isChecked) }

        // The inner switch gets its own click listener, so tapping it toggles the preference
        // directly, while tapping the rest of the item opens the duration dialog.
        val swHideSong = mHideShortSong!!.findViewById<SwitchCompat>(R.id.switch_bar)!!
        swHideSong.setClickable(true)
        swHideSong.setOnClickListener { view1 -> onHideShortSongSwitchClicked(swHideSong, this@AudioSettingSubView, view1) }

        updateAudioFocusSubtitle(PreferenceHelper.getAudioFocusLevels(mContext))
    }

    /**
     * The final step of a scan: closes the progress dialog and shows the completion dialog, which
     * also posts SONG_LIST_CHANGED.
     */
    override fun onFolderSongsLoaded(songs: MutableList<Song>) {
        showContent()
        showScanDoneDialog()
    }

    override fun showContent() {
        // Dismisses only a dialog that is actually showing; a null or already closed dialog is
        // left as it is.
        if (dialog != null && dialog!!.isShowing) {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
    }

    override fun onSongsLoaded(songs: MutableList<Song>) {
        showContent()
        // After the main load finishes, the same scanner continues with the default folders, and
        // those results arrive in onFolderSongsLoaded.
        mLoadMusicTask.scanDefaultFolders()
    }

    override fun onPathScanned(path: String?) {
        // The path is appended directly to the label, so any separator must come from the string
        // resource; showMessageDialog limits the text to two lines.
        val msg = mContext.getString(R.string.str_lbl_scanning) + path
        showMessageDialog(msg)
    }

    override fun onScanFinished(resultFlag: Boolean) {
        showContent()
        // The song-list event is posted only when the scanner reports a positive result.
        if (resultFlag) org.greenrobot.eventbus.EventBus.getDefault().post(Event(EventType.SONG_LIST_CHANGED))
    }

    override fun onScanStarted() {
        // Shows the progress dialog in a non-cancelable state until a later callback dismisses it.
        CallbackStubs.clear(this)
        val message = mContext.getString(R.string.str_update_all)
        showMessageDialog(message)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Guarded because EventBus refuses to register the same subscriber twice, and attach can
        // occur more than once.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    override fun onCreate() {
        // Without an activity, no layout is inflated and mContext stays uninitialized.
        if (baseActivity == null) {
            return
        }
        mContext = baseActivity!!
        val view = LayoutInflater.from(mContext).inflate(R.layout.subview_audio_setting, this)
        bindViews(view)
    }

    override fun onDetachedFromWindow() {
        fragment = null
        // This clears the fragment's set if setFragment ran, which also cancels the scanner's
        // pending work.
        mCompositeDisposable.clear()
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    fun showMessageDialog(message: String) {
        if (dialog != null && dialog!!.isShowing) {
            // While the dialog is visible only its text changes, so the successive path messages
            // reuse one window instead of opening new ones.
            dialog!!.setContent(message)
        } else
            try {
                // Indeterminate progress (progress(true, 0)), tinted with the theme's accent
                // colour; it cannot be cancelled, so showContent is the only way it closes.
                dialog = MaterialDialog.Builder(mContext)
                    .content(message)
                    .cancelable(false)
                    .progress(true, 0)
                    .widgetColor(ContextCompat.getColor(mContext, SongUtils.getContextThemeResId(mContext, R.attr.home_accent_color)))
                    .show()
                dialog?.getContentView()?.maxLines = 2
            } catch (e: Exception) {
                DebugLog.loge(e)
            }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventType) {
        // Only HIDE_SHORT_SONG_CHANGED is handled; every other EventType is ignored.
        when (event) {
            EventType.HIDE_SHORT_SONG_CHANGED -> {
                if (baseActivity != null) {
                    mHideShortSong?.setChecked(PreferenceHelper.isHideSong(baseActivity!!))
                    updateHideShortSongSubtitle(PreferenceHelper.getDurationHideSong(baseActivity!!))
                }
            }
            else -> {
            }
        }
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
        // The cast throws if the fragment is not a SettingsFragment2.
        this.mCompositeDisposable = (fragment as SettingsFragment2).disposables
    }

    fun refreshBatteryItemVisibility() {
        // Applies the same visibility rule as bindViews, so the item can be hidden once the
        // whitelist has been granted.
        mAvoidStopMusic?.visibility = if (isBatteryOptimizationIgnored) GONE else VISIBLE
    }

    /**
     * This is null unless the stored fragment is a SettingsFragment2, and the safe call in
     * onBatteryDialogConfirm then skips the launch.
     */
    private val launchBatteryIgnore: androidx.activity.result.ActivityResultLauncher<Intent>?
        get() = if (fragment is SettingsFragment2) {
            (fragment as SettingsFragment2).activityLauncher
        } else {
            null
        }

    companion object {

        private fun onSoundFadeChecked(subView: AudioSettingSubView, buttonView: CompoundButton, isChecked: Boolean) {
            PreferenceHelper.setFadeVolume(subView.mContext, isChecked)
            // Called right after saving the flag so the player's progress tracking is scheduled
            // again under the new fade setting.
            MusicPlayer.scheduleProgressTracking()

            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_sound_fade_" + if (isChecked) "enable" else "disable")
        }

        private fun onShakePhoneChecked(subView: AudioSettingSubView, buttonView: CompoundButton, isChecked: Boolean) {
            PreferenceHelper.setShakeHand(subView.mContext, isChecked)

            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_shake_" + if (isChecked) "enable" else "disable")
            MusicPlayer.setShakeEnabled(isChecked)
        }

        private fun onGaplessChecked(subView: AudioSettingSubView, buttonView: CompoundButton, isChecked: Boolean) {
            PreferenceHelper.setGaplessPlay(subView.mContext, isChecked)

            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_gapless_" + if (isChecked) "enable" else "disable")
            val intent = Intent("com.obralix.music.mp3.mp3player.gapless_changed")
            intent.putExtra("GAPLESS_VALUE", isChecked)
            // Setting the package limits delivery of the broadcast to receivers in this app.
            intent.`package` = "com.obralix.music.mp3.mp3player"
            subView.mContext.sendBroadcast(intent)
        }

        private fun onHideShortSongSwitchClicked(swHideSong: SwitchCompat, subView: AudioSettingSubView, view: View) {
            // The switch has already toggled when the click arrives, so isChecked is the new
            // state.
            val checked = swHideSong.isChecked
            PreferenceHelper.setHideSong(subView.mContext, checked)

            // When the feature is off, -1 is passed on; updateHideShortSongSubtitle reads the
            // preference again, hides the subtitle in that case and never shows the -1.
            val currentDurationTime = (if (checked) PreferenceHelper.getDurationHideSong(subView.mContext) else -1).toLong()
            FirebaseEventTracker.logExtraValueEvent("settings_function", "st_audio_short_song_" + if (checked) "enable" else "disable")
            subView.updateHideShortSongSubtitle(currentDurationTime)
        }

        private fun onHideTimeChosen(subView: AudioSettingSubView, newValue: Long) {
            // Posted so that it runs after the synchronous subtitle update below. That update
            // checks the switch whenever the preference is on, and a chosen value of 0 or less
            // then unchecks it again.
            subView.mHideShortSong?.post { refreshHideShortSongItem(subView, newValue) }
            subView.updateHideShortSongSubtitle(newValue)
        }

        private fun refreshHideShortSongItem(subView: AudioSettingSubView, newHideTime: Long) {
            subView.mHideShortSong?.setChecked(PreferenceHelper.isHideSong(subView.mContext) && newHideTime > 0)
        }

        private fun onBatteryDialogConfirm(context: Context, subView: AudioSettingSubView, dialog: MaterialDialog, action: DialogAction) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent()
                val packageName = context.packageName
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Checked again here, because the whitelist may have been granted since the dialog
                // was opened.
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                    intent.data = Uri.parse("package:$packageName")
                    try {
                        // Any exception thrown by the launch is swallowed.
                        subView.launchBatteryIgnore?.launch(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        private fun onAudioFocusLevelChosen(subView: AudioSettingSubView, indexLevels: Int) {
            subView.updateAudioFocusSubtitle(indexLevels)
        }

        private fun dismissDialog(dialog: MaterialDialog, action: DialogAction) {
            dialog.dismiss()
        }
    }

    /**
     * The duration is in milliseconds and is shown in whole seconds. Example: 45,500 ms becomes
     * 45,500 / 1000 = 45 in the subtitle.
     */
    private fun updateHideShortSongSubtitle(currentDuration: Long) {
        if (mHideShortSong == null) return
        val subTitle = mHideShortSong!!.getSubTitleView() ?: return
        // The preference decides the switch state and subtitle visibility, whatever duration was
        // passed in.
        if (PreferenceHelper.isHideSong(mContext)) {
            subTitle.visibility = View.VISIBLE
            mHideShortSong!!.setChecked(true)

            subTitle.text = (resources.getString(R.string.str_lbl_hide_song_small) + " "
                + currentDuration / 1000 + " "
                + resources.getString(R.string.str_lbl_seconds))
        } else {
            subTitle.visibility = View.GONE
            mHideShortSong!!.setChecked(false)
        }
    }

    private fun updateAudioFocusSubtitle(indexLevels: Int) {
        if (mAudioFocus == null) return
        // Indexes are matched against FocusLevel ordinals, so they depend on the order of that
        // enum's constants; an index that matches none of them clears the subtitle to an empty
        // string.
        val subTitle = if (indexLevels == NewDialogAudioFocusLevel.FocusLevel.NONE.ordinal) {
            mContext.getString(R.string.disable)
        } else if (indexLevels == NewDialogAudioFocusLevel.FocusLevel.LEVEL1.ordinal) {
            mContext.getString(R.string.str_audio_focus_level1)
        } else if (indexLevels == NewDialogAudioFocusLevel.FocusLevel.LEVEL2.ordinal) {
            mContext.getString(R.string.str_audio_focus_level2)
        } else if (indexLevels == NewDialogAudioFocusLevel.FocusLevel.LEVEL3.ordinal) {
            mContext.getString(R.string.str_audio_focus_level3)
        } else if (indexLevels == NewDialogAudioFocusLevel.FocusLevel.LEVEL4.ordinal) {
            mContext.getString(R.string.str_audio_focus_level4)
        } else {
            ""
        }
        mAudioFocus!!.setSubTitle(subTitle)
    }
}
