/*
 * Watches the host activity's consent LiveData on behalf of BaseVideoFragment.loadData. Once the
 * value turns false, it detaches itself and requests the fragment's permissions one second later
 * on the fragment's main handler.
 */
package app.video2;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.obralix.music.ui.main.MainActivityBase;

public final class ResumeObserver implements Observer<Boolean> {
    final Context context;

    final BaseVideoFragment fragment;

    ResumeObserver(Context context, BaseVideoFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    private static final void requestPermissionsOf(BaseVideoFragment fragment) {
        fragment.requestPermissions();
    }

    @Override
    public void onChanged(Boolean t) {
        // A null value would throw NullPointerException on unboxing.
        onPermissionChanged(t.booleanValue());
    }

    // Once the consent flag turns false, stop observing and ask for permissions a second later.
    public void onPermissionChanged(boolean isConfirmed) {
        if (!isConfirmed) {
            ((MainActivityBase) this.context).consentLiveData.removeObserver(this);
            // Posting on the fragment's handler means onDestroyView cancels the request if the
            // view goes first.
            this.fragment.getMainHandler().postDelayed(() -> requestPermissionsOf(this.fragment), 1000);
        }
    }
}
