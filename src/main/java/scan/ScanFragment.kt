/*
 * Drives a screen that scans chosen folders for songs and lets the user set rules for skipping
 * songs by length, by file size and by a blacklist. Views are bound in onCreateView, then
 * setupViews wires one shared click handler, styles the link texts and loads the saved duration
 * and size choices into two pairs of radio groups. Each radio click writes its preference at once,
 * while the custom-value dialogs call back so the buttons are re-read from preferences. A scan
 * press gathers folders from preferences and hands them to the song scanner. The result shows only
 * after both the scanner callback and a one-second timer have set their flags, and a press after
 * loading pops this screen.
 */
package scan

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.helper.SongScanner
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.exclude.BlacklistActivity
import com.obralix.music.ui.settings.ChooseSizeIgnoreSongDialog
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog
import com.obralix.music.ui.settings.audio.scan.select_folder.SelectFolderFragment

import storage.StorageUtils

import ads.FirebaseEventTracker

import adsmanager.AdManager

import app.ApplicationModule

import app.util.SongUtils
import app.util.FeatureGate

import folder.scan.ScanViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

import com.utility.DebugLog

/**
 * Acts as its own click listener for every control wired in setupViews and as the scanner's
 * listener, receiving onPathScanned for progress and onFolderSongsLoaded for the final list.
 */
class ScanFragment : BaseFragment(), View.OnClickListener, SongScanner.ScanListener {

    private lateinit var toolbar: Toolbar
    private lateinit var selectFolderText: TextView
    private lateinit var scanButton: Button
    private lateinit var radarLayout: RelativeLayout
    private lateinit var radarRotate: AppCompatImageView
    private lateinit var scanDoneIcon: AppCompatImageView
    private lateinit var selectFolderLayout: LinearLayoutCompat
    private lateinit var scanningText: TextView
    private lateinit var totalItemText: TextView
    private lateinit var resultLayout: ViewGroup
    private lateinit var resultFrame: ViewGroup
    private lateinit var nativeAdsContainer: ViewGroup

    // Duration radio groups & buttons
    private lateinit var durationGroup1: RadioGroup
    private lateinit var durationGroup2: RadioGroup
    private lateinit var durationOffButton: RadioButton
    private lateinit var duration1Button: RadioButton
    private lateinit var duration2Button: RadioButton
    private lateinit var duration3Button: RadioButton
    private lateinit var duration4Button: RadioButton
    private lateinit var otherDurationText: TextView

    // Size radio groups & buttons
    private lateinit var sizeGroup1: RadioGroup
    private lateinit var sizeGroup2: RadioGroup
    private lateinit var sizeOffButton: RadioButton
    private lateinit var size1Button: RadioButton
    private lateinit var size2Button: RadioButton
    private lateinit var size3Button: RadioButton
    private lateinit var size4Button: RadioButton
    private lateinit var otherSizeText: TextView

    // Blacklist
    private lateinit var blacklistText: TextView

    /**
     * Set by the one-second timer in startScan; together with songsLoaded it decides which of the
     * two paths calls showScanDone.
     */
    private var scanFinished: Boolean = false
    /**
     * Set on the main thread once the scanned list is filtered; it also switches the scan button
     * from starting a scan to leaving the screen.
     */
    private var songsLoaded: Boolean = false
    private var scanningPath: String = ""
    /**
     * Null until the first load; showScanDone shows "0" while it is null.
     */
    private var scannedSongs: List<Song>? = null
    private lateinit var radarAnimation: RotateAnimation

    // Duration options in milliseconds
    private val DURATION_1 = 3000L
    /**
     * The three presets are 3, 5 and 10 seconds; a stored value equal to one of them selects its
     * own button in updateDurationSelection.
     */
    private val DURATION_2 = 5000L
    private val DURATION_3 = 10000L
    /**
     * Holds the value behind the fourth duration button: 15000 ms by default, or the stored custom
     * value when it matches no preset, so a click on that button saves whatever it currently
     * shows.
     */
    private var mDuration4 = 15000L

    // Size options in bytes
    private val SIZE_1 = 30720L
    /**
     * In KB these presets are 30, 50 and 100 (30720 / 1024 = 30), the same division the fourth
     * button's label uses.
     */
    private val SIZE_2 = 51200L
    private val SIZE_3 = 102400L
    /**
     * Same role as mDuration4 for sizes: 153600 bytes by default, shown as 150 KB, or the stored
     * custom size.
     */
    private var mSize4 = 153600L

    private lateinit var viewModel: ScanViewModel
    /**
     * Created on first use with requireContext, so it must first be touched while attached; it
     * shares the fragment's disposables and reports back to this fragment.
     */
    private val scanner by lazy { SongScanner(requireContext(), disposables, this) }

    /**
     * Every lookup is forced non-null, so the layout must contain all these ids or view creation
     * throws.
     */
    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)!!
        selectFolderText = view.findViewById(R.id.tvSelectFolder)!!
        scanButton = view.findViewById(R.id.btnScan)!!
        radarLayout = view.findViewById(R.id.layoutRadar)!!
        radarRotate = view.findViewById(R.id.ivRadarRotate)!!
        scanDoneIcon = view.findViewById(R.id.ivScanDone)!!
        selectFolderLayout = view.findViewById(R.id.llSelectFolder)!!
        scanningText = view.findViewById(R.id.tvScanning)!!
        totalItemText = view.findViewById(R.id.tvTotalItem)!!
        resultLayout = view.findViewById(R.id.llResult)!!
        nativeAdsContainer = view.findViewById(R.id.native_ads_container)!!
        resultFrame = view.findViewById(R.id.flResult)!!

        // Duration
        durationGroup1 = view.findViewById(R.id.radio_group_duration_1)!!
        durationGroup2 = view.findViewById(R.id.radio_group_duration_2)!!
        durationOffButton = view.findViewById(R.id.rb_duration_turn_off)!!
        duration1Button = view.findViewById(R.id.rb_duration_1)!!
        duration2Button = view.findViewById(R.id.rb_duration_2)!!
        duration3Button = view.findViewById(R.id.rb_duration_3)!!
        duration4Button = view.findViewById(R.id.rb_duration_4)!!

        // Size
        sizeGroup1 = view.findViewById(R.id.radio_group_size_1)!!
        sizeGroup2 = view.findViewById(R.id.radio_group_size_2)!!
        sizeOffButton = view.findViewById(R.id.rb_size_turn_off)!!
        size1Button = view.findViewById(R.id.rb_size_1)!!
        size2Button = view.findViewById(R.id.rb_size_2)!!
        size3Button = view.findViewById(R.id.rb_size_3)!!
        size4Button = view.findViewById(R.id.rb_size_4)!!

        otherDurationText = view.findViewById(R.id.tvOtherDuration)!!
        otherSizeText = view.findViewById(R.id.tvOtherSize)!!

        // Blacklist
        blacklistText = view.findViewById(R.id.tvBlacklist)!!
    }

    /**
     * Turns duration filtering on before storing the threshold, so picking any value also
     * reactivates a filter that was switched off.
     */
    private fun saveDurationOption(value: Long) {
        enableDurationOption(true)
        PreferenceHelper.setDurationIgnoreSongWhenScan(context, value)
    }

    /**
     * Same as saveDurationOption for the size filter: enabling comes first, then the byte
     * threshold is stored.
     */
    private fun saveSizeOption(value: Long) {
        enableSizeOption(true)
        PreferenceHelper.setSizeIgnoreSongWhenScan(context, value)
    }

    private fun clearDurationGroup1() {
        durationGroup1.clearCheck()
    }

    private fun clearDurationGroup2() {
        durationGroup2.clearCheck()
    }

    private fun clearSizeGroup1() {
        sizeGroup1.clearCheck()
    }

    private fun clearSizeGroup2() {
        sizeGroup2.clearCheck()
    }

    /**
     * Updates duration radio buttons based on SharedPreference.
     */
    private fun updateDurationSelection() {
        val mContext = requireContext()
        val duration = PreferenceHelper.getDurationIgnoreSongWhenScan(mContext)
        val enable = PreferenceHelper.isIgnoreSongByDurationWhenScan(context)

        // When filtering is off the stored duration is ignored and the off button wins; each
        // preset branch restores the fourth button to its 15-second default so an earlier custom
        // label does not linger.
        val activeButton: RadioButton? = if (enable) {
            when (duration) {
                DURATION_1 -> {
                    resetDurationFour()
                    duration1Button
                }

                DURATION_2 -> {
                    resetDurationFour()
                    duration2Button
                }

                DURATION_3 -> {
                    resetDurationFour()
                    duration3Button
                }

                else -> {
                    // Custom duration chosen by the user
                    mDuration4 = duration
                    // Any non-preset value, the 15000 ms default included, lands here; integer
                    // division drops fractions, so 20000 ms labels 20 and 2500 ms would label 2.
                    duration4Button.text = "${(duration / 1000L)} ${getString(R.string.str_lbl_seconds)}"
                    duration4Button
                }
            }
        } else {
            resetDurationFour()
            durationOffButton
        }

        checkDurationButton(activeButton)
    }

    /**
     * Updates size radio buttons based on SharedPreference.
     */
    private fun updateSizeSelection() {
        val mContext = requireContext()
        val enable = PreferenceHelper.isIgnoreSongBySizeWhenScan(mContext)

        // Size is only read when filtering is enabled; values other than the presets, including
        // the 153600 default, go to the fourth button.
        val activeButton: RadioButton? = if (enable) {
            val size = PreferenceHelper.getSizeIgnoreSongWhenScan(mContext)
            when (size) {
                SIZE_1 -> {
                    resetSizeFour()
                    size1Button
                }

                SIZE_2 -> {
                    resetSizeFour()
                    size2Button
                }

                SIZE_3 -> {
                    resetSizeFour()
                    size3Button
                }

                else -> {
                    // Custom size chosen by the user
                    mSize4 = size
                    // For example 204800 bytes labels 200 KB, and a value under 1024 would label
                    // 0.
                    size4Button.text = "${(size / 1024L)} ${getString(R.string.str_KB)}"
                    size4Button
                }
            }
        } else {
            resetSizeFour()
            sizeOffButton
        }

        checkSizeButton(activeButton)
    }

    /**
     * Single method to check a duration button and clear all others.
     */
    private fun checkDurationButton(button: RadioButton?) {
        // Identity checks leave exactly one button checked, or none when the argument is null.
        durationOffButton.isChecked = button === durationOffButton
        duration1Button.isChecked = button === duration1Button
        duration2Button.isChecked = button === duration2Button
        duration3Button.isChecked = button === duration3Button
        duration4Button.isChecked = button === duration4Button

        // Off, option 2 and option 4 clear the second group, while options 1 and 3, and null,
        // clear the first; onClick uses the same pairing, so both groups behave as one choice.
        when (button) {
            duration2Button, durationOffButton, duration4Button -> clearDurationGroup2()
            else -> clearDurationGroup1()
        }
    }

    /**
     * Single method to check a size button and clear all others.
     */
    private fun checkSizeButton(button: RadioButton?) {
        sizeOffButton.isChecked = button === sizeOffButton
        size1Button.isChecked = button === size1Button
        size2Button.isChecked = button === size2Button
        size3Button.isChecked = button === size3Button
        size4Button.isChecked = button === size4Button

        // Same pairing as the duration buttons: off, option 2 and option 4 clear the second size
        // group, the rest clear the first.
        when (button) {
            size2Button, sizeOffButton, size4Button -> clearSizeGroup2()
            else -> clearSizeGroup1()
        }
    }

    private fun setupViews() {
        // One full turn every 2000 ms around the view's centre (0.5, 0.5 relative to itself),
        // repeating at constant speed until showScanDone clears it.
        radarAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 2000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        // Scoped to this fragment, so the same ViewModel is returned across configuration changes
        // while the fragment lives.
        viewModel = ViewModelProvider(this)[ScanViewModel::class.java]
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        baseActivity.updateTheme(view)

        // Styling links
        selectFolderText.paintFlags = selectFolderText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        otherSizeText.paintFlags = selectFolderText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        otherDurationText.paintFlags = selectFolderText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Listeners
        selectFolderText.setOnClickListener(this)
        scanButton.setOnClickListener(this)

        // Duration listeners
        durationOffButton.setOnClickListener(this)
        duration1Button.setOnClickListener(this)
        duration2Button.setOnClickListener(this)
        duration3Button.setOnClickListener(this)
        duration4Button.setOnClickListener(this)
        otherDurationText.setOnClickListener(this)

        // Size listeners
        sizeOffButton.setOnClickListener(this)
        size1Button.setOnClickListener(this)
        size2Button.setOnClickListener(this)
        size3Button.setOnClickListener(this)
        size4Button.setOnClickListener(this)
        otherSizeText.setOnClickListener(this)

        // Blacklist listener
        blacklistText.setOnClickListener(this)

        // Blacklist spannable styling
        val blacklist = getString(R.string.blacklist)
        val str = getString(R.string.str_ignore_song_blacklist)
        val sp = SpannableString(str)
        // Case-insensitive search for the blacklist word inside the sentence; if the sentence were
        // "Ignore songs in Blacklist", index would be 16 and end 25.
        val indexBlacklist =
            str.lowercase(Locale.ROOT).indexOf(blacklist.lowercase(Locale.ROOT))
        val endBlacklist = indexBlacklist + blacklist.length
        // If the word is absent (index -1) or the range runs past the text, no span is set and the
        // text keeps whatever the layout gave it.
        if (indexBlacklist >= 0 && endBlacklist <= sp.length) {
            // Colours the word with the theme's accent attribute read from the activity, then
            // underlines the same range.
            sp.setSpan(
                ForegroundColorSpan(
                    SongUtils.getContextThemeData(
                        baseActivity,
                        R.attr.home_accent_color
                    )
                ),
                indexBlacklist,
                endBlacklist,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sp.setSpan(
                UnderlineSpan(),
                indexBlacklist,
                endBlacklist,
                0
            )
            blacklistText.text = sp
        }

        // Load current duration/size preferences to update selection
        updateDurationSelection()
        // Runs last so the radio buttons reflect stored preferences each time the view is created.
        updateSizeSelection()
    }

    private fun onNavigationClick() {
        baseActivity.onBackPressed()
    }

    /**
     * The dialog's value is not used here; the buttons are re-read from preferences instead.
     */
    private fun onChooseTimeDialogTimeChange(time: Long) {
        updateDurationSelection()
    }

    private fun onChooseSizeIgnoreDialogTimeChange(size: Long) {
        updateSizeSelection()
    }

    /**
     * Resets the 4th duration option back to its default (15 seconds).
     */
    private fun resetDurationFour() {
        mDuration4 = 15000L
        duration4Button.text = "${(mDuration4 / 1000L)} ${getString(R.string.str_lbl_seconds)}"
    }

    /**
     * Resets the 4th size option back to its default (150 KB).
     */
    private fun resetSizeFour() {
        mSize4 = 153600L
        size4Button.text = "${(mSize4 / 1024L)} ${getString(R.string.str_KB)}"
    }

    private fun onScanButtonClick() {
        // A false result from SongUtils.canTriggerClick drops the click without doing anything.
        if (!SongUtils.canTriggerClick())
            return

        // After a finished load the button reads done, so a press pops the activity's fragment
        // back stack instead of scanning again.
        if (songsLoaded)
            FragmentUtils.pop(requireActivity().supportFragmentManager)
        else
            startScan()
    }

    private fun startScan() {
        // The button stays disabled until showScanDone, so no second scan can start while one
        // runs.
        SongUtils.setEnabledWithAlpha(scanButton, false)
        radarLayout.visibility = View.VISIBLE
        scanDoneIcon.visibility = View.INVISIBLE
        selectFolderLayout.visibility = View.GONE
        radarRotate.startAnimation(radarAnimation)
        scanningText.visibility = View.VISIBLE
        resultFrame.visibility = View.VISIBLE
        resultLayout.visibility = View.GONE
        totalItemText.text = "0"

        // The preference list is added to in place, so it must be mutable; internal storage and SD
        // card roots join it only when their flags are on, and the SD card only when a path
        // exists.
        val folders = PreferenceHelper.getSelectedFoldersForScan(requireContext())
        if (PreferenceHelper.isScanInternalStorage(requireContext())) {
            val internalStorage = StorageUtils.getInternalStoragePath()
            folders.add(internalStorage)
        }

        val sdcardPath = StorageUtils.getSdCardPath(requireContext())
        if (sdcardPath != null && PreferenceHelper.isScanSdCard(requireContext())) {
            folders.add(sdcardPath)
        }
        scanner.setListener(this@ScanFragment)

        // With no folder chosen and neither storage flag set, the ViewModel picks the folders to
        // scan.
        if (folders.isEmpty()) {
            viewModel.scanDefaultFolders(requireContext(), scanner)
        } else {
            scanner.scanFolders(folders)
        }

        // Keep the radar running for at least one second
        viewModel.viewModelScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
            delay(1000L)
            // Both flags change on the main thread, so this check and the one in
            // onFolderSongsLoaded cannot interleave: if songs arrive at 300 ms the timer shows the
            // result at 1000 ms; if they arrive at 2500 ms the loader shows it then.
            scanFinished = true
            if (songsLoaded)
                showScanDone()
        }
    }

    /**
     * Stops the radar animation and shows the scan result.
     */
    private fun showScanDone() {
        // Re-enables the button, now labelled done, so onScanButtonClick leaves the screen on the
        // next press.
        SongUtils.setEnabledWithAlpha(scanButton, true)
        selectFolderLayout.visibility = View.GONE
        scanButton.text = getString(R.string.str_txt_button_done)
        radarRotate.clearAnimation()
        radarLayout.visibility = View.INVISIBLE
        scanDoneIcon.visibility = View.VISIBLE
        resultLayout.visibility = View.VISIBLE
        scanningText.visibility = View.GONE
        // Shows the count after exclusions, not the raw scanner count.
        totalItemText.text = scannedSongs?.size?.toString() ?: "0"
    }

    override fun onFolderSongsLoaded(songList: MutableList<Song>) {
        // Filtering runs on the IO dispatcher; any exception there is only logged, so songsLoaded
        // stays false and the result is not shown.
        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            DebugLog.loge(exception)
        }) {
            // An empty list skips the exclude query and is stored as it is.
            if (!CollectionUtils.isEmpty(songList)) {
                // Remove songs on black list
                val songIgnoring = ApplicationModule.getInstance().greenDaoHelper.getExcludeSongList(
                    PreferenceHelper.getSongSortFolderDetailsBy(context),
                    true,
                    false
                )
                // Songs on the exclude list, fetched with the folder-details sort order, are
                // subtracted, and the remainder is what the done screen counts.
                scannedSongs = SongUtils.subtractSongs(songList, songIgnoring)
            } else {
                scannedSongs = songList
            }
            // Flag and UI updates return to the main thread to pair with the timer in startScan.
            withContext(Dispatchers.Main) {
                songsLoaded = true
                if (scanFinished)
                    showScanDone()
            }
        }
    }

    override fun onPathScanned(path: String) {
        super.onPathScanned(path)
        // The path is kept even when not resumed, but the label is only touched while resumed.
        scanningPath = path
        if (isResumed) {
            scanningText.text = getString(R.string.str_lbl_scanning) + " $scanningPath"
        }
    }

    private fun loadNativeAd() {
        // Called from both onResume and onDataReady, and each time an ad is requested only when
        // FeatureGate allows it.
        if (FeatureGate.isFeatureAvailable(context)) {
            AdManager.getInstance().showNativeAd(nativeAdsContainer)
        }
    }

    private fun enableDurationOption(enable: Boolean) {
        PreferenceHelper.setIgnoreSongByDurationWhenScan(context, enable)
    }

    private fun enableSizeOption(enable: Boolean) {
        PreferenceHelper.setIgnoreSongBySizeWhenScan(context, enable)
    }

    override fun onDataReady() {
        super.onDataReady()
        loadNativeAd()
    }

    override fun onClick(v: View?) {
        // A null view is ignored.
        v ?: return
        // Ids are compared at click time, so bindViews must have run; each radio case writes its
        // preference at once with no confirm step.
        when (v.id) {
            selectFolderText.id -> {
                if (!SongUtils.canTriggerClick())
                    return
                FragmentUtils.add(
                    parentFragmentManager,
                    SelectFolderFragment.create(),
                    android.R.id.content,
                    false,
                    true
                )
            }

            // Off only clears the enable flag, leaving the last saved threshold in preferences.
            durationOffButton.id -> {
                clearDurationGroup2()
                enableDurationOption(false)
            }

            duration1Button.id -> {
                clearDurationGroup1()
                saveDurationOption(DURATION_1)
            }

            duration2Button.id -> {
                clearDurationGroup2()
                saveDurationOption(DURATION_2)
            }

            duration3Button.id -> {
                clearDurationGroup1()
                saveDurationOption(DURATION_3)
            }

            // Saves whatever mDuration4 holds: the 15000 ms default or the custom value last
            // loaded by updateDurationSelection.
            duration4Button.id -> {
                clearDurationGroup2()
                saveDurationOption(mDuration4)
            }

            otherDurationText.id -> {
                if (!SongUtils.canTriggerClick())
                    return

                // The listener refreshes the buttons once the dialog reports a value.
                val chooseDialog = ChooseTimeToHideSongDialog(baseActivity, true)
                chooseDialog.setTimeChangeListener {
                    onChooseTimeDialogTimeChange(it)
                }
                chooseDialog.buildDialog()
            }

            // Like the duration off button, this only clears the size flag and keeps the stored
            // byte threshold.
            sizeOffButton.id -> {
                clearSizeGroup2()
                enableSizeOption(false)
            }

            size1Button.id -> {
                clearSizeGroup1()
                saveSizeOption(SIZE_1)
            }

            size2Button.id -> {
                clearSizeGroup2()
                saveSizeOption(SIZE_2)
            }

            size3Button.id -> {
                clearSizeGroup1()
                saveSizeOption(SIZE_3)
            }

            size4Button.id -> {
                clearSizeGroup2()
                // Saves mSize4, either 153600 bytes or the custom size last loaded by
                // updateSizeSelection.
                saveSizeOption(mSize4)
            }

            otherSizeText.id -> {
                if (!SongUtils.canTriggerClick())
                    return

                // The listener re-reads the size preferences after the dialog reports a value.
                val chooseDl = ChooseSizeIgnoreSongDialog(baseActivity)
                chooseDl.setListener {
                    onChooseSizeIgnoreDialogTimeChange(it)
                }
                chooseDl.buildDialog()
            }

            scanButton.id -> {
                onScanButtonClick()
            }

            blacklistText.id -> {
                if (!SongUtils.canTriggerClick())
                    return

                // Opens the exclude-list screen as a new activity.
                requireContext().startActivity(Intent(context, BlacklistActivity::class.java))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Views are bound as soon as the layout inflates, before onViewCreated calls setupViews,
        // which relies on them.
        return inflater.inflate(R.layout.fragment_scan, container, false).apply {
            bindViews(this)
        }
    }

    override fun onDestroyView() {
        // Stops the scanner when the view is destroyed; the lazy scanner is created here if it was
        // never used.
        scanner.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        loadNativeAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews needs the bound views and an attached context, both present at this point.
        setupViews()
        // Records a screen-view event naming this scan screen.
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "scan_music")
    }

    companion object {
        /**
         * Factory with no arguments; JvmStatic lets Java callers use it as a static method.
         */
        @JvmStatic
        fun newInstance() = ScanFragment()
    }
}
