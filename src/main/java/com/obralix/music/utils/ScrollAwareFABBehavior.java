/*
 * Hides a floating action button while content scrolls toward its end and shows it again on
 * scrolling back, driven by nested-scroll callbacks that CoordinatorLayout routes to this
 * behavior.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * This two-argument constructor is the one CoordinatorLayout calls when the behavior is named
     * in a layout's layout_behavior attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    // Only RecyclerView dependencies are handled
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Returning true for a RecyclerView sibling makes CoordinatorLayout lay that view out
        // first and report its changes to this behavior.
        return dependency instanceof RecyclerView;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Toggle the button depending on the vertical scroll direction
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // Replaces the GONE that hide leaves with INVISIBLE. CoordinatorLayout skips
                    // nested-scroll callbacks for GONE children, so a GONE button would never be
                    // shown again.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting every axis lets horizontal nested scrolls reach onNestedScroll too; they leave
        // the button alone because only dyConsumed is checked there.
        return true;
    }
}
