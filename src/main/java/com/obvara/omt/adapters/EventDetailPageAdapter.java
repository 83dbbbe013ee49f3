/*
 * Supplies the four pages of an event detail screen to a view pager. getItem builds a new fragment
 * for positions 0 to 3, and getPageTitle resolves the matching string resource through the stored
 * Context, so both switches must keep the same position order. Only the notifications page
 * receives the event id, through its generated builder.
 */
package com.obvara.omt.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvara.omt.NotificationEventsFragment_;
import com.obvara.omt.ProgramEventFragment_;
import com.obvara.omt.SpeakersEventFragment_;
import com.obvara.omt.SummaryEventFragment_;

import events.symposium.omt.R;

public class EventDetailPageAdapter extends FragmentPagerAdapter {

    /**
     * Public, so code outside the adapter can name the notifications tab position; both switches
     * below use it as their last case.
     */
    public static final int ADAPTER_NOTIFICATIONS_INDEX = 3;
    private int eventId;
    private Context mContext;
    /**
     * Page count reported to the pager, taken as given rather than derived from the cases; the
     * pager asks for positions 0 to count - 1.
     */
    private int count;

    public EventDetailPageAdapter(final FragmentManager fm, final Context context,final int count,final int eventId) {
        super(fm);
        mContext = context;
        this.count = count;
        this.eventId = eventId;
    }

    @Override
    public Fragment getItem(final int position) {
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

            case ADAPTER_NOTIFICATIONS_INDEX:
                // The builder puts eventId into the fragment's arguments; the other pages are
                // created without any event data.
                fragment = NotificationEventsFragment_.builder().eventId(eventId).build();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        int titleRes = 0;

        switch (position) {
            case 0:
                titleRes = R.string.event_detail_summary;
                break;

            case 1:
                titleRes = R.string.event_detail_program;
                break;

            case 2:
                titleRes = R.string.event_detail_speakers;
                break;

            case ADAPTER_NOTIFICATIONS_INDEX:
                titleRes = R.string.event_detail_notifications;
                break;
        }

        // Titles come from string resources through the Context given at construction, so they
        // follow the device locale.
        return mContext.getString(titleRes);
    }

    @Override
    public int getCount() {
        return count;
    }
}
