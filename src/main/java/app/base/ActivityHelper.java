/*
 * Offers one static entry point, handle, that receives a BaseActivity callback.
 */
package app.base;

import com.obralix.music.ui.base.BaseActivity;

public final class ActivityHelper {
    public static void handle(BaseActivity.ActivityCallback callback) {
    }
}
