/*
 * Starts a web search for the query in whichever app handles it. A launch failure is only logged.
 */
package sf

import android.app.SearchManager
import android.content.Context
import android.content.Intent

/** Hands a search on to the phone's web browser. */
class BrowserUtils {
    companion object {
        fun openWebSearch(context: Context, query: String) {
            val intent = Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query)
            // Starting an activity from a non-activity context needs the new-task flag.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }
}
