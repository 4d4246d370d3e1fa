// Stand-in for LoadingView library (not served by any registry): a plain progress line with the percentage as text.
package com.ldoublem.loadingviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Horizontal track, filled up to value (0..100), with "value%" drawn above the fill end. */
public class LVLineWithText extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public LVLineWithText(Context context) {
        this(context, null);
    }

    public LVLineWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVLineWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewColor(int color) {
        linePaint.setColor(color);
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = value + "%";
        float half = textPaint.measureText("100%") / 2f;
        float left = getPaddingLeft() + half;
        float right = getWidth() - getPaddingRight() - half;
        if (right <= left) return;
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        float x = left + (right - left) * value / 100f;

        int color = linePaint.getColor();
        linePaint.setAlpha(Color.alpha(color) / 3);
        canvas.drawLine(left, y, right, y, linePaint);
        linePaint.setColor(color);
        canvas.drawLine(left, y, x, y, linePaint);
        canvas.drawText(text, x, y - linePaint.getStrokeWidth() * 2, textPaint);
    }
}
