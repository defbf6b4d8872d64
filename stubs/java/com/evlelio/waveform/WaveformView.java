// Stand-in for the waveform view library (package com.evlelio.waveform): draws the last samples
// given to it as a line across the view, full scale reaching the top and bottom edges.
package com.evlelio.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {
    private static final int WAVEFORM_COLOR = 0xFF4FC3F7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private short[] mSamples;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(WAVEFORM_COLOR);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setSamples(short[] samples) {
        mSamples = samples;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        short[] samples = mSamples;
        if (samples == null || samples.length < 2) return;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float halfHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerY = getPaddingTop() + halfHeight;
        // Each pair of neighbouring samples is one segment: x0, y0, x1, y1.
        float[] points = new float[(samples.length - 1) * 4];
        for (int i = 0; i < samples.length - 1; i++) {
            points[i * 4] = left + width * i / (samples.length - 1);
            points[i * 4 + 1] = centerY - halfHeight * samples[i] / 32768f;
            points[i * 4 + 2] = left + width * (i + 1) / (samples.length - 1);
            points[i * 4 + 3] = centerY - halfHeight * samples[i + 1] / 32768f;
        }
        canvas.drawLines(points, mPaint);
    }
}
