/*
 * Hosts the intro pager in a full-screen fragment. Its layout only provides a container, and an
 * IntroductionView is added to that container in code. When the view reports it is finished, the
 * fragment pops the back stack through its activity's support fragment manager. Instances come
 * from the shared Factory.
 */
package ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;

public final class IntroductionFragment extends BaseFragment {

    /**
     * The factory's constructor is private, so this shared instance is the only one.
     */
    public static final Factory FACTORY = new Factory();

    public static final IntroductionFragment newInstance() {
        return FACTORY.create();
    }

    /**
     * Does nothing if the fragment is no longer attached to an activity.
     */
    private static void closeSelf(IntroductionFragment self) {
        FragmentActivity activity = self.getBaseActivity2();
        if (activity != null) {
            FragmentUtils.pop(activity.getSupportFragmentManager(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_empty, container, false);
        BaseActivity baseActivity = getBaseActivity2();
        // The theme is applied only while an activity is attached.
        if(baseActivity!=null) baseActivity.updateTheme(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup frameLayout = view.findViewById(R.id.fragment_container);
        // If the inflated layout has no fragment_container, no intro view is added and the
        // fragment never closes itself.
        if (frameLayout != null) {
            IntroductionView introductionView = new IntroductionView(view.getContext());
            frameLayout.addView(introductionView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            introductionView.setIntroductionListener(() -> closeSelf(IntroductionFragment.this));
        }
        BaseActivity baseActivity = getBaseActivity2();
        // The activity is switched to full screen after the intro view is in place.
        if(baseActivity!=null) baseActivity.fullscreenActivity();
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Attaches an empty argument bundle; the intro reads no arguments.
         */
        public final IntroductionFragment create() {
            Bundle args = new Bundle();
            IntroductionFragment fragment = new IntroductionFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
