package ui.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

public class IntroPagerAdapter extends e0_2 {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int d() {
        // Must equal the length of IntroSdcardFragment's arrays, because t hands each position to
        // newInstance, which indexes them.
        return 3;
    }

    @Override
    public Fragment t(int position) {
        return IntroSdcardFragment.newInstance(position);
    }
}
