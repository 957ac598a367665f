/*
 * Lets the user choose which folders and storage roots the music scan covers, and saves that
 * choice to PreferenceHelper. A FolderScanViewModel supplies the folder list, which is merged with
 * the saved selection and shown through SelectFolderAdapter. The adapter reports each row toggle
 * and select-all change back through the listener callbacks, and those callbacks edit the shared
 * selectedPaths set. Tapping a storage row hides the list and stacks a child browser in
 * content_detail, and isReady later brings the list back. The confirm button writes both storage
 * flags and the folder list, then leaves.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adsmanager.AdManager
import app.util.SongUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Folder
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.folder.tree.DirectoryFragment
import folder.scan.FolderScanFragment
import folderscan.FolderScanViewModel
import storage.StorageUtils
import java.util.Locale

class SelectFolderFragment : BaseFragment(), View.OnClickListener,
    SelectFolderAdapter.FolderSelectionListener {

    private lateinit var toolbar: Toolbar
    private lateinit var ivSelectAll: AppCompatImageView
    private lateinit var layoutSdCard: LinearLayoutCompat
    private lateinit var layoutInternalStorage: LinearLayoutCompat
    private lateinit var rcvFolder: RecyclerView
    private lateinit var checkBoxSdCard: AppCompatCheckBox
    private lateinit var checkBoxInternalStorage: AppCompatCheckBox
    private lateinit var llAdsContainerEmptyFolder: LinearLayout
    private lateinit var tvNoFolders: TextView
    private lateinit var btnConfirm: Button
    private lateinit var tvTitle: TextView
    private lateinit var contentView: ViewGroup

    private lateinit var mContext: Context
    private lateinit var mViewModel: FolderScanViewModel
    private lateinit var mAdapter: SelectFolderAdapter

    private var sdCardPath: String? = null
    /**
     * Folder paths chosen one by one. Each folder-list emission replaces this set with a fresh
     * HashSet, and every other path here changes it in place.
     */
    var selectedPaths: MutableSet<String> = mutableSetOf()
    private var nativeAdsContainer: ViewGroup? = null
    /**
     * True only when the fragment was inflated straight into the activity's android.R.id.content,
     * and onDataReady shows the native ad only in that case.
     */
    private var isInContentView: Boolean = false

    /**
     * Replaces the contents of the same set object rather than swapping it, so any set already
     * handed to the adapter stays the same object. It needs mAdapter and the bound views, so
     * calling it before onViewCreated throws on the lateinit access.
     */
    fun applySelectedPaths(paths: Set<String>) {
        selectedPaths.clear()
        selectedPaths.addAll(paths)
        mAdapter.setSelectedPaths(selectedPaths)
        mAdapter.pruneMissingFolders()
        // Select-all counts as on only when every path the adapter lists is in the selection, and
        // an empty adapter list makes this true.
        mAdapter.allSelected = selectedPaths.containsAll(mAdapter.allPaths)
        updateTitle()
        updateSelectAllIcon()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_folder, container, false)
        bindViews(view)
        // Read before onDataReady on the next line, because that method depends on this flag.
        isInContentView = container?.id == android.R.id.content
        nativeAdsContainer = view.findViewById(R.id.native_ads_container)
        onDataReady()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        observeFolders()
    }

    private fun initUi() {
        // The adapter below is created before loadFolders is called, so the first emission always
        // finds mAdapter set.
        baseActivity.updateTheme(view)
        ivSelectAll.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { onBackClicked(it) }
        layoutSdCard.setOnClickListener(this)
        layoutInternalStorage.setOnClickListener(this)
        ivSelectAll.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        mAdapter = SelectFolderAdapter(requireContext(), this)
        rcvFolder.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rcvFolder.adapter = mAdapter

        mViewModel = ViewModelProvider(this).get(FolderScanViewModel::class.java)

        sdCardPath = StorageUtils.getSdCardPath(requireContext())
        checkBoxInternalStorage.isChecked = PreferenceHelper.isScanInternalStorage(requireContext())
        checkBoxSdCard.isChecked = PreferenceHelper.isScanSdCard(requireContext())
        // With no SD card path the SD row is hidden, and the null check in onClick also skips
        // opening it.
        layoutSdCard.visibility = if (sdCardPath == null) View.GONE else View.VISIBLE

        mViewModel.loadFolders(requireContext())
        // These listeners are attached after the saved states are applied. Changing isChecked in
        // code does not fire an OnClickListener anyway.
        checkBoxSdCard.setOnClickListener(this)
        checkBoxInternalStorage.setOnClickListener(this)
    }

    private fun onBackClicked(view: View) {
        baseActivity.onBackPressed()
    }

    private fun observeFolders() {
        // The observer is tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        mViewModel.folders.observe(viewLifecycleOwner) { folders ->
            setEmptyVisible(folders.isEmpty())
            selectedPaths = HashSet(PreferenceHelper.getSelectedFoldersForScan(requireContext()))

            // Nothing chosen yet: every folder is selected by default
            if (selectedPaths.isEmpty() && !PreferenceHelper.isScanSdCard(requireContext()) && !PreferenceHelper.isScanInternalStorage(requireContext())) {
                selectedPaths.addAll(folders.map { it.path })
            }

            mAdapter.setFolders(folders, selectedPaths.toList())
            updateSelectAllIcon()
            updateTitle()
        }
    }

    // Leaves the folder detail view once it is back at its root folder
    override fun isReady(): Boolean {
        // Only a DirectoryFragment in content_detail is handled here. Any other child, or no child
        // at all, falls through to super.isReady().
        val fragDetail = childFragmentManager.findFragmentById(R.id.content_detail)

        if (fragDetail is DirectoryFragment) {
            if (fragDetail.isAtRootFolder()) {
                showFolderList()
                // Runs again because the list is visible once more and may need its native ad.
                onDataReady()
                return true
            } else {
                return fragDetail.isReady()
            }
        }

        return super.isReady()
    }

    private fun onInternalStorageToggled() {
        updateTitle()
    }

    private fun onSdCardToggled() {
        updateTitle()
    }

    private fun showFolderList() {
        // The pop runs immediately, so the child is gone before the list and the confirm button
        // reappear.
        childFragmentManager.popBackStackImmediate()
        contentView.visibility = View.VISIBLE
        btnConfirm.visibility = View.VISIBLE
        mAdapter.setSelectedPaths(selectedPaths)
        // Rebinds every row so the checkboxes match selectedPaths after the detail view was open.
        mAdapter.notifyDataSetChanged()
    }

    private fun openFolderDetail(path: String) {
        contentView.visibility = View.GONE
        btnConfirm.visibility = View.GONE
        val fragmentFolders = FolderScanFragment.newInstance(path)
        val frame = R.id.content_detail
        // The last argument puts the child on the back stack, which is what lets showFolderList
        // pop it.
        FragmentUtils.add(childFragmentManager, fragmentFolders, frame, false, true)
    }

    private fun setEmptyVisible(isEmpty: Boolean) {
        if (isEmpty) {
            tvNoFolders.visibility = View.VISIBLE
            llAdsContainerEmptyFolder.visibility = View.VISIBLE
        } else {
            tvNoFolders.visibility = View.GONE
            llAdsContainerEmptyFolder.visibility = View.GONE
        }
    }

    private fun updateSelectAllIcon() {
        if (mAdapter.allSelected) {
            // The icon shows the action the next tap will take, so a fully selected list shows the
            // unselect icon.
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect)
        } else {
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection)
        }
    }

    private fun updateTitle() {
        // Each checked storage root counts as one more item. For example, 2 folders plus a checked
        // internal-storage box gives 3, so the plural string is used. A total of 0 or 1 uses the
        // singular string.
        var selectedCount = selectedPaths.size
        if (checkBoxInternalStorage.isChecked) {
            selectedCount++
        }
        if (checkBoxSdCard.isChecked) {
            selectedCount++
        }
        tvTitle.text = if (selectedCount > 1) {
            String.format(
                Locale.getDefault(),
                "%d %s",
                selectedCount,
                mContext.getString(R.string.folders_selected)
            )
        } else {
            String.format(
                Locale.getDefault(),
                "%d %s",
                selectedCount,
                mContext.getString(R.string.folder_selected)
            )
        }
    }

    private fun bindViews(view: View) {
        // A missing id makes the !! throw while the view is being created.
        toolbar = view.findViewById(R.id.toolbar)!!
        ivSelectAll = view.findViewById(R.id.ivSelectAll)!!
        layoutSdCard = view.findViewById(R.id.layoutSdCard)!!
        layoutInternalStorage = view.findViewById(R.id.layoutInternalStorage)!!
        rcvFolder = view.findViewById(R.id.rcvFolder)!!
        checkBoxSdCard = view.findViewById(R.id.cbSdCard)!!
        checkBoxInternalStorage = view.findViewById(R.id.cbInternalStorage)!!
        llAdsContainerEmptyFolder = view.findViewById(R.id.ll_ads_container_empty)!!
        tvNoFolders = view.findViewById(R.id.tv_no_data)!!
        btnConfirm = view.findViewById(R.id.btnConfirm)!!
        tvTitle = view.findViewById(R.id.tvTitle)!!
        contentView = view.findViewById(com.utility.R.id.content)!!
    }

    /**
     * Adds or removes one path, then recomputes the adapter's all-selected flag from the full set.
     */
    fun toggleFolder(path: String) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path)
        } else {
            selectedPaths.add(path)
        }
        mAdapter.allSelected = selectedPaths.containsAll(mAdapter.allPaths)
        updateTitle()
        updateSelectAllIcon()
    }

    /**
     * Only attempts an ad when the layout actually has a native_ads_container.
     */
    override fun onDataReady() {
        if (isInContentView) {
            nativeAdsContainer?.let {
                AdManager.getInstance().showNativeAd(it, this)
            }
        }
    }

    override fun onClick(v: View) {
        // Returns early when SongUtils.canTriggerClick() is false, so that tap does nothing.
        if (!SongUtils.canTriggerClick()) {
            return
        }
        val vId = v.id
        if (vId == ivSelectAll.id) {
            mAdapter.toggleSelectAll()
        } else if (vId == layoutInternalStorage.id) {
            val internalPath = StorageUtils.getInternalPath()
            openFolderDetail(internalPath)
        } else if (vId == layoutSdCard.id) {
            sdCardPath?.let { openFolderDetail(it) }
        } else if (vId == checkBoxInternalStorage.id) {
            onInternalStorageToggled()
        } else if (vId == checkBoxSdCard.id) {
            onSdCardToggled()
        } else if (vId == btnConfirm.id) {
            // Confirming is refused only when there are no folders and neither storage box is
            // checked. One checked box is enough to save.
            if (selectedPaths.size == 0
                && !checkBoxInternalStorage.isChecked
                && !checkBoxSdCard.isChecked
            ) {
                if (!checkBoxSdCard.isChecked && !checkBoxInternalStorage.isChecked) {
                    ToastUtils.showShort(R.string.msg_error_empty_selected_item)
                    return
                }
            }

            PreferenceHelper.setScanInternalStorage(
                requireContext(),
                checkBoxInternalStorage.isChecked
            )
            PreferenceHelper.setScanSdCard(requireContext(), checkBoxSdCard.isChecked)
            PreferenceHelper.saveSelectedFoldersForScan(
                requireContext(),
                selectedPaths.toList()
            )
            // Leaves only after all three preferences have been written.
            activity?.onBackPressed()
        }
    }

    /**
     * Called when the adapter's select-all state changes. It adds or removes only the adapter's
     * current paths, so saved paths outside that list are kept.
     */
    override fun onSelectionCountChanged(selectedCount: Int) {
        if (mAdapter.allSelected) {
            selectedPaths.addAll(mAdapter.allPaths.toSet())
        } else {
            selectedPaths.removeAll(mAdapter.allPaths.toSet())
        }
        updateSelectAllIcon()
        updateTitle()
    }

    /**
     * A null folder changes nothing, but the icon and title are still refreshed.
     */
    override fun onFolderToggled(folder: Folder?, position: Int) {
        if (folder != null) {
            toggleFolder(folder.path)
        }
        updateSelectAllIcon()
        updateTitle()
    }

    companion object Factory {
        /**
         * Takes no arguments, so all state comes from preferences and the view model once the view
         * exists.
         */
        fun create(): SelectFolderFragment {
            return SelectFolderFragment()
        }
    }
}
