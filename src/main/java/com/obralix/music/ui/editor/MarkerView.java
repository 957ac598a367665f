/*
 * Turns touches, focus, drawing and key presses on an image into MarkerListener calls and leaves
 * all moving of the handle to the listener. A drag reports screen x on down and on each move, then
 * an end on up or cancel. Left and right arrows report a step that grows while a key is held, and
 * any key release resets it.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A draggable handle for the start or end of the cut. Touches and the arrow, enter and other
 * keys go to its listener, which moves it.
 */
public class MarkerView extends AppCompatImageView {

    /**
     * Only markerKeyUp and markerDraw carry no marker, so the listener cannot tell from them which
     * handle they came from.
     */
    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private MarkerListener listener;
    /**
     * Counts key-down events since the last key-up; each auto-repeat while a key is held raises
     * it.
     */
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw screen x is used because the handle itself moves while dragged, and a
                // view-local x would shift with it.
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.markerTouchEnd(this);
                break;
        }
        // Consumes every event while a listener is set, so the rest of the gesture keeps coming
        // here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.markerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Holding an arrow key moves the marker faster and faster.
        velocity++;
        // Integer division slows the growth: velocity 1 gives sqrt(1) = 1, 6 gives sqrt(4) = 2,
        // and 16 gives sqrt(9) = 3.
        int step = (int) Math.sqrt(1 + velocity / 2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.markerLeft(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.markerRight(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.markerEnter(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the step to 1 for the next press.
        velocity = 0;
        if (listener != null) {
            listener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
