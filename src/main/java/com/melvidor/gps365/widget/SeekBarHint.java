package com.melvidor.gps365.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 在滑块上方显示当前进度值的 SeekBar。
 */
public class SeekBarHint extends AppCompatSeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBarHint(Context context) {
        this(context, null);
    }

    public SeekBarHint(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SeekBarHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF666666);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getThumb() == null || getMax() <= 0) {
            return;
        }
        float x = getPaddingLeft() + getThumb().getBounds().centerX() - getThumbOffset();
        float y = Math.max(mPaint.getTextSize(), getThumb().getBounds().top - 2);
        canvas.drawText(String.valueOf(getProgress()), x, y, mPaint);
    }
}
