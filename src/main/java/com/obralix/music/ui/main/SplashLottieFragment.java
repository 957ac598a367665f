/*
 * A splash overlay fragment that keeps its wave animation looping and removes itself from its
 * parent FragmentManager with a fade once a delay has passed. onCreateView picks a driver matching
 * the drawable's callback interface and registers an end callback that restarts the drawable.
 * onResume fixes the delay and posts dismissRunnable on a main-looper handler; onDestroyView stops
 * the driver and cancels every pending post. scheduleDismiss runs the same notify-then-fade path
 * on demand, while dismiss cancels pending work and removes the fragment without animation.
 */
package com.obralix.music.ui.main;

import android.graphics.drawable.Animatable2;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.views.AnimatedImageView;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import ads.RemoteAdsConfig;
import adsmanager.AdConfig;

/**
 * Splash overlay that plays the looping wave animation and removes itself
 * from its parent FragmentManager with a fade when dismissed.
 */
public final class SplashLottieFragment extends BaseFragment {

    /**
     * Shared factory; each create call returns a new fragment.
     */
    public static final SplashLottieFragmentFactory FACTORY = new SplashLottieFragmentFactory();
    /**
     * Stays null when the drawable supports neither callback interface; then nothing is registered
     * and onDestroyView skips the stop.
     */
    private DrawableAnimationDriver animDriver;
    private boolean destroyed;
    /**
     * Makes onResume schedule the dismissal only once per instance, so coming back to the fragment
     * does not restart the countdown.
     */
    private boolean resumed;
    /**
     * Dismiss delay in milliseconds, raised to at least 4000 by onResume.
     */
    private long delayMillis = 4000L;
    private long lastShownTime = System.currentTimeMillis();
    /**
     * Created in onCreate on the main looper; all dismiss and fade posts go through it, so
     * removeCallbacksAndMessages(null) cancels them together.
     */
    private Handler mHandler;

    public SplashLottieFragment() {
    }

    /**
     * Acts only while the fragment is attached and visible. It notifies the host if the host
     * is a MainActivityBase, then posts the transaction 100 ms later.
     */
    private static final void scheduleDismissCheck(SplashLottieFragment fragment) {
        // isVisible needs the fragment added, not hidden, and its view attached and shown.
        if (!fragment.isDetached() && fragment.isVisible()) {
            FragmentActivity activity = fragment.getActivity();
            MainActivityBase mainInterface = activity instanceof MainActivityBase ? (MainActivityBase) activity : null;
            if (mainInterface != null) {
                mainInterface.onSplashFinished();
            }
            // The removal runs 100 ms after the host is notified, on the main looper.
            fragment.mHandler.postDelayed(() -> commitFadeOut(fragment), 100L);
        }
    }

    /**
     * commitAllowingStateLoss lets the removal proceed after the host has saved its state, where
     * commit would throw, at the cost of the removal being lost if that state is restored.
     */
    private static final void commitFadeOut(SplashLottieFragment fragment) {
        fragment.getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_dialog, R.anim.fade_out_dialog)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Posted once by onResume; the fixed instance lets removeCallbacks target it.
     */
    private final Runnable dismissRunnable = () -> scheduleDismissCheck(SplashLottieFragment.this);

    private final Lazy lazyRunnable = LazyKt.lazy(new Function0<Runnable>() {
        @Override
        public Runnable invoke() {
            return () -> onCloseHook();
        }
    });

    private void onCloseHook() {
    }

    /**
     * On-demand version of the timed path, with the same checks and the same 100 ms fade removal;
     * the still-pending dismissRunnable is cancelled when the removal reaches onDestroyView.
     */
    public final void scheduleDismiss() {
        if (isDetached() || !isVisible()) return;
        FragmentActivity activity = getActivity();
        MainActivityBase mainInterface = activity instanceof MainActivityBase ? (MainActivityBase) activity : null;
        if (mainInterface != null) {
            mainInterface.onSplashFinished();
        }
        mHandler.postDelayed(() -> commitFadeOutDelayed(SplashLottieFragment.this), 100L);
    }

    private static final void commitFadeOutDelayed(SplashLottieFragment fragment) {
        fragment.getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_dialog, R.anim.fade_out_dialog)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    public final void dismiss() {
        try {
            // Cancels pending dismiss and fade posts before the plain removal; any exception, such
            // as from a fragment with no parent manager, is swallowed.
            mHandler.removeCallbacksAndMessages(null);
            getParentFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts run on the main thread whatever thread schedules them.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the framework adds the returned view to the container.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_splash_lottie, container, false);
        AnimatedImageView anim = view.findViewById(R.id.animate_wave);
        if (anim != null && anim.getDrawable() != null) {
            // Setup driver based on API level
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (anim.getDrawable() instanceof Animatable2) {
                    animDriver = new SplashLottieFragment.Animatable2Driver((Animatable2) anim.getDrawable());
                } else if (anim.getDrawable() instanceof Animatable2Compat) {
                    animDriver = new SplashLottieFragment.VectorDrawableDriver((Animatable2Compat) anim.getDrawable());
                }
            } else if (anim.getDrawable() instanceof Animatable2Compat) {
                animDriver = new SplashLottieFragment.VectorDrawableDriver((Animatable2Compat) anim.getDrawable());
            }

            if (animDriver != null) {
                // start only registers the restart callback; it does not itself start the
                // drawable.
                animDriver.start();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.destroyed = true;
        if (animDriver != null) {
            // Stops the drawable and unregisters the callback so it no longer restarts it.
            animDriver.stop2();
        }
        // Cancels the pending dismiss and fade posts, so none acts on a fragment whose view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumed) return;
        resumed = true;
        try {
            // With ads enabled and ready and the remote flag on, the delay is the sum of two
            // remote values, e.g. 2500 + 3000 gives 5500 ms; a failing lookup keeps the previous
            // value.
            if (AdConfig.Companion.getInstance().isAdsEnabled() && AdConfig.Companion.getInstance().isAdsReady()) {
                if (RemoteAdsConfig.Companion.getInstance().isLegacyFeatureEnabled()) {
                    delayMillis = RemoteAdsConfig.Companion.getInstance().getSplashDelayMs() + RemoteAdsConfig.Companion.getInstance().getInterOpaProgressDelayMs();
                }
            }
        } catch (Exception ignored) {
        }
        // Never wait less than the default 4 s
        if (delayMillis <= 4_000L) delayMillis = 4_000L;
        lastShownTime = System.currentTimeMillis();
        // Counted from the first resume only, because of the resumed guard.
        mHandler.postDelayed(dismissRunnable, delayMillis);
    }

    /**
     * Hides which of the two callback interfaces the drawable uses: start registers the restart
     * callback, stop2 stops the drawable and unregisters it.
     */
    private interface DrawableAnimationDriver {
        void start();

        void stop2();
    }

    static final class Animatable2Driver implements DrawableAnimationDriver {

        /**
         * The same callback instance is kept so unregister can match the one registered.
         */
        private final Animatable2.AnimationCallback callback;
        private final Animatable2 drawable;

        public Animatable2Driver(Animatable2 drawable) {
            this.drawable = drawable;
            this.callback = (new Animatable2EndCallback());
        }

        @Override
        public void start() {
            this.getDrawable().registerAnimationCallback(this.getCallback());
        }

        @Override
        public void stop2() {
            this.getDrawable().stop();
            this.getDrawable().unregisterAnimationCallback(this.getCallback());
        }

        public Animatable2.AnimationCallback getCallback() {
            return this.callback;
        }

        public Animatable2 getDrawable() {
            return this.drawable;
        }
    }

    static final class VectorDrawableDriver implements DrawableAnimationDriver {

        /**
         * The same callback instance is kept so unregister can match the one registered.
         */
        private final Animatable2Compat.AnimationCallback callback;
        private final Animatable2Compat drawable;

        public VectorDrawableDriver(Animatable2Compat drawable) {
            this.drawable = drawable;
            this.callback = (new VectorEndCallback());
        }

        @Override
        public void start() {
            this.getDrawable().registerAnimationCallback(this.getCallback());
        }

        @Override
        public void stop2() {
            this.getDrawable().stop();
            this.getDrawable().unregisterAnimationCallback(this.getCallback());
        }

        public Animatable2Compat.AnimationCallback getCallback() {
            return this.callback;
        }

        public Animatable2Compat getDrawable() {
            return this.drawable;
        }
    }

    public static final class SplashLottieFragmentFactory {

        /**
         * Private, so FACTORY is the only instance.
         */
        private SplashLottieFragmentFactory() {
        }

        public final SplashLottieFragment create() {
            return new SplashLottieFragment();
        }
    }
}
