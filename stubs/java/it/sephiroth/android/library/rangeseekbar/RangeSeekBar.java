// Stand-in for the sephiroth RangeSeekBar library: a seek bar with two thumbs that select a range
// start..end within 0..max.
package it.sephiroth.android.library.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFF2196F3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private int mMax = 100;
    private int mStart = 0;
    private int mEnd = 100;
    // The thumb being dragged: true for the start thumb, false for the end thumb.
    private boolean mDraggingStart;
    private OnRangeSeekBarChangeListener mListener;

    public interface OnRangeSeekBarChangeListener {
        void onProgressChanged(RangeSeekBar seekBar, int minProgress, int maxProgress, boolean isUserSeekBar);

        void onStartTrackingTouch(RangeSeekBar seekBar);

        void onStopTrackingTouch(RangeSeekBar seekBar);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 8 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    /**
     * Sets the range, kept within 0 <= start <= end <= max, and reports it as not from the user.
     */
    public void setProgress(int start, int end) {
        mStart = Math.max(0, Math.min(start, mMax));
        mEnd = Math.max(mStart, Math.min(end, mMax));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mStart, mEnd, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float startX = valueToX(mStart);
        float endX = valueToX(mEnd);
        mPaint.setStrokeWidth(mThumbRadius / 2);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, mPaint);
        mPaint.setColor(RANGE_COLOR);
        canvas.drawLine(startX, centerY, endX, centerY, mPaint);
        canvas.drawCircle(startX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(endX, centerY, mThumbRadius, mPaint);
    }

    /**
     * Down picks the nearer thumb, moves drag it (reported as from the user), up or cancel ends
     * the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float startX = valueToX(mStart);
                float endX = valueToX(mEnd);
                // With both thumbs in one place, the side touched decides which one moves.
                mDraggingStart = startX == endX ? x < startX : Math.abs(x - startX) < Math.abs(x - endX);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveThumb(xToValue(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(int value) {
        int start = mStart;
        int end = mEnd;
        if (mDraggingStart) {
            start = Math.min(value, mEnd);
        } else {
            end = Math.max(value, mStart);
        }
        if (start == mStart && end == mEnd) return;
        mStart = start;
        mEnd = end;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mStart, mEnd, true);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float valueToX(int value) {
        return mMax <= 0 ? trackLeft() : trackLeft() + (trackRight() - trackLeft()) * value / mMax;
    }

    private int xToValue(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) return 0;
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        return Math.round(fraction * mMax);
    }
}
