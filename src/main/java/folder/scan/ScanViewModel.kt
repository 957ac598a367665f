package folder.scan

import android.content.Context
import androidx.lifecycle.ViewModel
import com.obralix.music.helper.SongScanner
import storage.StorageUtils

/**
 * Holds the scan screen's coroutine scope and starts the scan of the default folders.
 */
class ScanViewModel : ViewModel() {

    /**
     * Used when no folder is selected and neither storage option is on: the scanner then covers
     * external storage and the SD card.
     */
    fun scanDefaultFolders(context: Context, scanner: SongScanner) {
        scanner.scanFolders(ArrayList(StorageUtils.getStoragePaths(context)))
    }
}
