package com.dratelio.caiyaowang.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flow of tags made by a {@link TagAdapter}. Clicking a tag reports it to the listener and then,
 * unless the listener returns true, marks that tag (and only it) selected.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /** Return true to keep the selection as it is. */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /** Replaces the tags with the adapter's views, none selected. */
    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener == null || !onTagClickListener.onTagClick(v, position, TagFlowLayout.this)) {
                        for (int j = 0; j < getChildCount(); j++) {
                            getChildAt(j).setSelected(getChildAt(j) == v);
                        }
                    }
                }
            });
            addView(tag);
        }
    }
}
