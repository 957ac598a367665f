/*
 * Binds a fixed list of backup Files to rows of the backup entry layout and hands a tapped File to
 * the listener.
 */
package app.backup

import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obralix.music.mp3.mp3player.R
import java.io.File

/** One row a backup file: its name, then its date and size; a tap picks it. */
class FileRestoreAdapter(private val files: List<File>) : RecyclerView.Adapter<FileRestoreAdapter.ViewHolder>() {

    interface OnFileSelectedListener {
        fun onFileSelected(file: File)
    }

    var listener: OnFileSelectedListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail when the holder is created rather than at
         * bind; PlaylistRestoreAdapter uses this holder too.
         */
        val title: TextView = itemView.findViewById<TextView>(R.id.tv_backup_entry_title)!!
        val info: TextView = itemView.findViewById<TextView>(R.id.tv_backup_entry_info)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_backup_entry, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        val context = holder.itemView.context
        holder.title.text = file.name
        // Reads as date and time, a dash, then a short size such as 1.2 MB; for a file that is
        // gone, lastModified and length give 0.
        holder.info.text = DateUtils.formatDateTime(
            context, file.lastModified(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
        ) + " - " + Formatter.formatShortFileSize(context, file.length())
        // listener is read at tap time, so while it is null taps do nothing.
        holder.itemView.setOnClickListener { listener?.onFileSelected(file) }
    }

    override fun getItemCount(): Int = files.size
}
