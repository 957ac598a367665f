/*
 * Manages launcher shortcuts through one lazily created instance. To pin a library item,
 * pinShortcut hides the visible screen, loads the item's icon, then hands it to createPinShortcut.
 * That method builds an intent that reopens the main activity with the item's type code and id,
 * wraps it in a shortcut, and asks the launcher to pin it, with a broadcast to ShortCutReceiver as
 * the confirmation callback. isPinShortcutSupported decides whether the request is made or a toast
 * is shown. Separately, addAppShortcuts publishes four fixed dynamic shortcuts, but only when
 * PreferenceHelper reports that an update is due.
 */
package com.obralix.music.shortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import kotlin.text.substringAfter

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Shortcutable
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.main.MainActivityBase

import app.navigation.MainActivityProvider
import app.util.SongUtils

import kotlin.collections.listOf

class ShortcutHelper private constructor() {

    /**
     * Resolved on first use, so BaseApplication.getInstance() must be non-null by then, or the !!
     * throws.
     */
    private val appContext: Context by lazy {
        BaseApplication.getInstance()!!
    }

    /**
     * The code, not the ordinal, is what goes into the EXTRA_SHORTCUT_TYPE extra, so E_FOLDER is 5
     * and E_GENRE is 4 despite their declaration order.
     */
    enum class ShortcutType(val code: Int) {
        E_ALL_SONG(0), E_ALBUM(1), E_ARTIST(2), E_PLAYLIST(3), E_FOLDER(5), E_GENRE(4);

        companion object {}
    }

    /**
     * Broadcast target of the callback PendingIntent that createPinShortcut hands to the launcher
     * along with the pin request.
     */
    class ShortCutReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.obralix.music.shortcut.ACTION_SHORTCUT") {
            }
        }
    }

    companion object {
        /**
         * Backing value for getInstance; created on first call and shared afterwards.
         */
        private val sharedInstance by lazy { ShortcutHelper() }
        private val INSTALL_SHORTCUT_PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT"
        private val INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"

        /**
         * Runs after the icon bitmap is loaded; every shortcut it builds uses the application
         * context, never the activity that started the pin.
         */
        private fun createPinShortcut(shortcutHelper: ShortcutHelper, shortcutable: Shortcutable, bitmap: Bitmap) {
            try {
                val mainActivityClz = MainActivityProvider.INSTANCE.getActivityClass()
                val openAppIntent = Intent(shortcutHelper.appContext, mainActivityClz)
                openAppIntent.action = "com.obralix.music.shortcut.ACTION_SHORTCUT"
                // Receivers read the type from its numeric code, e.g. an album shortcut carries 1.
                openAppIntent.putExtra("EXTRA_SHORTCUT_TYPE", shortcutable.type.code)
                // The id is the uniqueId with everything up to the enum name removed, e.g.
                // "E_ALBUM42" with type E_ALBUM gives "42"; if the name is absent, substringAfter
                // returns the whole uniqueId.
                openAppIntent.putExtra(
                    "EXTRA_ID",
                    shortcutable.uniqueId.substringAfter(shortcutable.type.toString())
                )
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                // The shortcut id is the full uniqueId, so pinning the same item again reuses that
                // id.
                val pinShortcutInfo =
                    ShortcutInfoCompat.Builder(shortcutHelper.appContext, shortcutable.uniqueId)
                        .setActivity(ComponentName(shortcutHelper.appContext, mainActivityClz))
                        .setIcon(IconCompat.createWithBitmap(bitmap))
                        .setShortLabel(shortcutable.label)
                        .setIntent(openAppIntent)
                        .build()

                val intent = Intent(shortcutHelper.appContext, ShortCutReceiver::class.java)
                intent.action = "com.obralix.music.shortcut.ACTION_SHORTCUT"
                intent.putExtra("EXTRA_SHORTCUT_TYPE", shortcutable.type.code)
                // SDK 31 and above demand an explicit mutability flag on PendingIntents, so
                // FLAG_MUTABLE is added only there.
                val flagM = if (Build.VERSION.SDK_INT > 30) PendingIntent.FLAG_MUTABLE else 0
                // Request code 0 with FLAG_UPDATE_CURRENT means every pin request shares one
                // PendingIntent, and its extras are replaced by the latest shortcut type.
                val shortcutCallbackIntent = PendingIntent.getBroadcast(
                    shortcutHelper.appContext, 0,
                    intent, 0 or PendingIntent.FLAG_UPDATE_CURRENT or flagM
                )

                (shortcutHelper.appContext as? MainActivityBase)?.showContent()
                // The pin request is made only when the launcher supports it; otherwise the user
                // sees the same toast as on failure.
                if (isPinShortcutSupported(shortcutHelper.appContext)) {
                    ShortcutManagerCompat.requestPinShortcut(
                        shortcutHelper.appContext, pinShortcutInfo,
                        shortcutCallbackIntent.intentSender
                    )
                } else {
                    ToastUtils.showShort(R.string.msg_device_not_support_this_feature)
                }
            } catch (ex: Throwable) {
                // Any exception while building or requesting the shortcut ends here, showing the
                // unsupported message and reporting the error to Crashlytics.
                ToastUtils.showShort(R.string.msg_device_not_support_this_feature)
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        /**
         * Lets Java callers write ShortcutHelper.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): ShortcutHelper {
            return sharedInstance
        }

        /**
         * Returns true only if the launcher can accept a pinned shortcut request from this app.
         */
        fun isPinShortcutSupported(context: Context): Boolean {
            // From API 26 the platform ShortcutManager answers directly; a missing service counts
            // as unsupported.
            return if (Build.VERSION.SDK_INT >= 26) {
                context.getSystemService(ShortcutManager::class.java)
                    ?.isRequestPinShortcutSupported == true
            } else {
                // Older launchers: the default home app must accept the install-shortcut broadcast
                if (ContextCompat.checkSelfPermission(context, INSTALL_SHORTCUT_PERMISSION)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
                // Package of the default home app; if none resolves, pinning is treated as
                // unsupported.
                val launcher = context.packageManager.resolveActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                    PackageManager.MATCH_DEFAULT_ONLY
                )?.activityInfo?.packageName ?: return false

                // Checks the install-shortcut receivers, keeping only the one owned by the default
                // launcher.
                for (info in context.packageManager.queryBroadcastReceivers(
                    Intent(
                        INSTALL_SHORTCUT_ACTION
                    ), 0
                )) {
                    if (!info.activityInfo.packageName.equals(launcher)) continue

                    // A launcher receiver that is not exported cannot receive the broadcast, so
                    // the search stops with false.
                    if (!info.activityInfo.exported) return false
                    val permission = info.activityInfo.permission
                    // A receiver with no permission, or one requiring the install-shortcut
                    // permission this app already holds, is reachable; any other permission moves
                    // on to the next receiver.
                    if (TextUtils.isEmpty(permission) || INSTALL_SHORTCUT_PERMISSION == permission) return true
                }
                // Reached when no suitable receiver of the default launcher was found.
                false
            }
        }
    }

    /**
     * A null item is ignored without any UI change.
     */
    fun pinShortcut(shortcutable: Shortcutable?) {
        if (shortcutable == null) return

        // Prefers the foreground activity so its content can be hidden and shown, falling back to
        // the application context when none is on top.
        val context: Context = ActivityUtils.getTopActivity() ?: appContext
        (context as? MainActivityBase)?.hideContent()
        // Content hidden above is shown again after the icon has loaded and the pin request is made.
        SongUtils.loadShortcutIcon(shortcutable) { bitmap ->
            createPinShortcut(
                this,
                shortcutable,
                bitmap
            )
            (context as? MainActivityBase)?.showContent()
        }
    }

    /**
     * Publishes the four app shortcuts that open ReceiveActionAppShortcutActivity; each one's
     * extra value equals its shortcut id.
     */
    fun addAppShortcuts(context: Context) {
        val isNeedUpdate = PreferenceHelper.isShortcutUpdateNeeded(context)
        // Skips all work when the stored preference says the shortcuts are already current.
        if (!isNeedUpdate) return
        try {
            val itCP = Intent(context, ReceiveActionAppShortcutActivity::class.java)
            itCP.action = "ACTION_FROM_APP_SHORTCUT"
            itCP.putExtra("ACTION_FROM_APP_SHORTCUT", "APP_SHORTCUT_CONTINUE_PLAY")
            val cpShortcut =
                ShortcutInfoCompat.Builder(context, "APP_SHORTCUT_CONTINUE_PLAY")
                    .setShortLabel(context.getString(R.string.app_shortcut_continue_play))
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_continue))
                    .setIntent(itCP)
                    .build()

            val itRA = Intent(context, ReceiveActionAppShortcutActivity::class.java)
            itRA.action = "ACTION_FROM_APP_SHORTCUT"
            itRA.putExtra("ACTION_FROM_APP_SHORTCUT", "APP_SHORTCUT_PLAY_RECENTLY_ADDED")
            val raShortcut =
                ShortcutInfoCompat.Builder(context, "APP_SHORTCUT_PLAY_RECENTLY_ADDED")
                    .setShortLabel(context.getString(R.string.str_s_recently_added))
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_recently_added))
                    .setIntent(itRA)
                    .build()

            val itMP = Intent(context, ReceiveActionAppShortcutActivity::class.java)
            itMP.action = "ACTION_FROM_APP_SHORTCUT"
            itMP.putExtra("ACTION_FROM_APP_SHORTCUT", "APP_SHORTCUT_PLAY_MOST_PLAYED")
            val mpShortcut =
                ShortcutInfoCompat.Builder(context, "APP_SHORTCUT_PLAY_MOST_PLAYED")
                    .setShortLabel(context.getString(R.string.str_s_most_played))
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_most_played))
                    .setIntent(itMP)
                    .build()

            val itShuffle = Intent(context, ReceiveActionAppShortcutActivity::class.java)
            itShuffle.action = "ACTION_FROM_APP_SHORTCUT"
            itShuffle.putExtra("ACTION_FROM_APP_SHORTCUT", "APP_SHORTCUT_PLAY_SHUFFLE_ALL")
            val shuffleShortcut =
                ShortcutInfoCompat.Builder(context, "APP_SHORTCUT_PLAY_SHUFFLE_ALL")
                    .setShortLabel(context.getString(R.string.str_shuffle_all))
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_shuffle))
                    .setIntent(itShuffle)
                    .build()

            // Replaces the whole dynamic shortcut set, in the order continue play, shuffle all,
            // most played, recently added.
            ShortcutManagerCompat.setDynamicShortcuts(
                context,
                listOf(
                    cpShortcut, shuffleShortcut, mpShortcut, raShortcut
                )
            )
            // Marked as updated only after publishing succeeds; if anything throws, this is
            // skipped and the next call tries again.
            PreferenceHelper.updateAppShortcut(context)
        } catch (ex: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }
}
