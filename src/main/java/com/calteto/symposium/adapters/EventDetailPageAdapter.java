/*
 * Supplies the fragments and tab titles for one event's detail pager. Positions 0 to 3 create the
 * summary, program, speakers and attendees fragments, and position 4 builds a notifications
 * fragment tied to the event id given at construction. getItem and getPageTitle follow the same
 * position-to-tab mapping, so the two must change together. getCount returns whatever count the
 * caller passed, so the caller decides how many of these tabs appear.
 */
package com.calteto.symposium.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calteto.symposium.AttendeesEventFragment_;
import com.calteto.symposium.NotificationEventsFragment_;
import com.calteto.symposium.ProgramEventFragment_;
import com.calteto.symposium.R;
import com.calteto.symposium.SpeakersEventFragment_;
import com.calteto.symposium.SummaryEventFragment_;

public class EventDetailPageAdapter extends FragmentPagerAdapter {

	/**
	 * The notifications tab's position, used by getItem and getPageTitle.
	 */
	public static final int ADAPTER_NOTIFICATIONS_INDEX = 4;
	
	private int count;
	private int eventId;
	private Context mContext;
	
	public EventDetailPageAdapter(FragmentManager fm, Context context, int count, int eventId) {
		super(fm);
		
		this.mContext = context;
		this.count = count;
		this.eventId = eventId;
	}

	@Override
    public Fragment getItem(int position) {
		
		// A position outside 0 to 4 matches no case and leaves this null.
		Fragment fragment = null;
		switch (position) {
        
        case 0:
	        fragment = new SummaryEventFragment_();
	        break;
	        
        case 1:
        	fragment = new ProgramEventFragment_();
	        break;
	        
        case 2:
        	fragment = new SpeakersEventFragment_();
	        break;
	        
        case 3:
        	fragment = new AttendeesEventFragment_();
	        break;
	        
        case ADAPTER_NOTIFICATIONS_INDEX:
        	// Only the notifications tab receives the event id; the other four fragments are
        	// created with no arguments.
        	fragment = NotificationEventsFragment_.builder()
					.eventId(eventId).build();
	        break;
		}
		
	    return fragment;
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
		
		// Each case picks the string resource for the tab title at the same position that getItem
		// uses.
		int resid = 0;
		switch (position) {
        
        case 0:
        	resid = R.string.event_detail_summary;
	        break;
	        
        case 1:
        	resid = R.string.event_detail_program;
	        break;
	        
        case 2:
        	resid = R.string.event_detail_speakers;
	        break;
	        
        case 3:
        	resid = R.string.event_detail_attendee;
	        break;
	        
        case ADAPTER_NOTIFICATIONS_INDEX:
        	resid = R.string.event_detail_notifications;
	        break;
		}
		
	    return mContext.getString(resid);
    }
	
	@Override
    public int getCount() {
	    // The constructor's count is returned unchanged; getItem and getPageTitle map only
	    // positions 0 to 4.
	    return count;
    }

}
