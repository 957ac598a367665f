/*
 * Draws a ring whose filled arc and pointer show progress out of max, and turns touches into
 * progress by the touch's angle around the center. setMax and setProgress keep the values
 * drawable, with max above 0 and progress within 0..max, and both repaint. A touch reports start
 * and stop of tracking to the listener, and every change in between is marked as coming from the
 * user; setProgress called from code notifies no one.
 */
package com.obralix.music.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a ring: the track, the played arc from the top clockwise and a round
 * pointer at the progress. Touching or dragging on the ring moves the progress.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float max = 100f;
    private float progress = 0f;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels; the pointer radius in onDraw is derived from this width.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFFF6D00"));
        pointerPaint.setColor(Color.parseColor("#FFFF6D00"));
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // A zero or negative max becomes 1, because onDraw divides by it.
        this.max = max > 0 ? max : 1f;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Example: with max 100, setProgress(130) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0f, Math.min(progress, max));
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        // The progress arc takes the pointer's color too.
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pointerRadius = trackPaint.getStrokeWidth() * 2;
        // Example: a 200x200 view at density 2 has stroke 8, pointer radius 16 and ring radius 84,
        // so the pointer's edge reaches at most the view's edge at any angle.
        float radius = Math.min(getWidth(), getHeight()) / 2f - pointerRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        float sweep = 360f * progress / max;
        // Canvas angles run clockwise from the right, so starting at -90 begins the arc at the
        // top.
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        // At progress 25 of 100 the sweep is 90, the angle is 0 and the pointer sits right of the
        // center.
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                updateFromTouch(event.getX(), event.getY());
                // Returning true on down claims the gesture so the move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(float x, float y) {
        // Angle clockwise from the top, 0..360.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90;
        // atan2 lies in -180..180, so after adding 90 only the upper left quarter is negative: a
        // touch up and left at 45 degrees gives -135 + 90 = -45, shifted to 315.
        if (degrees < 0) degrees += 360;
        // Example: a touch left of the center gives 180 + 90 = 270, so progress becomes 0.75 of
        // max; a touch straight above gives -90 + 90 = 0.
        setProgress((float) (degrees / 360 * max));
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }
}
