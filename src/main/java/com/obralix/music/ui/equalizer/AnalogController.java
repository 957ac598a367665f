/*
 * Draws a circular gauge and turns touches on it into a progress value. Progress is kept in 1..19
 * by setProgress, painted as an arc over a grey 270 degree track, and set by touch from the
 * finger's angle around the centre. Only a touch that moves the value calls the listener, while
 * setProgress stays silent. Labels and enabled state are read on each draw.
 */
package com.obralix.music.ui.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob for an effect strength (bass boost, virtualizer). Its progress runs from 1 to 19
 * over a 270 degree sweep that starts at the lower left; turning it by touch reports the new
 * progress. A disabled knob draws grey and ignores touch.
 */
public class AnalogController extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private static final int MAX = 19;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 1;
    private String label = "";
    private String minLabel = "";
    private String maxLabel = "";
    private OnProgressChangedListener listener;

    public AnalogController(Context context) {
        this(context, null);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled by density, so a 6 dp stroke is 18 px at density 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.parseColor("#FF546E7A"));
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(6 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setMinMaxLabels(String min, String max) {
        minLabel = min;
        maxLabel = max;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 1..MAX: 0 becomes 1 and 25 becomes 19. The listener is not called.
        this.progress = Math.max(1, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One stroke width plus one text height of padding keeps the stroke and the min and max
        // labels below the arc inside the view.
        float pad = trackPaint.getStrokeWidth() + textPaint.getTextSize();
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        rect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(rect, START_ANGLE, SWEEP, false, trackPaint);
        activePaint.setColor(isEnabled() ? Color.parseColor("#FFFF6D00") : Color.GRAY);
        // The filled sweep grows linearly from 0 at progress 1 to 270 at 19; progress 10 gives 270
        // * 9 / 18 = 135 degrees, reaching straight up.
        canvas.drawArc(rect, START_ANGLE, SWEEP * (progress - 1) / (MAX - 1), false, activePaint);
        canvas.drawText(label, cx, cy, textPaint);
        canvas.drawText(minLabel, rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
        canvas.drawText(maxLabel, rect.right, rect.bottom + textPaint.getTextSize(), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled knob's touches go to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // atan2 with screen y pointing down gives 0 degrees to the right and 90 straight down,
            // the same frame drawArc uses.
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            // Degrees past the start of the sweep, 0..360.
            double along = (angle - START_ANGLE + 720) % 360;
            // The 90 degree gap at the bottom keeps the old value: a touch straight below the
            // centre gives angle 90 and along (90 - 135 + 720) % 360 = 315, above 270.
            if (along <= SWEEP) {
                // A touch straight above the centre gives angle -90, along 135, and 1 + round(135
                // / 270 * 18) = 10.
                int newProgress = 1 + (int) Math.round(along / SWEEP * (MAX - 1));
                if (newProgress != progress) {
                    setProgress(newProgress);
                    if (listener != null) listener.onProgressChanged(progress);
                }
            }
            // The gesture is claimed even in the gap, so later moves keep arriving.
            return true;
        }
        // Claiming ACTION_UP ends the gesture here; other actions such as cancel go to View's own
        // handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }
}
