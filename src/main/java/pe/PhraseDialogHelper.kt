/*
 * Shows an input dialog prefilled with the current phrase, or empty when it is null. The entered
 * text is trimmed before it reaches onPhraseChanged. Nothing is returned, so the result only
 * arrives through the callback.
 */
package pe

import android.content.Context
import android.text.InputType
import com.obralix.music.mp3.mp3player.R
import dialog.DialogUtils

/** Asks the user for a new search phrase, starting from the current one. */
class PhraseDialogHelper {
    companion object {
        fun showEditPhraseDialog(context: Context, phrase: String?, onPhraseChanged: (String) -> Unit) {
            DialogUtils.createBaseBuilder(context)
                .title(R.string.edit_search_phrase)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(context.getString(R.string.search), phrase ?: "", false) { _, input ->
                    onPhraseChanged(input.toString().trim())
                }
                .negativeText(R.string.str_msg_cancel)
                .positiveText(R.string.search)
                .show()
        }
    }
}
