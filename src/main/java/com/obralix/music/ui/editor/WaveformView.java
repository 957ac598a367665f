/*
 * Holds its state in pixels at the current zoom: the left-edge offset, the selection start and
 * end, and the play position, all set from outside. A sound file must be set before the conversion
 * methods are used, since they read its rate and frame size; setSoundFile also picks the first
 * zoom. Zooming rescales the selection and the offset so that the same sound stays under them.
 * onDraw paints one column per screen pixel from the frame gains.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the loudness of a SoundFile, one frame per step at the current zoom, with the selected
 * part (start to end, in pixels) brighter and a line at the play position. Positions are pixels
 * at the current zoom; the methods here turn them into frames, seconds and milliseconds.
 * Touches and flings go to the listener, which scrolls the view through setParameters.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float velocity);

        void waveformDraw();
    }

    /** Pixels per frame at each zoom level. */
    private static final float[] ZOOM_SCALES = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f};

    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private SoundFile soundFile;
    private WaveformListener listener;
    /**
     * An index into ZOOM_SCALES; level 3 is one pixel per frame.
     */
    private int zoomLevel = 3;
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    /**
     * -1 when nothing is playing. It matches no drawn pixel while the offset is zero or more.
     */
    private int playbackPos = -1;
    private float density = 1f;
    private boolean initialized;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.parseColor("#FF37474F"));
        selectedPaint.setColor(Color.parseColor("#FFFFB74D"));
        unselectedPaint.setColor(Color.parseColor("#FF78909C"));
        playbackPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) listener.waveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Start with the zoom that shows about 30 seconds across 600 pixels.
        double framesPerSecond = soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame();
        // Starts at the widest view and steps up while the next level still fits. At 44100 Hz, 30
        // s is about 1292 frames: 323 pixels at 0.25 but 646 at 0.5, so level 1 is chosen.
        zoomLevel = 0;
        while (zoomLevel < ZOOM_SCALES.length - 1 && framesPerSecond * 30 * ZOOM_SCALES[zoomLevel + 1] <= 600) {
            zoomLevel++;
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Density widens the play line and sets the gap left above and below the waveform.
     */
    public void applyDensity(float density) {
        this.density = density;
        playbackPaint.setStrokeWidth(density);
    }

    private float scale() {
        return ZOOM_SCALES[zoomLevel];
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_SCALES.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1, 2f);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1, 0.5f);
        }
    }

    /** Keeps the middle of the view on the same moment of the sound. */
    private void rescale(int level, float factor) {
        // Example: an offset of 100 and a width of 600 put the middle at 400. Zooming in makes
        // that 800, so the new offset is 500. The offset never goes below 0.
        int center = offset + getMeasuredWidth() / 2;
        zoomLevel = level;
        // Scaling the selection keeps the markers on the same frames, up to integer rounding.
        selectionStart = (int) (selectionStart * factor);
        selectionEnd = (int) (selectionEnd * factor);
        offset = Math.max(0, (int) (center * factor) - getMeasuredWidth() / 2);
        invalidate();
    }

    public int maxPos() {
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * scale());
    }

    public int secondsToFrames(double seconds) {
        // The conversions round to the nearest whole value for inputs of zero or more. At 44100 Hz
        // and scale 1, 1000 ms gives 44100 / 1024 = 43.07, so 43 pixels.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() * scale() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / scale() * soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * 1.0 * soundFile.getSampleRate() * scale() / (1000.0 * soundFile.getSamplesPerFrame()) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * (1000.0 * soundFile.getSamplesPerFrame()) / (soundFile.getSampleRate() * scale()) + 0.5);
    }

    /**
     * Neither this nor setPlayback redraws; the change shows at the next onDraw.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector returns true for a fling. The up event that ends a fling therefore never
        // reaches waveformTouchEnd, and the listener gets waveformFling instead.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        canvas.drawLine(0, center, width, center, gridPaint);
        if (soundFile != null) {
            int[] gains = soundFile.getFrameGains();
            // Heights are scaled to the loudest frame. max starts at 1 so that an all-silent file
            // does not divide by zero.
            int max = 1;
            for (int gain : gains) max = Math.max(max, gain);
            for (int x = 0; x < width; x++) {
                int pixel = offset + x;
                // At scale 4 one frame fills four columns; at 0.125 only every eighth frame is
                // drawn.
                int frame = (int) (pixel / scale());
                if (frame >= gains.length) break;
                // The half-height leaves 2 * density on each side. With a height of 200, density 1
                // and a gain half the loudest, half = 0.5 * 98 = 49.
                int half = (int) (gains[frame] / (float) max * (center - 2 * density));
                Paint paint = pixel >= selectionStart && pixel < selectionEnd ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, center - half, x, center + half + 1, paint);
                if (pixel == playbackPos) {
                    canvas.drawLine(x, 0, x, height, playbackPaint);
                }
            }
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
