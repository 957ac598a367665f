// Stand-in for the RangeSeekBar widget library, written from its callers in this app.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RangeSeekBar standing upright: the least value at the bottom, the greatest at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        super(context);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
