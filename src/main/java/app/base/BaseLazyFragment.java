/*
 * Defers inflating a fragment's real layout until it is shown to the user: onCreateView returns a
 * container holding a ViewStub and a progress indicator, and the subclass layout replaces the stub
 * later. Inflation happens during creation when the saved state records a prior inflation or the
 * fragment is already marked visible, and otherwise on the first setUserVisible(true).
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;

public abstract class BaseLazyFragment extends BaseFragment implements LazyView {
    protected boolean inflated = false;
    private ViewStub viewStub;
    public boolean userVisible = false;
    private Bundle savedState;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contain_lazy_list, container, false);
        viewStub = view.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(getLayoutId());
        // Kept so a later inflation from setUserVisible passes the same saved state to
        // onViewInflated.
        savedState = savedInstanceState;
        if (savedInstanceState != null && savedInstanceState.getBoolean("SAVED_PARAM_HAS_INFLATED")) {
            onViewInflated(viewStub.inflate(), savedState);
            hideInflateProgress(view);
        } else if (userVisible && !inflated) {
            onViewInflated(viewStub.inflate(), savedState);
            hideInflateProgress(view);
        }
        return view;
    }

    protected abstract void onViewInflated(View view, Bundle saveState);

    /**
     * Setting inflated stops the stub from being inflated a second time; the null check covers
     * getView() returning null.
     */
    protected void hideInflateProgress(View view) {
        inflated = true;
        if (view != null) {
            View inflateProgressbar = view.findViewById(R.id.inflateProgressbar);
            inflateProgressbar.setVisibility(View.GONE);
        }
    }

    public void setUserVisible(boolean visible) {
        userVisible = visible;

        // Needs the stub from onCreateView; a call made before then only records visibility, which
        // onCreateView honours when it runs.
        if (userVisible && viewStub != null && !inflated) {
            onViewInflated(viewStub.inflate(), savedState);
            hideInflateProgress(getView());
        }
    }
}
