/*
 * Feeds announcement titles to a ViewPager that scrolls without end. setAdapterData pads short
 * lists so that at least four pages exist. getCount reports Integer.MAX_VALUE, and instantiateItem
 * maps each position back onto the list with a modulo, inflating one title view per page.
 */
package com.dratelio.caiyaowang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratelio.caiyaowang.R;
import com.dratelio.caiyaowang.model.Announcement;

import java.util.List;

public class AnnouncementViewPagerAdapter extends PagerAdapter {
	private List<Announcement> pagesArrayList;
	private Context mContext;
	public AnnouncementViewPagerAdapter(Context context) {
		mContext = context;
	}
	/**
	 * Pads the caller's own list in place. A single entry [A] becomes [A,A,A,A], and [A,B] becomes
	 * [A,B,A,B]. Lists of three or more entries are left as they are.
	 */
	public void setAdapterData(List<Announcement> pagesArrayList) {
		this.pagesArrayList = pagesArrayList;
		// nothing to repeat when the list is empty
		if (this.pagesArrayList.isEmpty()) {
			return;
		}
		if (this.pagesArrayList.size()<2){
			pagesArrayList.add(pagesArrayList.get(0));
			pagesArrayList.add(pagesArrayList.get(0));
			pagesArrayList.add(pagesArrayList.get(0));
		}else if (this.pagesArrayList.size()<3){
			pagesArrayList.add(pagesArrayList.get(0));
			pagesArrayList.add(pagesArrayList.get(1));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An empty list yields null instead of a page.
		if (pagesArrayList.size() > 0) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.announcement_viewpager_item, container, false);
			TextView tv_announcement = (TextView) v
					.findViewById(R.id.tv_announcement);
			// The modulo wraps large positions back into range, e.g. position 9 with four entries
			// shows entry 1.
			tv_announcement.setText(pagesArrayList.get(position % pagesArrayList.size()).getTitle());
			container.addView(v);
			return v;
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Works because instantiateItem returns the page view itself.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The huge count lets the pager keep moving in one direction; the real size is used only
		// in the modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object instantiateItem returns is the view, so an identity check is enough.
		return view == object;
	}

}
