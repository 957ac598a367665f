package floating

import android.content.Context

/**
 * Controller of the floating video window; FloatingService creates one in onCreate and attaches
 * the window only once it exists.
 */
class FloatingController(val context: Context)
