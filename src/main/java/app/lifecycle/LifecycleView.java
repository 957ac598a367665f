/*
 * Base for a frame-layout view that ties itself to its host BaseActivity. Both constructors run
 * attach, which registers the view as a lifecycle listener when the context is a BaseActivity and
 * then calls onCreate. detach undoes that registration after dismissing the activity's message
 * dialog and showing content. The other lifecycle hooks are empty for subclasses to override.
 */
package app.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obralix.music.ui.base.BaseActivity;

public abstract class LifecycleView extends FrameLayout implements LifecycleListener {
    private BaseActivity activity;

    public LifecycleView(Context context) {
        super(context);
        attach(context);
    }

    public LifecycleView(Context context, AttributeSet set) {
        super(context, set);
        attach(context);
    }

    private void attach(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.addLifecycleListener(this);
        }
        // onCreate runs from inside the constructor, before any subclass field initializers, and
        // also when the context is not a BaseActivity, in which case getBaseActivity stays null.
        onCreate();
    }

    protected void onReady() {

    }

    public BaseActivity getBaseActivity() {
        return activity;
    }


    public void detach() {
        if (activity != null) {
            activity.dismissMessageDialog();
            activity.showContent();
            activity.removeLifecycleListener(this);
        }
    }

    /**
     * Both hand on to the host activity's loading dialog; they do nothing without a BaseActivity.
     */
    public void showContent() {
        if (activity != null) {
            activity.showContent();
        }
    }

    public void hideContent() {
        if (activity != null) {
            activity.hideContent();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }
}
