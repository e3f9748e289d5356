package com.dratelio.caiyaowang.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratelio.caiyaowang.base.BaseFragment;

/**
 * Fragment (e.g. a tab of a ViewPager) that inflates its layout when its view is made but loads
 * only once it is visible to the user: lazyLoad() runs once per view, the first time both hold.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private View contentView;
    private boolean loaded;

    /** The layout this fragment shows. */
    protected abstract int setContentView();

    /** Finds the views in getContentView() and starts loading; called once the fragment is seen. */
    protected abstract void lazyLoad();

    protected View getContentView() {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(setContentView(), container, false);
        loaded = false;
        loadIfVisible();
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (contentView != null && !loaded && getUserVisibleHint()) {
            loaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }
}
