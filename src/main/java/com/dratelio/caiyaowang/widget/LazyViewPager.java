package com.dratelio.caiyaowang.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * ViewPager that asks its adapter for a page only when that page becomes the current one. The
 * pages beside it stay empty frames until shown, so whatever an adapter updates while building a
 * page (a "2/5" counter, the page's check mark) belongs to the page on screen.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LazyAdapter(adapter));
    }

    /** Hands out empty frames and fills a frame from the real adapter once it is the primary page. */
    private static class LazyAdapter extends PagerAdapter {
        private final PagerAdapter real;
        /** The real adapter's page object per position that has been built. */
        private final SparseArray<Object> built = new SparseArray<Object>();

        LazyAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return real.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frame = new FrameLayout(container.getContext());
            container.addView(frame);
            return frame;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // object is null while the adapter is empty.
            if (object != null && built.indexOfKey(position) < 0) {
                built.put(position, real.instantiateItem((ViewGroup) object, position));
            }
            if (object != null) {
                real.setPrimaryItem((ViewGroup) object, position, built.get(position));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int index = built.indexOfKey(position);
            if (index >= 0) {
                real.destroyItem((ViewGroup) object, position, built.valueAt(index));
                built.removeAt(index);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
