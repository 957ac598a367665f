/*
 * Bound service that holds a FloatingController and, after creation, tries on the main looper to
 * attach a floating overlay when MiniPlayerSupport reports support. onStartCommand handles the
 * SHOW_FLOATING and HIDE_FLOATING actions by updating a flag in the companion that all instances
 * share. Hiding and destroying both leave the foreground state. Binding returns one lazily created
 * Binder from BinderFactory.
 */
package app.startup

import floating.FloatingController
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.WindowManager
import androidx.core.app.ServiceCompat
import miniplayer.MiniPlayerSupport

class FloatingService : Service() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val binder by lazy(BinderFactory)
    private val notificationManager by lazy { getSystemService(NOTIFICATION_SERVICE) as NotificationManager }
    private var attached = false
    private var controller: FloatingController? = null

    private fun attachIfPermitted() {
        if (MiniPlayerSupport.getInstance().isSupported(this)) attachOverlay()
    }

    private fun attachOverlay() {
        // The attached flag makes repeated attempts no-ops, and nothing happens until onCreate has
        // set the controller.
        if (attached) return
        controller ?: return
        attached = true
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 2038 else 2002
        val flags = 8
        val params = WindowManager.LayoutParams(-2, -2, type, flags, -2)
        params.gravity = 8388691
    }

    @JvmName("binderInstance")
    private fun getBinder() = binder

    private fun showFloating() {

    }

    override fun onBind(intent: Intent?): IBinder {
        return getBinder()
    }

    override fun onCreate() {
        super.onCreate()
        controller = FloatingController(this)
        // Posting defers the support check until onCreate has returned, by which time the
        // controller is already assigned.
        mainHandler.post(::attachIfPermitted)
    }

    override fun onDestroy() {
        floatingShown = false
        ServiceCompat.stopForeground(this, 1)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "SHOW_FLOATING") {
            showFloating()
            floatingShown = true
        } else if (intent?.action == "HIDE_FLOATING") {
            floatingShown = false
            ServiceCompat.stopForeground(this, 1)
        }
        return 2
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance rather than reset per service.
         */
        private var floatingShown = false
    }
}
