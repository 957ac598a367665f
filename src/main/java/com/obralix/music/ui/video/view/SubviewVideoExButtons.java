/*
 * Holds a row of player buttons, inflated off the main thread into this FrameLayout when showPopup
 * is called. Until onInflateFinished runs, setIcon calls wait in pendingActions and are replayed
 * afterwards. The click listener, the mini player checkbox state and the guide callback are
 * applied once the layout arrives. While attached, the view observes the nearest lifecycle and
 * dismisses any popupWindow on lifecycle destroy or on detach; dismissedByDetach keeps the detach
 * case away from the guide callback.
 */
package com.obralix.music.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;

import app.video.utils.ViewExtensionsKt;

public class SubviewVideoExButtons extends FrameLayout
        implements AsyncLayoutInflater.OnInflateFinishedListener, PopupWindow.OnDismissListener, DefaultLifecycleObserver {

    private Context context;
    @Nullable
    private ViewGroup container;
    private ImageView favoriteButton, repeatButton, moreControlsButton;
    private ViewGroup hiddenControls;
    private AppCompatCheckBox floatingCheckBox;
    private View speedButton;
    /**
     * Kept so it can be wired to children that are inflated later.
     */
    View.OnClickListener childClickListener;
    /**
     * Filled by setIcon before ready, and emptied once in onInflateFinished.
     */
    final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * ready means the layout is inflated and the buttons are looked up; loading means inflation
     * was requested and has not finished. isReady reports either one.
     */
    private boolean ready = false;
    private boolean loading = false;

    public interface PopupGuideCallback {
        void onGuideDismissed();
    }

    private PopupGuideCallback popupGuideCallback;
    @Nullable
    private PopupWindow popupWindow = null;
    /**
     * Set to true in onDetachedFromWindow; while true, onDismiss skips the
     * guide callback.
     */
    private boolean dismissedByDetach = false;

    public SubviewVideoExButtons(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubviewVideoExButtons(Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    /**
     * Searches depth-first: each AppCompatImageButton, and the view with id iv_floating, gets the
     * listener, and other ViewGroups are searched further, so nested buttons are found too.
     */
    private void setChildOnClickListener(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if ((v instanceof AppCompatImageButton || v.getId() == R.id.iv_floating)
                    && childClickListener != null) {
                v.setOnClickListener(childClickListener);

            } else if (v instanceof ViewGroup) {
                setChildOnClickListener((ViewGroup) v);
            }
        }
    }

    @Override
    public void onInflateFinished(@NonNull View view, int i, @Nullable ViewGroup parent) {
        // loading is cleared first, so from here isReady depends only on ready.
        loading = false;
        if (view instanceof ViewGroup) {
            // findViewById below searches this view, so it only finds the buttons after the
            // inflated tree is added.
            this.addView(view);
            container = (ViewGroup) view;
            if (childClickListener != null) {
                setChildOnclickListener(childClickListener);
            }

            favoriteButton = findViewById(R.id.iv_favorite);
            repeatButton = findViewById(R.id.iv_change_repeat);
            moreControlsButton = findViewById(R.id.iv_more_controls);
            hiddenControls = findViewById(R.id.ll_hidden_controls);
            floatingCheckBox = findViewById(R.id.cb_floating);
            speedButton = findViewById(R.id.iv_speed);
        }

        if (floatingCheckBox != null) {
            // Reads the stored preference, so setIsAutoVideoMiniPlayer calls made before inflation
            // still show on the checkbox.
            floatingCheckBox.setChecked(PreferenceHelper.isAutoMiniPlayerEnabled(getContext()));
        }

        ready = true; // set before executing pending actions so setIcon() won't re-queue

        for (Runnable pendingAction : pendingActions) {
            // post runs each action later on the UI thread, after this method returns; the list
            // can be cleared right away because the runnables are already handed over.
            post(pendingAction);
        }
        pendingActions.clear();

        // If the guide callback was set before inflation completed, notify now
        if (popupGuideCallback != null) {
            onGuideChanged();
        }
    }

    /**
     * Called after inflation when a guide callback is set, and when the callback
     * is set after inflation. Does nothing by default; subclasses may override.
     */
    public void onGuideChanged() {
    }

    /**
     * Removes the inflated tree and clears ready, so later setIcon calls wait again until the next
     * inflation; nothing happens unless the layout is inflated.
     */
    public void detachViews() {
        if (ready) {
            ready = false;
            container = null;
            if (getChildCount() > 0)
                removeAllViews();
        }
    }

    /**
     * Expanding fades the controls to full alpha over 250 ms, starting from their current alpha.
     * Collapsing hides them and sets alpha to 0 at once, so the next expand fades in from 0.
     * Nothing happens before inflation.
     */
    public void setHiddenControlsExpanded(boolean expanded) {
        if (hiddenControls != null && moreControlsButton != null) {
            if (expanded) {
                moreControlsButton.setImageResource(R.drawable.ic_arrow_prev);
                hiddenControls.setVisibility(View.VISIBLE);
                animateAlpha(hiddenControls, true);
            } else {
                moreControlsButton.setImageResource(R.drawable.ic_arrow_next);
                hiddenControls.setVisibility(View.GONE);
                animateAlpha(hiddenControls, false);
            }
        }
    }

    private void animateAlpha(View view, boolean visible) {
        if (view != null) {
            float alpha = visible ? 1f : 0f;
            long duration = visible ? 250 : 0;
            // clearAnimation stops any view Animation before the property animation starts.
            view.clearAnimation();
            ViewCompat.animate(view).alpha(alpha).setDuration(duration).start();
        }
    }


    /**
     * AsyncLayoutInflater inflates layout in the background and passes the result to
     * onInflateFinished on the main thread.
     */
    public void showPopup(@LayoutRes int layout) {
        loading = true;
        new AsyncLayoutInflater(getContext()).inflate(layout, null, this);
    }

    /**
     * True from the showPopup call onward, so callers can tell an inflation that is still running
     * from none at all.
     */
    public boolean isReady() {
        return ready || loading;
    }

    public boolean isPopupShowing() {
        // Non-null means a popup is held; onDestroy, the detach path and a normal dismiss each set
        // it back to null.
        return popupWindow != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on attach, so dismisses after the view is attached again reach the guide callback.
        dismissedByDetach = false;
        // Registering lets onDestroy dismiss the popup when the owner's lifecycle ends; if no
        // owner is found, nothing is registered.
        LifecycleOwner owner = ViewExtensionsKt.findLifecycleOwner(this);
        if (owner != null) {
            owner.getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LifecycleOwner owner = ViewExtensionsKt.findLifecycleOwner(this);
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
            // Mark this dismiss as caused by the detach so onDismiss skips the callback.
            if (popupWindow != null) {
                dismissedByDetach = true;
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDismiss() {
        // Skip the callback when the popup was dismissed because the view detached.
        if (!dismissedByDetach) {
            if (popupGuideCallback != null) {
                popupGuideCallback.onGuideDismissed();
            }
            popupWindow = null;
        }
    }

    public boolean isHiddenControlsVisible() {
        return hiddenControls != null && hiddenControls.getVisibility() == View.VISIBLE;
    }

    /**
     * Before inflation the call waits and is replayed in onInflateFinished; after inflation only
     * the favorite and repeat ids change anything.
     */
    public void setIcon(@IdRes int resId, @DrawableRes int drawable) {
        if (!ready) {
            pendingActions.add(() -> setIcon(resId, drawable));
            return;
        }
        applyIcon(resId, drawable);
    }

    private void applyIcon(int resId, int drawable) {
        if (resId == R.id.iv_favorite) {
            if (favoriteButton != null) {
                favoriteButton.setImageResource(drawable);
            }
        } else if (resId == R.id.iv_change_repeat) {
            if (repeatButton != null) {
                repeatButton.setImageResource(drawable);
            }
        }
    }

    /**
     * Unlike setIcon, this call does not wait: before inflation it has no effect.
     */
    public void setContainerVisible(boolean isShow) {
        if (container != null) {
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setChildOnclickListener(OnClickListener onClickListener) {
        // Stored first so onInflateFinished can apply it to a layout that is still loading; it is
        // applied now if a container already exists.
        this.childClickListener = onClickListener;
        if (container != null) {
            setChildOnClickListener(container);
        }
    }

    public void setIsAutoVideoMiniPlayer(boolean isChecked) {
        if (floatingCheckBox != null)
            floatingCheckBox.setChecked(isChecked);

        // Saved even when the checkbox is not inflated yet; onInflateFinished reads it back.
        PreferenceHelper.setAutoMiniPlayer(getContext(), isChecked);
    }

    public void setPopupGuideCallback(@Nullable PopupGuideCallback callback) {
        this.popupGuideCallback = callback;
        if (this.container != null) {
            // Already inflated — notify immediately
            onGuideChanged();
        }
    }
}
