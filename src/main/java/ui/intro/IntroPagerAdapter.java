/*
 * Supplies exactly three intro pages, each an IntroSdcardFragment built for its position; the
 * count must not exceed the fragment's resource arrays.
 */
package ui.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroSdcardFragment.newInstance(position);
    }
}
