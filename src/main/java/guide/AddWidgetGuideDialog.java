/*
 * Shows a full-screen, title-less dialog that walks through four add-widget steps. It pairs a
 * ViewPager of images from GuidePagerAdapter with a caption, a row of dot indicators and next,
 * previous and close buttons. onCreateView inflates the layout into rootView, onStart stretches
 * the window, and onViewCreated calls setupViews, which binds the views, loads the four captions,
 * builds the dots and attaches the adapter. Swipes, arrow clicks and dot touches all move the
 * pager through setCurrentItem and end in the page-change listener. That listener sets currentPage
 * and refreshes the caption, the dots and the arrows. The caption list, the dot array and the
 * adapter each hold four entries, so one index addresses all three.
 */
package guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;

import app.util.SongUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AddWidgetGuideDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Callers get a new dialog through factory.create().
     */
    public static final Factory factory = new Factory(null);

    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private AppCompatImageView ivClose;
    private AppCompatImageView ivNext;
    private AppCompatImageView ivPrev;
    private TextView tvGuide;
    private LinearLayoutCompat viewPagerCountDots;
    private ImageView[] dots;
    /**
     * Index of the page shown, from 0 to 3. The page-change listener sets it, and showNextPage and
     * showPreviousPage also step it before they move the pager.
     */
    private int currentPage;
    /**
     * Captions indexed by page. setupViews fills this list, and onPageSelected reads
     * guideTexts.get(position) directly.
     */
    private ArrayList<String> guideTexts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before the dialog's
            // content is set, which is why it happens here in onCreateView.
            dialog.requestWindowFeature(1);
        }
        View inflate = inflater.inflate(R.layout.dialog_guide_add_widget, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        rootView = inflate;
        // throwUninitializedPropertyAccessException always throws, so the null assignment after it
        // is never reached. The same guard appears before each use of a view field below.
        if (rootView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            inflate = null;
        }
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            Intrinsics.checkNotNull(window);
            // -1 is MATCH_PARENT in both directions, so the dialog fills the screen. This is done
            // in onStart, where the dialog's window is available.
            window.setLayout(-1, -1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // setupViews reads rootView, which onCreateView has just assigned.
        setupViews();
    }

    private final void setupViews() {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        this.context = requireContext;

        View findViewById = rootView.findViewById(R.id.view_pager);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.viewPager = (ViewPager) findViewById;

        View findViewById2 = rootView.findViewById(R.id.iv_close);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.ivClose = (AppCompatImageView) findViewById2;

        View findViewById3 = rootView.findViewById(R.id.iv_next);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.ivNext = (AppCompatImageView) findViewById3;

        View findViewById4 = rootView.findViewById(R.id.iv_prev);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.ivPrev = (AppCompatImageView) findViewById4;
        AppCompatImageView appCompatImageView = this.ivPrev;
        if (appCompatImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivPrev");
            appCompatImageView = null;
        }
        // 4 is View.INVISIBLE. The first page has no previous step, but the arrow keeps its space
        // in the layout.
        appCompatImageView.setVisibility(4);

        View findViewById5 = rootView.findViewById(R.id.tv_guide);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.tvGuide = (TextView) findViewById5;

        View findViewById6 = rootView.findViewById(R.id.viewPagerCountDots);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.viewPagerCountDots = (LinearLayoutCompat) findViewById6;

        // The four captions line up index for index with the four images in GuidePagerAdapter and
        // with the four dots.
        this.guideTexts.add(this.context.getString(R.string.str_guide_add_widget_step_1));
        this.guideTexts.add(this.context.getString(R.string.str_guide_add_widget_step_2));
        this.guideTexts.add(this.context.getString(R.string.str_guide_add_widget_step_3));
        this.guideTexts.add(this.context.getString(R.string.str_guide_add_widget_step_4));

        TextView textView = this.tvGuide;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvGuide");
            textView = null;
        }
        // The first caption is set directly because ViewPager does not call onPageSelected for its
        // initial page.
        textView.setText(this.guideTexts.get(0));

        AppCompatImageView appCompatImageView2 = this.ivNext;
        if (appCompatImageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivNext");
            appCompatImageView2 = null;
        }
        appCompatImageView2.setOnClickListener(this);
        AppCompatImageView appCompatImageView3 = this.ivPrev;
        if (appCompatImageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivPrev");
            appCompatImageView3 = null;
        }
        appCompatImageView3.setOnClickListener(this);
        AppCompatImageView appCompatImageView4 = this.ivClose;
        if (appCompatImageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivClose");
            appCompatImageView4 = null;
        }
        appCompatImageView4.setOnClickListener(this);

        // The dots are built before the listener is attached, so updateDots always finds a filled
        // dots array.
        createDots();
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getContext());
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager = null;
        }
        viewPager.setAdapter(guidePagerAdapter);
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager2 = null;
        }
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and dot touches, which do not go through
                // showNextPage or showPreviousPage.
                currentPage = position;
                updateDots(position);

                TextView textView2 = tvGuide;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvGuide");
                    textView2 = null;
                }
                textView2.setText(guideTexts.get(position));

                AppCompatImageView appCompatImageView5 = ivPrev;
                if (appCompatImageView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ivPrev");
                    appCompatImageView5 = null;
                }
                // 0 is VISIBLE and 4 is INVISIBLE. On page 0 the previous arrow hides, and on page
                // 3, the last of getViewCount() = 4, the next arrow hides.
                appCompatImageView5.setVisibility(currentPage > 0 ? 0 : 4);
                AppCompatImageView appCompatImageView6 = ivNext;
                if (appCompatImageView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ivNext");
                    appCompatImageView6 = null;
                }
                appCompatImageView6.setVisibility(currentPage < guidePagerAdapter.getViewCount() - 1 ? 0 : 4);
            }

            // Scroll progress and scroll state are not used; only the selected page matters.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Touching a dot jumps the pager to that dot's page.
    private final boolean onDotTouched(final int position, View v, MotionEvent event) {
        // Returns true, so the dot consumes the touch. Every touch event (down, move, up) reaches
        // this method, so setCurrentItem may be called several times with the same position, and
        // the pager stays on that page.
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager = null;
        }
        viewPager.setCurrentItem(position, true);
        return true;
    }

    private final void createDots() {
        // Fixed at four to match guideTexts and the adapter's image count. updateDots indexes this
        // array with the pager position.
        dots = new ImageView[4];

        for (int i = 0; i < 4; i++) {
            dots[i] = new ImageView(requireContext());
            ImageView imageView = dots[i];
            Intrinsics.checkNotNull(imageView);
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_unactive_dot));
            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(-2, -2);
            // Margins are in pixels, 6 on each side, so neighbouring dots sit 12 pixels apart.
            params.setMargins(6, 0, 6, 0);

            ImageView imageView2 = dots[i];
            Intrinsics.checkNotNull(imageView2);
            // Copied into an effectively final local so the lambda captures this dot's own index
            // rather than the loop variable.
            int finalI = i;
            imageView2.setOnTouchListener((v, event) -> onDotTouched(finalI, v, event));
            ViewGroup viewGroup = viewPagerCountDots;
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewPagerCountDots");
                viewGroup = null;
            }
            viewGroup.addView(dots[i], params);
        }

        // Marks dot 0 as active to match the pager's starting page.
        ImageView imageView4 = dots[0];
        Intrinsics.checkNotNull(imageView4);
        imageView4.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_active_dot));
    }

    private final void updateDots(int position) {
        // Resets all four dots to inactive, then activates the one at position. For example,
        // moving to page 2 leaves dots 0, 1 and 3 inactive.
        for (int i = 0; i < 4; i++) {
            ImageView imageView = dots[i];
            Intrinsics.checkNotNull(imageView);
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_unactive_dot));
        }
        ImageView imageView2 = dots[position];
        Intrinsics.checkNotNull(imageView2);
        imageView2.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_active_dot));
    }

    private final void showNextPage() {
        // Advances currentPage first, then moves the pager. The onPageSelected call that follows
        // sets currentPage to the same value and refreshes the caption, the dots and the arrows.
        int i = this.currentPage + 1;
        this.currentPage = i;
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager = null;
        }
        viewPager.setCurrentItem(i);
    }

    private final void showPreviousPage() {
        // Mirrors showNextPage, stepping back one page.
        int i = this.currentPage - 1;
        this.currentPage = i;
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager = null;
        }
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Returns without acting when SongUtils.canTriggerClick() reports false.
        if (!SongUtils.canTriggerClick()) {
            return;
        }
        int id = view.getId();
        AppCompatImageView appCompatImageView = this.ivNext;
        // Starts as null and takes ivClose only when that field is set. Otherwise the throw in the
        // guard ends the call first.
        AppCompatImageView appCompatImageView2 = null;
        if (appCompatImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivNext");
            appCompatImageView = null;
        }
        // Compares the view ID against the three buttons in turn; the first match handles the
        // click and returns.
        if (id == appCompatImageView.getId()) {
            showNextPage();
            return;
        }
        AppCompatImageView appCompatImageView3 = this.ivPrev;
        if (appCompatImageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivPrev");
            appCompatImageView3 = null;
        }
        if (id == appCompatImageView3.getId()) {
            showPreviousPage();
            return;
        }
        AppCompatImageView appCompatImageView4 = this.ivClose;
        if (appCompatImageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivClose");
        } else {
            appCompatImageView2 = appCompatImageView4;
        }
        if (id == appCompatImageView2.getId()) {
            // Closes the guide. Any other view ID falls through and does nothing.
            dismiss();
        }
    }

    /**
     * Holds create() behind the static factory field. The public constructor takes a
     * DefaultConstructorMarker it does not use and delegates to the private one.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final AddWidgetGuideDialog create() {
            return new AddWidgetGuideDialog();
        }
    }
}
