package folderscan

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ApplicationModule
import com.obralix.music.data.models.Folder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads the folders offered on the select-folder screen: every library folder with songs, by
 * name, blacklisted ones included, each with its included songs resolved for the count.
 */
class FolderScanViewModel : ViewModel() {

    private val _folders = MutableLiveData<List<Folder>>()
    val folders: LiveData<List<Folder>> = _folders

    /**
     * Runs off the main thread; the result reaches observers of [folders].
     */
    fun loadFolders(context: Context) {
        val daoHelper = ApplicationModule.getInstance().getGreenDaoHelper()
        viewModelScope.launch(Dispatchers.IO) {
            val folderList = daoHelper.folderNameASCWithOutBlackList
            folderList.forEach { it.getSongIncludeList() }
            _folders.postValue(folderList)
        }
    }
}
