/*
 * Loads queued ads one at a time. Each AdItem is kept in a map keyed by its hashCode, and its key
 * goes on a stack. processQueue pops a key, attaches a QueueAdListener and starts the load. When
 * that load succeeds or fails, finishRemoval drops the entry, clears isProcessing and starts the
 * next one. clear() destroys every pending item and resets both flags.
 */
package ads3

import adsmanager.AdManager
import android.annotation.SuppressLint
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.Logger
import java.util.LinkedHashMap
import java.util.Stack

/**
 * @Description: 负责资源管理和队列调度
 */
object NativeAdCenterLoader {
    //互斥锁，是否正在加载
    @Volatile
    private var isProcessing: Boolean = false

    //是否停止加载
    @Volatile
    private var isClearing: Boolean = false

    //待加载的广告
    private val pendingRequests = LinkedHashMap<Int, AdItem?>()
    /**
     * Keys are popped from the end, so the key at the top of the stack is loaded next.
     */
    private val keyQueue = Stack<Int>()

    @SuppressLint("LogNotTimber")
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        LogUtils.e(e)
    }

    fun enqueue(ad: AdItem?) {
        enqueueAd(ad, false)
    }

    fun enqueueAd(ad: AdItem?, addLast: Boolean) {
        if (isClearing) return
        if (ad != null) {
            val key = ad.hashCode()
            if (!pendingRequests.containsKey(key)) {
                // An item that is already ready or loading skips the queue and is loaded directly,
                // without setting isProcessing.
                if (ad.isAdReady || ad.isLoading()) {
                    ad.load(AdManager.instance.context, ad.getAdContainer(), null)
                    return
                }

                Logger.warn("add ${ad.adName} to queue $key")
                pendingRequests.put(key, ad)
                // With addLast = true the key goes on top and is taken next. With false it is
                // inserted at index 0 and waits behind every queued key.
                if (addLast) {
                    keyQueue.add(key)
                } else {
                    keyQueue.add(0, key)
                }
            }
            // This also runs when the key was already pending, and it returns at once while
            // another load is in progress.
            processQueue()
        }
    }

    private fun processQueue() {
        if (keyQueue.isEmpty() || isProcessing || isClearing) return

        val key = keyQueue.pop()

        //按理这里肯定不为空
        val ad = pendingRequests[key]
        if (ad != null) {
            isProcessing = true
            ad.setListener(QueueAdListener(ad, key))
            ad.load(AdManager.instance.context, ad.getAdContainer(), null)
        }
        // A missing entry is dropped through finishRemoval so the queue keeps moving.
        if (ad == null) {
            finishRemoval(key)
        }
    }

    private class QueueAdListener(private val ad: AdItem?, private val key: Int) : AdLifecycle() {
        override fun onAdLoadFailed(errorCode: Int) {
            super.onAdLoadFailed(errorCode)
            // The listener is removed 250 ms later on the main thread, not inside this callback.
            delayRemoveListeners(ad, this)
            finishRemoval(key)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            delayRemoveListeners(ad, this)
            finishRemoval(key)
        }
    }

    private fun delayRemoveListeners(ad: AdItem?, listener: AdLifecycle) {
        GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
            delay(250)
            ad?.removeListener(listener)
        }
    }

    private fun finishRemoval(key: Int) {
        // While clear() runs, callbacks neither change the map nor start another load.
        if (isClearing) return
        if (pendingRequests.containsKey(key)) {
            pendingRequests.remove(key)
        }
        isProcessing = false
        processQueue()
    }

    fun clear() {
        isClearing = true
        keyQueue.clear()
        if (pendingRequests.isNotEmpty()) {
            for (key in pendingRequests.keys) {
                pendingRequests[key]?.destroy()
            }
            pendingRequests.clear()
        }
        isClearing = false
        isProcessing = false
    }


}
