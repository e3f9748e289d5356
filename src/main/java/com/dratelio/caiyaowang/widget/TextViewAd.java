/*
 * Runs a one-line announcement ticker: setStrings shows the first title and, if there are more,
 * schedules scrollNext after SHOW_MS. scrollNext animates fraction from 0 to 1 over SCROLL_MS and
 * redraws on every frame, so onDraw slides the current title up and the next one in beneath it.
 * When the animation ends, the next title becomes the real text and the loop is posted again.
 * strings, currentPosition and fraction are shared by the Runnable, onDraw and the click listener,
 * and setStrings must be called before any of them runs.
 */
package com.dratelio.caiyaowang.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dratelio.caiyaowang.model.Announcement;

import java.util.List;

/**
 * Announcement bar: shows one announcement title at a time and every few seconds scrolls the next
 * one up into place. A click reports the position of the title shown.
 */
public class TextViewAd extends TextView {

    /**
     * Called with currentPosition at the moment of the click.
     */
    public interface onClickLitener {
        void onClick(int currentPosition);
    }

    /**
     * One cycle is SHOW_MS still plus SCROLL_MS moving, so with these values a new title arrives
     * every 3.5 s.
     */
    private static final int SHOW_MS = 3000;
    private static final int SCROLL_MS = 500;

    private List<Announcement> strings;
    /**
     * Index in strings of the title held in getText(); onDraw and the click listener both read it.
     */
    private int currentPosition;
    /** How far the next title has scrolled in, from 0 to 1. */
    private float fraction;
    /**
     * Kept so that setStrings can stop a scroll that is still running.
     */
    private ValueAnimator animator;

    /**
     * The Runnable posts itself again from onAnimationEnd, so one post keeps the loop going until
     * removeCallbacks or the listener removal in setStrings breaks it.
     */
    private final Runnable scrollNext = new Runnable() {
        @Override
        public void run() {
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(SCROLL_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reset before show() so that the next onDraw takes the plain super.onDraw
                    // path with the new text, rather than drawing it one full step too high.
                    fraction = 0;
                    // Wraps around: with 3 titles, position 2 goes on to 0.
                    show((currentPosition + 1) % strings.size());
                    postDelayed(scrollNext, SHOW_MS);
                }
            });
            animator.start();
        }
    };

    public TextViewAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrings(List<Announcement> strings) {
        this.strings = strings;
        // cancel() also fires onAnimationEnd, so the listeners are removed first. Otherwise a
        // cancelled scroll would show the next title and post a second loop.
        removeCallbacks(scrollNext);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        fraction = 0;
        show(0);
        // With zero or one title nothing is scheduled, so fraction stays 0 and onDraw never
        // indexes the list.
        if (strings.size() > 1) {
            postDelayed(scrollNext, SHOW_MS);
        }
    }

    public void setOnClickLitener(final onClickLitener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(currentPosition);
            }
        });
    }

    private void show(int position) {
        currentPosition = position;
        // An empty list gets empty text, and currentPosition stays 0 without any get() call.
        setText(strings.isEmpty() ? "" : strings.get(position).getTitle());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction == 0) {
            super.onDraw(canvas);
            return;
        }
        // While scrolling, the shown title moves up out of the view and the next follows below it.
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text and then lifts it by fraction of the height. Example: height 40, ascent
        // -12, descent 3 gives (40+12-3)/2 = 24.5; at fraction 0.5 the baseline is 4.5 and the
        // next title's baseline is 44.5.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2 - fraction * getHeight();
        String next = strings.get((currentPosition + 1) % strings.size()).getTitle();
        canvas.drawText(getText().toString(), getPaddingLeft(), baseline, paint);
        // The next title goes exactly one view height lower, so it lands where the current one
        // started when fraction reaches 1.
        canvas.drawText(next == null ? "" : next, getPaddingLeft(), baseline + getHeight(), paint);
    }
}
