/*
 * A horizontal progress bar that draws a rounded background track and a fill whose width is the
 * current percent, from 0 to 1, of the width inside the padding. Colors, starting percent and flat
 * mode come from XML attributes in init, and each setter redraws only when its value actually
 * changes. setSmoothPercent hands the target to a lazily created SmoothHandler, and setPercent
 * keeps that handler in step with direct changes. onDraw chooses between several fill shapes so
 * the rounded ends stay correct at every width, and in flat mode the right edge of a partial fill
 * is cut straight.
 */
package com.dratelio.caiyaowang.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;
import cn.dreamtobe.percentsmoothhandler.SmoothHandler;

import com.liulishuo.magicprogresswidget.R;

import java.lang.ref.WeakReference;

public class MagicProgressBar extends View implements ISmoothTarget {

    /**
     * Fraction drawn by onDraw; setPercent clamps it to the range 0 to 1.
     */
    private float percent;
    private int fillColor;
    private int backgroundColor;
    private final RectF rectF = new RectF();
    private Paint fillPaint,backgroundPaint;
    private boolean isFlat;
    /**
     * Created on the first smooth call only, so a bar that is never animated has no handler.
     */
    private SmoothHandler smoothHandler;

    public MagicProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor calls this, so both paints exist whichever constructor the layout inflater
     * or code uses.
     */
    private void init(Context context, AttributeSet attrs) {
        // Without attributes the colors stay 0, which is Color.TRANSPARENT, so onDraw skips both
        // the background and the fill until a color setter is called.
        if (context == null || attrs == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            return;
        }

        TypedArray typedArray = null;
        try {
            // The values are read by position in the styleable array, so the indexes must match
            // the attribute order declared for MagicProgressBar.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
            percent = typedArray.getFloat(3, 0);
            fillColor = typedArray.getColor(1, Color.TRANSPARENT);
            backgroundColor = typedArray.getColor(0, Color.TRANSPARENT);
            isFlat = typedArray.getBoolean(2, false);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
    }

    public void setFillColor(int fillColor) {
        if (this.fillColor != fillColor) {
            this.fillColor = fillColor;
            this.fillPaint.setColor(fillColor);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            this.backgroundPaint.setColor(backgroundColor);
            invalidate();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        // Clamps input, so 1.3 becomes 1 and -0.2 becomes 0.
        float fitPercent = Math.max(0, Math.min(1, percent));
        // Tells an existing handler about the direct value; a plain setPercent never creates one.
        if (smoothHandler != null) {
            smoothHandler.commitPercent(fitPercent);
        }
        if (this.percent != fitPercent) {
            this.percent = fitPercent;
            invalidate();
        }
    }

    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().loopSmooth(percent);
    }

    @Override
    public void setSmoothPercent(float percent, long delayMills) {
        getSmoothHandler().loopSmooth(percent, delayMills);
    }

    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            // The handler holds the view only through a weak reference, so it does not keep a
            // detached view reachable.
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }

    /**
     * Flat mode, will make the out edge flat
     *
     * @param isFlat is Flat Edge
     */
    public void setFlat(boolean isFlat) {
        if (this.isFlat != isFlat) {
            this.isFlat = isFlat;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Local copy, so the whole frame uses one value even if percent changes during the draw.
        float percent = this.percent;
        canvas.save();
        int hDemo = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        float wDemo = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float wCurrent = wDemo * percent;
        // Half the height gives fully round ends: with height 20 the corner radius is 10.
        float corner = hDemo / 2.0f;
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = wDemo;
        rectF.bottom = hDemo;
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(rectF, corner, corner, backgroundPaint);
        }
        // The outer save is undone here on every return path, including the early ones below.
        try {
            // The negated comparison also stops on NaN, since NaN > 0 is false.
            if (fillColor == Color.TRANSPARENT || !(wCurrent > 0)) {
                return;
            }
            // A full bar is the same rounded shape as the track.
            if (wCurrent == wDemo) {
                rectF.right = wCurrent;
                canvas.drawRoundRect(rectF, corner, corner, fillPaint);
                return;
            }

            if (!isFlat) {
                float doubleCorner = 2 * corner;
                // A fill narrower than two radii would warp the rounded rect, so a full pill of
                // width 2r is drawn and clipped instead. With r 10 and a fill of 10, only the left
                // half shows.
                if (wCurrent <= doubleCorner) {
                    rectF.right = wCurrent;
                    canvas.clipRect(rectF);
                    rectF.right = doubleCorner;
                    canvas.drawRoundRect(rectF, corner, corner, fillPaint);
                    return;
                }
                rectF.right = wCurrent;
                canvas.drawRoundRect(rectF, corner, corner, fillPaint);
                return;
            }

            // Flat mode draws up to three parts: a left cap, a straight middle and a right cap.
            // This save keeps the left cap's clip from reaching the other parts.
            canvas.save();
            rectF.right = wCurrent > corner ? corner : wCurrent;
            canvas.clipRect(rectF);
            rectF.right = 2 * corner;
            canvas.drawRoundRect(rectF, corner, corner, fillPaint);
            canvas.restore();
            if (wCurrent <= corner) {
                return;
            }

            // The middle stops where the right cap begins. With width 200 and r 10, right is 190,
            // so a fill of 100 draws the middle from 10 to 100 and returns.
            float right = wDemo - corner;
            float middleRight = wCurrent > right ? right : wCurrent;
            rectF.left = corner;
            rectF.right = middleRight;
            canvas.drawRect(rectF, fillPaint);
            if (wCurrent <= right) {
                return;
            }
            // Past 190, for example at 194, the rect spans 180 to 200 with x clipped at 194. The
            // half-disc drawn from -90 over 180 degrees covers its right half, so only the cap
            // from 190 to 194 shows.
            rectF.left = right - corner;
            rectF.right = wCurrent;
            canvas.clipRect(rectF);
            rectF.right = wDemo;
            canvas.drawArc(rectF, -90, 180, true, fillPaint);

        } finally {
            canvas.restore();
        }
    }
}
