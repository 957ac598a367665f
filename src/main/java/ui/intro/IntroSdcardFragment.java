/*
 * Shows one intro page: an image and a description picked by the position stored in its arguments,
 * with an extra icon visible only on the first page. It is created through newInstance by
 * IntroPagerAdapter.
 */
package ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;

public class IntroSdcardFragment extends BaseFragment {

    /**
     * The position travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static IntroSdcardFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        IntroSdcardFragment fragment = new IntroSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int position = 0;
    /**
     * Indexed by position, so both arrays need at least as many entries as the adapter's page
     * count.
     */
    private int[] iconResIds = new int[]{
            R.drawable._intro_sdcard_01,
            R.drawable._intro_sdcard_02,
            R.drawable._intro_sdcard_03,
    };
    private int[] descriptionResIds = new int[] {
            R.string.str_lbl_description_intro_1,
            R.string.str_lbl_description_intro_2,
            R.string.str_lbl_description_intro_3,
    };

    private ImageView iconView;
    private ImageView contentView;
    private TextView descriptionView;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public IntroSdcardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null && args.containsKey("position")) {
            // Without a "position" argument the page falls back to 0, the first page.
            position = args.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_introduction_sdcard, container, false);
        iconView = v.findViewById(R.id.iv_introduction_icon);
        contentView = v.findViewById(R.id.iv_introduction_content);
        descriptionView = v.findViewById(R.id.tv_description);

        iconView.setVisibility(View.VISIBLE);
        // Any page after the first hides the icon again.
        if(position > 0)
            iconView.setVisibility(View.GONE);
        // A position of 3 or more would throw ArrayIndexOutOfBoundsException here.
        contentView.setImageResource(iconResIds[position]);
        descriptionView.setText(descriptionResIds[position]);
        return v;
    }
}
