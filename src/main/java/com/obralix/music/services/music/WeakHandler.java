/*
 * Handler that passes each message to a listener held through a WeakReference, so queued messages
 * do not keep the listener alive; once it is collected, messages are dropped silently.
 */
package com.obralix.music.services.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {

    private WeakReference<T> listenerRef;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public WeakHandler(T t, Looper looper) {
        super(looper);
        listenerRef = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {

        T t = listenerRef.get();

        if (t != null) {

            try {

                t.onMessage(msg);

            } catch (Throwable ex) {
                // Errors thrown by the listener are logged
                boolean isContext = t instanceof Context;
                // Any Throwable from onMessage is caught and logged with the message's what code,
                // so it never propagates out of the looper.
                Log.e("WeakHandler", "Listener failed to handle message " + msg.what
                        + (isContext ? " (context listener)" : ""), ex);
            }


        }
    }


}
