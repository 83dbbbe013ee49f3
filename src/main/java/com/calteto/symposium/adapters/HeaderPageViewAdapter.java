/*
 * Feeds the main header pager with three pages: upcoming events, the user's events and
 * notifications, placed at the index constants that callers share. The page count lives in mCount
 * and can be changed later through setCount, which tells the pager to refresh. No page has an
 * icon, because getIconResId returns 0 for every position.
 */
package com.calteto.symposium.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calteto.symposium.MyEventsFragment_;
import com.calteto.symposium.NextEventsFragment;
import com.calteto.symposium.NotificationEventsFragment_;
import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class HeaderPageViewAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	public static final int NEXT_EVENTS_INDEX = 0;
	public static final int MY_EVENTS_INDEX = 1;
	public static final int NOTIFICATIONS_INDEX = 2;
	
	private int mCount;

	public HeaderPageViewAdapter(FragmentManager fm, int count) {
		super(fm);
		mCount = count;
	}

	@Override
    public SherlockFragment getItem(int position) {
		
		SherlockFragment fragment;
		switch (position) {
        
        case NEXT_EVENTS_INDEX:
	        fragment = new NextEventsFragment(); // Our first page fragment
	        break;
	        
        case MY_EVENTS_INDEX:
	        fragment = new MyEventsFragment_();
	        break;
	        
        case NOTIFICATIONS_INDEX:
	        // The notifications fragment is built with event id 0 instead of a specific event's
	        // id.
	        fragment = NotificationEventsFragment_.builder()
					.eventId(0).build();
	        break;
        
        default:
        	// Any position that is not one of the three constants also gets a next-events page.
        	fragment = new NextEventsFragment();
        	break;

		}
	    return fragment;
    }

	@Override
    public int getCount() {
	    return mCount;
    }

	public void setCount(int count) {

		// Counts outside 1 to 10 are ignored and trigger no refresh; for example, setCount(0)
		// keeps the old count.
		if (count > 0 && count <= 10) {
			
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
    public int getIconResId(int position) {
		return 0;
    }

}
