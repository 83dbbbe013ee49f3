package com.calteto.symposium;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.calteto.symposium.adapters.EventDetailPageAdapter;
import com.calteto.symposium.interfaces.OnPageChangeListener;
import com.calteto.symposium.interfaces.OnPageChangeNotificator;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Shows an event in tabs: 5 tabs when it is one of the user's events (a MyEvent), otherwise 3.
 */
@EActivity
public class EventDetailActivity extends SherlockFragmentActivity implements
		OnSelectedEvent, OnPageChangeNotificator, ViewPager.OnPageChangeListener {

	private TabPageIndicator indicator;
	private ArrayList<OnPageChangeListener> pageChangedListeners = new ArrayList<OnPageChangeListener>();

	@Extra
	int notificationType;

	@Extra
	Event event;
	
	@Extra
	MyEvent myEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_detail);
		// MainActivity, which opens this screen for a pushed event, then applies eventsToDelete.
		setResult(RESULT_OK);
		afterViews();
	}

	void afterViews() {
		EventDetailPageAdapter pageAdapter = null;

		// A MyEvent extra takes precedence and replaces event, so getSelectedEvent returns the
		// MyEvent.
		if (this.myEvent != null) {
			this.event = myEvent;
			pageAdapter = new EventDetailPageAdapter(getSupportFragmentManager(),
					this, 5, this.event.getCode());
		} else if (this.event != null) {
			// A plain event is looked up by code; if the user holds it, it is upgraded to its
			// MyEvent and gets 5 tabs.
			this.myEvent = findMyEvent(this.event.getCode());
			int tabsCount = 3;
			if (this.myEvent != null) {
				this.event = myEvent;
				tabsCount = 5;
			}
			pageAdapter = new EventDetailPageAdapter(getSupportFragmentManager(),
					this, tabsCount, this.event.getCode());
		}

		// If neither extra was given, pageAdapter is still null here.
		ViewPager vp = (ViewPager) findViewById(R.id.pager);
		vp.setAdapter(pageAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vp);

		indicator.setOnPageChangeListener(this);

		// Tab 4 exists only with 5 tabs, hence the myEvent check.
		if (notificationType == 1
				&& myEvent != null) {
			indicator.setCurrentItem(EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (this.myEvent != null) {
			NotificationEventsFragment.launchNotificationService(getApplicationContext(),
					myEvent.getCode());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The observer is registered only for a MyEvent, matching the condition used to unregister
		// it in onStop.
		if (this.myEvent != null) {
			this.countNewNotificationsTask = new CountNewNotificationsTask();
			this.countNewNotificationsTask.execute(this.myEvent.getCode());
			
			registerContentObserver();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancelled so a count finishing after stop is not applied to the indicator.
		if (this.countNewNotificationsTask != null) {
			this.countNewNotificationsTask.cancel(true);
		}
		
		if (this.myEvent != null) {
			getContentResolver().unregisterContentObserver(
					this.notificationsContentObserver);
		}
	}

	@Override
	public void addPageChangedListener(OnPageChangeListener listener) {
		this.pageChangedListeners.add(listener);
	}

	@Override
	public void removePageChangedListener(OnPageChangeListener listener) {
		this.pageChangedListeners.remove(listener);
	}

	private void registerContentObserver() {
		// Register a content observer for notifications
		Uri notificationsUri = Provider.NOTIFICATIONS_CONTENT_URI;
		notificationsUri.buildUpon().appendPath(
				String.valueOf(this.myEvent.getId()));
		// notifyForDescendants is true, so changes to child URIs also trigger a recount.
		getContentResolver().registerContentObserver(notificationsUri, true,
				this.notificationsContentObserver);
	}

	/**
	 * Each change cancels any running count and starts a fresh one, so only the latest result
	 * reaches the badge.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (countNewNotificationsTask != null) {
				countNewNotificationsTask.cancel(true);
			}
			countNewNotificationsTask = new CountNewNotificationsTask();
			countNewNotificationsTask.execute(myEvent.getCode());
		}
	};

	private CountNewNotificationsTask countNewNotificationsTask;

	private ContentObserver notificationsContentObserver = new ContentObserver(
			mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class CountNewNotificationsTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// The event code passed to execute.
			int eventId = params[0];
			Cursor c = getContentResolver().query(
					Provider.NOTIFICATIONS_CONTENT_URI, new String[] { "_id" },
					"isnew = ? AND event_id = ?",
					new String[] { "1", String.valueOf(eventId) }, null);
			try {
				// The count is the rows with isnew = 1 for this event, or 0 when the cursor is
				// null or empty.
				if (c != null && c.moveToFirst()) {
					return c.getCount();
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (indicator != null) {
				// Tab 4 is the same tab opened for notificationType 1.
				indicator.setBadgeCount(EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX, result);
				indicator.notifyDataSetChanged();
			}
		}

	}
	
	public TabPageIndicator getIndicator(){
		return indicator;
	}

	@Override
	public Event getSelectedEvent() {
		return event;
	}

	@Override
	public void onPageSelected(int position) {
		// Listeners are called in registration order.
		if (this.pageChangedListeners != null) {
			for (OnPageChangeListener listener : this.pageChangedListeners) {
				listener.onPageChanged(position);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public MyEvent getSelectedMyEvent() {
		return this.myEvent;
	}

	public boolean isMyEvent() {
		return this.myEvent != null;
	}
	
	/**
	 * Returns the MyEvent built from the first row with this code, or null when there is none.
	 */
	private MyEvent findMyEvent(int eventCode) {
		MyEvent myEvent = null;
		String selection = "code = ?";
		final String[] selectionArgs = new String[] { String.valueOf(eventCode) };
		Cursor cursor = getContentResolver().query(
				Provider.MYEVENT_CONTENT_URI, MyEventTable.ALL_COLUMNS,
				selection, selectionArgs, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				myEvent = new MyEvent(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return myEvent;
	}

	@Override
	public void refreshMyEvent(int eventCode) {
	}
}
