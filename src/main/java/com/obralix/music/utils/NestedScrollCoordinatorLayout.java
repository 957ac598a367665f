/*
 * Makes a CoordinatorLayout act as a nested-scrolling child, so nested scrolls started by its own
 * children can also be offered to an outer nested-scrolling parent. A full-size dummy child
 * carries PassModeBehavior, and CoordinatorLayout routes its children's nested-scroll callbacks to
 * that behavior. The behavior forwards start, stop, pre-scroll and pre-fling to this layout, whose
 * NestedScrollingChildHelper dispatches them upward. setPassMode decides whether what the outer
 * parent consumes is reported back to the inner scrolling child.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

@CoordinatorLayout.DefaultBehavior(CoordinatorLayout.Behavior.class)
public class NestedScrollCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {
    private NestedScrollingChildHelper nestedScrollHelper;
    private PassModeBehavior passModeBehavior;

    public NestedScrollCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        // This must follow the helper's creation, because the overridden setNestedScrollingEnabled
        // writes to nestedScrollHelper.
        setNestedScrollingEnabled(true);

        // Add a dummy view that can consume nested scrolling to detect that nested scrolling event.
        View dummyView = new View(getContext());
        passModeBehavior = new PassModeBehavior();
        // The dummy takes the layout's elevation and is left out of the parent's saved view state.
        // Because it is added in the constructor, it comes before any children inflated into the
        // layout.
        ViewCompat.setElevation(dummyView, ViewCompat.getElevation(this));
        ViewCompat.setSaveFromParentEnabled(dummyView, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setBehavior(passModeBehavior);
        this.addView(dummyView, params);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // This override and the others below delegate to the helper, which talks to the ancestor
        // that accepted startNestedScroll.
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    /**
     * 1 (PASS_MODE_PARENT) lets the outer parent's consumption reach the inner child, and 0
     * (PASS_MODE_SELF, the default) keeps it from the child. Any other value makes pre-scrolls go
     * nowhere and pre-flings report false.
     */
    public void setPassMode(int mode) {
        if (passModeBehavior != null) {
            passModeBehavior.setPassMode2(mode);
        }
    }

    private static class PassModeBehavior<DummyView extends View> extends CoordinatorLayout.Behavior<DummyView> {
        public static final int PASS_MODE_PARENT = 1;

        public static final int PASS_MODE_SELF = 0;
        /**
         * Scratch array reused by every PASS_MODE_SELF pre-scroll, so the outer parent's
         * consumption can be recorded without writing to the caller's array.
         */
        private final int[] scrollConsumed = new int[2];
        private int passMode = PASS_MODE_SELF;

        PassModeBehavior() {
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, DummyView child, View directTargetChild,
                                           View target, int nestedScrollAxes) {
            // Accepting only when an ancestor accepts means this behavior gets the later callbacks
            // of a scroll only when there is an outer parent to pass them to.
            return ((NestedScrollCoordinatorLayout) coordinatorLayout).startNestedScroll(nestedScrollAxes);
        }

        // Forwards the end of the nested scroll to the layout
        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, DummyView child, View target) {
            ((NestedScrollCoordinatorLayout) coordinatorLayout).stopNestedScroll();
        }

        void setPassMode2(int passMode) {
            this.passMode = passMode;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, DummyView child, View target,
                                        float velocityX, float velocityY) {
            // The outer parent always sees the pre-fling. Only in PASS_MODE_PARENT does its answer
            // reach the inner child, which skips its own fling when the answer is true.
            boolean consumedByParent = ((NestedScrollCoordinatorLayout) coordinatorLayout).dispatchNestedPreFling(velocityX, velocityY);
            if (passMode == PASS_MODE_PARENT) {
                return consumedByParent;
            } else {
                return false;
            }
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, DummyView child, View target,
                                      int dx, int dy, int[] consumed) {
            NestedScrollCoordinatorLayout parent = (NestedScrollCoordinatorLayout) coordinatorLayout;
            if (passMode == PASS_MODE_PARENT) {
                // The helper fills this array with what the outer parent took. With dy 30 and 20
                // taken above, consumed[1] becomes 20 and the inner child scrolls the remaining
                // 10.
                parent.dispatchNestedPreScroll(dx, dy, consumed, null);
            } else if (passMode == PASS_MODE_SELF) {
                // Let the parent work on a copy so the child's consumed values stay untouched
                scrollConsumed[0] = consumed[0];
                scrollConsumed[1] = consumed[1];
                // The outer parent still moves, but the caller's consumed array is unchanged. With
                // dy 30 and 20 taken above, the inner child still scrolls the full 30.
                parent.dispatchNestedPreScroll(dx, dy, scrollConsumed, null);
            }
        }
    }
}
