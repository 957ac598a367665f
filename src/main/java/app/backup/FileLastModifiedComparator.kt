/*
 * Orders files newest first by comparing their last-modified times in reverse.
 */
package app.backup

import java.io.File

object FileLastModifiedComparator {
    val INSTANCE = Comparator<File> { file1, file2 ->
        file2.lastModified().compareTo(file1.lastModified())
    }
}
