/*
 * Shows an image clipped to a circle inside a square view. onMeasure makes the view square, using
 * the smaller of the resolved width and height. Each size change rebuilds the circular clip path,
 * and onDraw applies that path before the image is drawn. The scale type is always forced to
 * CENTER_CROP.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private Path clipPath;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    void updateClipPath() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // The radius is half the shorter side and the circle is centred in the view. For example,
        // a 200×120 size gives a centre of (100, 60) and a radius of 60.
        int squareSize = Math.min(viewWidth, viewHeight);
        Path clipPath = new Path();

        float centerPointX = viewWidth / 2.0f;
        float centerPointY = viewHeight / 2.0f;
        clipPath.moveTo(centerPointX, centerPointY);
        clipPath.addCircle(centerPointX, centerPointY, squareSize / 2.0f, Path.Direction.CCW);
        this.clipPath = clipPath;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first onSizeChanged call the path is null, so the image is drawn without
        // clipping.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.resolveSizeAndState(
                getSuggestedMinimumWidth(), widthMeasureSpec, 0
        );
        int heightSize = View.resolveSizeAndState(
                getSuggestedMinimumHeight(), heightMeasureSpec, 0
        );
        int finalSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(finalSize, finalSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // The requested type is ignored, which keeps CENTER_CROP in place after constructor or XML
        // calls.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

}
