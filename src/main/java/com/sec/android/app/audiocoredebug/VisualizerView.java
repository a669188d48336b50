package com.sec.android.app.audiocoredebug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform captured by TestVisualizer's Visualizer as a line across the view.
 * Samples are unsigned 8-bit, so 128 is the middle line.
 */
public class VisualizerView extends View {
    byte[] mBytes;
    private float[] mPoints;
    private final Paint mForePaint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mBytes.length < 2)
            return;
        if (mPoints == null || mPoints.length < mBytes.length * 4)
            mPoints = new float[mBytes.length * 4];
        int w = getWidth(), h = getHeight();
        // One line segment from each sample to the next.
        for (int i = 0; i < mBytes.length - 1; i++) {
            mPoints[i * 4] = w * i / (float) (mBytes.length - 1);
            mPoints[i * 4 + 1] = h / 2f + ((byte) (mBytes[i] + 128)) * (h / 2f) / 128;
            mPoints[i * 4 + 2] = w * (i + 1) / (float) (mBytes.length - 1);
            mPoints[i * 4 + 3] = h / 2f + ((byte) (mBytes[i + 1] + 128)) * (h / 2f) / 128;
        }
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
    }
}
