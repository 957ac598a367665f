// Stand-in for the RangeSeekBar widget library, written from its callers in this app.
package com.jaygoo.widget;

/**
 * Told when a RangeSeekBar's value moves and when a drag on its thumb starts and stops.
 */
public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
