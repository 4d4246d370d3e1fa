// Stand-in for LoadingView library (not served by any registry): a plain bobbing ghost loading view.
package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A simple ghost (round head, wavy hem, two eyes) that floats up and down while animating. */
public class LVGhost extends View {

    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float offset;

    public LVGhost(Context context) {
        this(context, null);
    }

    public LVGhost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVGhost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bodyPaint.setColor(Color.WHITE);
        eyePaint.setColor(Color.BLACK);
    }

    public void setViewColor(int color) {
        bodyPaint.setColor(color);
        postInvalidate();
    }

    /**
     * In this stub the colour goes to the two eyes. The library's LVGhost uses it for the ghost's
     * hands, which this stub does not draw.
     */
    public void setHandColor(int color) {
        eyePaint.setColor(color);
        postInvalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        offset = 0f;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) * 0.8f;
        if (size <= 0) return;
        float r = size / 2.5f;
        float cx = getPaddingLeft() + w / 2f;
        float top = getPaddingTop() + (h - size) / 2f + size * 0.1f * (offset - 0.5f);
        float headY = top + r;
        float bottom = top + size * 0.9f;

        path.reset();
        path.moveTo(cx - r, headY);
        path.arcTo(cx - r, top, cx + r, top + 2 * r, 180f, 180f, false);
        path.lineTo(cx + r, bottom);
        float step = 2 * r / 3f;
        for (int i = 0; i < 3; i++) {
            float x1 = cx + r - i * step;
            path.quadTo(x1 - step / 2f, bottom - r / 3f, x1 - step, bottom);
        }
        path.close();
        canvas.drawPath(path, bodyPaint);

        float eyeR = r / 6f;
        canvas.drawCircle(cx - r / 2.5f, headY, eyeR, eyePaint);
        canvas.drawCircle(cx + r / 2.5f, headY, eyeR, eyePaint);
    }
}
