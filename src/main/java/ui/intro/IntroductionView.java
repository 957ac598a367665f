/*
 * Full-screen intro view with a three-page ViewPager, a page indicator and next/done buttons. The
 * pager's adapter uses the fragment manager of the hosting AppCompatActivity. Selecting a page
 * shows "next" on pages 0 and 1 and "done" on page 2. Tapping done rewinds the pager and asks the
 * system for a document-tree pick, then tells the listener the intro is finished.
 */
package ui.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.custom.CirclePageIndicator;

public class IntroductionView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private View root;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private View nextButton;
    private View doneButton;
    private IntroPagerAdapter pagerAdapter;

    public IntroductionView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void setupPager() {
        // The context must be an AppCompatActivity, or this cast throws when the view is built.
        pagerAdapter = new IntroPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator, which is bound to the pager just above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                doneButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                // Page 2 is the last one, since the adapter has three pages.
                if(position == 2) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindViews() {
        viewPager = (ViewPager) root.findViewById(R.id.vp_introduction);
        indicator = (CirclePageIndicator) root.findViewById(R.id.indicator_intro);
        nextButton = root.findViewById(R.id.btn_next_intro);
        doneButton = root.findViewById(R.id.btn_done_intro);
        // Starts in the first-page state: next visible and done hidden.
        doneButton.setVisibility(GONE);
        nextButton.setVisibility(VISIBLE);
        setupPager();
    }

    private void goToNextPage() {
        // Stops at page 2 so "next" cannot move past the last page.
        if(viewPager.getCurrentItem() < 2)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void init() {
        // Inflated without a parent and then added, so this FrameLayout becomes its parent.
        root = LayoutInflater.from(context).inflate(R.layout.view_introduction_sdcard, null);
        addView(root);
        bindViews();

        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Taps on the container itself fall through to the default case and do nothing.
        setOnClickListener(this);
    }

    private Listener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done_intro:
                // Rewinds to the first page before the picker opens.
                viewPager.setCurrentItem(0);
                // Let the user pick a document tree (the SD card root)
                try {
                    ((Activity) context).startActivityForResult(
                            new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                            1006);
                } catch (Exception ignored) {
                }
                if (listener != null) {
                    listener.onFinished();
                }
                break;
            case R.id.btn_next_intro:
                goToNextPage();
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    public void setIntroductionListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onFinished();
    }
}
