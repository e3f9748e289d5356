/*
 * Gives each group of equal index tags a header. getItemOffsets leaves titleHeight pixels free
 * above the first item of the group, and onDraw paints a grey bar with the tag text into that
 * space. Both use startsGroup on the item's layout position, so mDatas must hold the same items,
 * in the same order, as the adapter.
 */
package com.dratelio.caiyaowang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.dratelio.caiyaowang.model.BaseIndexTagBean;

import java.util.List;

/**
 * Draws a title bar with the index tag above the first item of each group of equal tags in a
 * RecyclerView showing the given (tag-sorted) list.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read by layout position only, so any change to the adapter's items must also be made here
     * before the next layout.
     */
    private final List<? extends BaseIndexTagBean> mDatas;
    private final int titleHeight;
    private final int textPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitleItemDecoration(Context context, List<? extends BaseIndexTagBean> datas) {
        mDatas = datas;
        // 30 dp converted to pixels; at density 2 that is 60 px, which gives a textPadding of 20.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        textPadding = titleHeight / 3;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Tags are compared with TextUtils.equals, so two null tags count as the same group. For the
     * tags A, A, B, groups start at positions 0 and 2.
     */
    private boolean startsGroup(int position) {
        return position == 0 || !TextUtils.equals(mDatas.get(position).getBaseIndexTag(),
                mDatas.get(position - 1).getBaseIndexTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed can report a negative position; it gets no offset and startsGroup
        // is not called for it.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        outRect.set(0, position >= 0 && startsGroup(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            // Only the visible children are drawn, so a group whose first item is off-screen shows
            // no bar.
            if (position < 0 || !startsGroup(position)) {
                continue;
            }
            // The bar ends where the child's margin begins, filling the offset that getItemOffsets
            // added above it.
            int bottom = child.getTop() - params.topMargin;
            paint.setColor(0xFFEEEEEE);
            c.drawRect(left, bottom - titleHeight, right, bottom, paint);
            paint.setColor(Color.DKGRAY);
            // The same centring as for the bar height: ascent is negative, so (titleHeight +
            // ascent + descent) / 2 moves the baseline up from the bar's bottom by half the text's
            // extent.
            c.drawText(mDatas.get(position).getBaseIndexTag(), left + textPadding,
                    bottom - (titleHeight + fm.ascent + fm.descent) / 2, paint);
        }
    }
}
