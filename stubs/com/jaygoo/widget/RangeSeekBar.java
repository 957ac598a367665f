// Stand-in for the RangeSeekBar widget library, written from its callers in this app.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with one thumb over [min, max]: the thumb moves in steps of the given interval, by
 * drag or by setProgress, and each move is reported to the OnRangeChangedListener with the
 * thumb's value as both ends of the range.
 */
public class RangeSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float defaultLength;

    private float min = 0f;
    private float max = 100f;
    private float interval = 0f;
    private float value = 0f;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Reads none of the library's XML attributes, such as range, colours or thumb drawables; size
     * and look are fixed in this stub.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        defaultLength = 200 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF2196F3);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x66000000);
    }

    protected boolean isVertical() {
        return false;
    }

    /** The thumb runs from min to max in steps of interval; 0 leaves it free. */
    public void setRange(float min, float max, float interval) {
        this.min = min;
        this.max = Math.max(min, max);
        // This stub uses the third argument as a step size; in the RangeSeekBar library it is the
        // least gap kept between the two thumbs.
        this.interval = interval;
        moveTo(value, false);
    }

    public void setProgress(float value) {
        moveTo(value, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The library can show two thumbs, but this stub has only one, so both ends of the reported
     * range always carry the same value.
     */
    private void moveTo(float newValue, boolean fromUser) {
        float v = Math.max(min, Math.min(max, newValue));
        if (interval > 0) {
            v = Math.min(max, min + Math.round((v - min) / interval) * interval);
        }
        value = v;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, value, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = (int) (2 * thumbRadius) + (isVertical()
                ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
        int length = (int) defaultLength;
        if (isVertical()) {
            setMeasuredDimension(resolveSize(thickness, widthMeasureSpec), resolveSize(length, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(length, widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
        }
    }

    /** Where the track starts (at min) and ends (at max), along the bar's axis. */
    private float trackStart() {
        return isVertical() ? getHeight() - getPaddingBottom() - thumbRadius : getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return isVertical() ? getPaddingTop() + thumbRadius : getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = trackStart();
        float end = trackEnd();
        float fraction = max > min ? (value - min) / (max - min) : 0f;
        float thumb = start + (end - start) * fraction;
        float across = isVertical()
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (isVertical()) {
            canvas.drawLine(across, start, across, end, trackPaint);
            canvas.drawLine(across, start, across, thumb, progressPaint);
            canvas.drawCircle(across, thumb, thumbRadius, thumbPaint);
        } else {
            canvas.drawLine(start, across, end, across, trackPaint);
            canvas.drawLine(start, across, thumb, across, progressPaint);
            canvas.drawCircle(thumb, across, thumbRadius, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float start = trackStart();
        float end = trackEnd();
        float position = isVertical() ? event.getY() : event.getX();
        float fraction = end != start ? (position - start) / (end - start) : 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(min + fraction * (max - min), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(min + fraction * (max - min), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
