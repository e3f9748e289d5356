package com.dratelio.caiyaowang.widget;

import android.content.Context;

/**
 * Line between the rows of a RecyclerView, in the theme's list divider; orientation 1 (vertical
 * list) draws it under each row, 0 (horizontal list) beside each item.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
