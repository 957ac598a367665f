package com.obralix.music.ui.custom.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Scrollable strip of tab titles over a ViewPager: one title per page, a tap selects its page, and
 * the selected title is bold with a bar under it that follows the pager's scrolling.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private int selectedPosition;
    private float selectionOffset;
    private ViewPager2 viewPager2;
    private List<String> pagerTitles;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(Color.WHITE);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one title per page of the pager's adapter; call it again after the adapter's pages
     * change.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != pager) {
            viewPager = pager;
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    selectedPosition = position;
                    selectionOffset = positionOffset;
                    scrollToTab(position, positionOffset);
                    invalidate();
                    if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPosition = position;
                    selectionOffset = 0f;
                    updateTitles();
                    scrollToTab(position, 0f);
                    invalidate();
                    if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
                }
            });
        }
        populateTabs();
    }

    /**
     * Titles for the pages of a ViewPager2 (which has no page titles), one per page; set them
     * before setViewPager(ViewPager2).
     */
    public void setTabTitleViewPager3(List<String> titles) {
        this.pagerTitles = titles;
    }

    /**
     * Receives the pager's page events after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Builds one title per page of a ViewPager2, taken from setTabTitleViewPager3.
     */
    public void setViewPager(ViewPager2 pager) {
        if (viewPager2 != pager) {
            viewPager2 = pager;
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    selectedPosition = position;
                    selectionOffset = positionOffset;
                    scrollToTab(position, positionOffset);
                    invalidate();
                    if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPosition = position;
                    selectionOffset = 0f;
                    updateTitles();
                    scrollToTab(position, 0f);
                    invalidate();
                    if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
                }
            });
        }
        tabStrip.removeAllViews();
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            addTab(pagerTitles != null && i < pagerTitles.size() ? pagerTitles.get(i) : null, v -> pager.setCurrentItem(position));
        }
        selectedPosition = pager.getCurrentItem();
        selectionOffset = 0f;
        updateTitles();
        invalidate();
    }

    private void populateTabs() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            addTab(adapter.getPageTitle(i), v -> viewPager.setCurrentItem(position));
        }
        selectedPosition = viewPager.getCurrentItem();
        selectionOffset = 0f;
        updateTitles();
        invalidate();
    }

    /** One title of the strip, for either kind of pager. */
    private void addTab(CharSequence title, View.OnClickListener onClick) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(Color.WHITE);
        tab.setAllCaps(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(onClick);
        tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTitles() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(selected ? 1f : 0.7f);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) return;
        int extra = (int) (offset * tab.getWidth());
        scrollTo(Math.max(0, tab.getLeft() + extra - (getWidth() - tab.getWidth()) / 2), 0);
    }

    /**
     * The bar runs under the selected title, moving toward the next one as the pager scrolls.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        if (next != null && selectionOffset > 0f) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
