package com.obvara.omt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.calteto.symposium.tools.Log;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.interfaces.OnPageChangeListener;
import com.calteto.symposium.interfaces.OnPageChangeNotificator;
import com.calteto.symposium.interfaces.OnSelectedEvent;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obvara.omt.adapters.EventDetailPageAdapter;
import com.obvara.omt.service.SymposiumService_;
import com.viewpagerindicator.TabPageIndicator;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import events.symposium.omt.R;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Shows one event's detail pages in a tabbed ViewPager. It relays page changes to the fragments
 * that register, and it supplies the selected event to them.
 */
@EActivity
public class MainActivity extends SherlockFragmentActivity implements OnSelectedEvent, OnPageChangeNotificator, ViewPager.OnPageChangeListener {

    /**
     * Request code used when this activity relaunches itself for an event downloaded from a push.
     * Only results carrying this code trigger the pending deletions in onActivityResult.
     */
    private static final int EVENT_DETAIL_REQUEST = 111;
    @Pref
    protected UserPrefs_ mPrefs;
    @Extra
    MyEvent myEvent;
    @Extra
    Event event;
    @Extra
    int notificationType;
    private ArrayList<OnPageChangeListener> pageChangedListeners = new ArrayList<OnPageChangeListener>();
    /**
     * Starts true so the first onStart runs the language, push and notification queries. It
     * becomes false once one of the user's own events is shown, and onUserLeaveHint sets it back
     * to true.
     */
    private boolean inBackground = true;
    /**
     * Set only when broadcastReceiver is also registered with the system for connectivity changes.
     * onStop then unregisters that registration only if it was made.
     */
    private boolean isConnectionReceiverRegistered = false;
    private TabPageIndicator indicator;
    private IntentFilter filter;
    /**
     * One receiver handles the local language-validation and event-download broadcasts as well as
     * the system connectivity broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_language_validation")) {
                int statusValue = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
                Status status = Status.fromInt(statusValue);

                // After a connection error, validation is retried once connectivity returns, by
                // also listening for connectivity changes.
                if (status == Status.ERROR_CONNECTION && !isConnectionReceiverRegistered) {
                    MainActivity.this.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    isConnectionReceiverRegistered = true;
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // networkInfo is null when no network is active.
                if (networkInfo != null && networkInfo.isConnected() && Utils.doLanguageValidation(mPrefs)) {
                    launchLanguageValidationQuery();
                }

            } else if (action.equals("broadcast_download_event")) {
                int statusValue = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
                Status status = Status.fromInt(statusValue);

                if (status == Status.SUCCESS) {
                    Event event = intent.getParcelableExtra("broadcast_event");
                    MyEvent myEvent = intent.getParcelableExtra("broadcast_my_event");
                    int notificationType = intent.getIntExtra("broadcast_notification_type", 0);
                    // Opens another instance of this activity for the downloaded event. Its result
                    // comes back to onActivityResult with EVENT_DETAIL_REQUEST.
                    MainActivity_.intent(MainActivity.this).event(event).myEvent(myEvent).notificationType(notificationType).startForResult(EVENT_DETAIL_REQUEST);
                }
            }
        }
    };
    private CountNewNotificationsTask countNewNotificationsTask;
    /**
     * Recounts new notifications on every message. A running count is cancelled first so only the
     * latest result sets the badge. This needs myEvent to be non-null, which holds because the
     * observer is registered only in that case.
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
    /**
     * Each provider change posts message 0 to mHandler, which reruns the count.
     */
    private ContentObserver notificationsContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // filter is shared with launchLanguageValidationQuery. Adding to an existing filter keeps
        // every action on the same receiver.
        if (filter == null) {
            filter = new IntentFilter("broadcast_download_event");
        } else {
            filter.addAction("broadcast_download_event");
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
        setContentView(R.layout.activity_event_detail);
        // An instance opened for a pushed event reports OK, so its opener applies eventsToDelete.
        setResult(RESULT_OK);
        afterViews();
    }

    void afterViews() {
        //We decide if the current event is or not a MyEvent

        EventDetailPageAdapter adapter = null;
        // A myEvent extra wins. Otherwise the plain event is looked up among the user's events and
        // replaced by that record when found. With neither extra, adapter stays null.
        if (myEvent != null) {
            event = myEvent;
            adapter = new EventDetailPageAdapter(getSupportFragmentManager(), this, 4, event.getCode());
        } else if (event != null) {
            //We have to check if this event is myevents
            myEvent = findMyEvent(event.getCode());
            if (myEvent != null) {
                event = myEvent;
            }
            adapter = new EventDetailPageAdapter(getSupportFragmentManager(), this, 4, event.getCode());
        }


        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(this);

        // A type 1 notification for one of the user's events opens page 3 directly, the tab whose
        // badge CountNewNotificationsTask sets.
        if (notificationType == 1 && myEvent != null) {
            indicator.setCurrentItem(EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop removed the local registration, so it is made again here, once.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
        // These queries run only on the first start or after the user left the activity.
        if (inBackground) {
            if (Utils.doLanguageValidation(mPrefs)) {
                Log.d("LANGUAGE VALIDATION");
                launchLanguageValidationQuery();
            } else {
                Log.d("PUSH");
                SymposiumService.launchRegisterPushQuery(getApplicationContext(),false);
            }

            // Event id 0 requests notifications for all events.
            com.calteto.symposium.NotificationEventsFragment.launchNotificationService(getApplicationContext(), 0);
        }

        // The new-notification count and the observer apply only to the user's own events.
        if (myEvent != null) {
            countNewNotificationsTask = new CountNewNotificationsTask();
            countNewNotificationsTask.execute(myEvent.getCode());
            registerContentObserver();
            inBackground = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        if (isConnectionReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            isConnectionReceiverRegistered = false;
        }
        if (countNewNotificationsTask != null) {
            // Cancelling keeps a late count from updating the badge while stopped.
            countNewNotificationsTask.cancel(true);
        }
        // Matches the condition under which onStart registered the observer.
        if (myEvent != null) {
            getContentResolver().unregisterContentObserver(notificationsContentObserver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Events queued in preferences for deletion are removed once the child detail activity
        // returns OK. The queue is then cleared so they are deleted only once.
        if (requestCode == EVENT_DETAIL_REQUEST && resultCode == RESULT_OK) {
           if (mPrefs.eventsToDelete().exists()){
                com.calteto.symposium.database.DatabaseHelper.getInstance().deleteEventsFromPush(getApplicationContext(), getContentResolver(), mPrefs.eventsToDelete().get());
                mPrefs.eventsToDelete().remove();
            }
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Marks the activity as backgrounded so the next onStart reruns the queries.
        inBackground = true;

    }

    /**
     * Starts the service with type 3. Its result comes back as the local
     * "broadcast_language_validation" broadcast, which broadcastReceiver handles.
     */
    private void launchLanguageValidationQuery() {
        Intent serviceIntent = SymposiumService_.intent(getApplicationContext()).get();
        serviceIntent.putExtra("type", SymposiumService.QUERY_LANGUAGE_VALIDATION);
        serviceIntent.putExtra("action", "broadcast_language_validation");
        getApplicationContext().startService(serviceIntent);

        if (filter == null) {
            filter = new IntentFilter("broadcast_language_validation");
        } else {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
            filter.addAction("broadcast_language_validation");
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void addPageChangedListener(OnPageChangeListener listener) {
        pageChangedListeners.add(listener);
    }

    @Override
    public void removePageChangedListener(OnPageChangeListener listener) {
        pageChangedListeners.remove(listener);
    }

    private void registerContentObserver() {
        Uri notificationsUri = Provider.NOTIFICATIONS_CONTENT_URI;
        notificationsUri.buildUpon().appendPath(String.valueOf(myEvent.getId()));
        // With notifyForDescendants true, a change to any URI under the notifications URI triggers
        // a recount.
        getContentResolver().registerContentObserver(notificationsUri, true, notificationsContentObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public TabPageIndicator getIndicator() {
        return indicator;
    }


    @Override
    public Event getSelectedEvent() {
        return event;
    }

    @Override
    public MyEvent getSelectedMyEvent() {
        return myEvent;
    }

    @Override
    public boolean isMyEvent() {
        return myEvent != null;
    }


    /**
     * Returns the user's event whose code matches, or null when none does. If several rows match,
     * only the first is used.
     */
    private MyEvent findMyEvent(int eventCode) {
        MyEvent result = null;
        String selection = "code = ?";
        String[] selectionArgs = new String[]{String.valueOf(eventCode)};
        Cursor cursor = getContentResolver().query(Provider.MYEVENT_CONTENT_URI, MyEventTable.ALL_COLUMNS, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new MyEvent(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Forwards the selected page index to every registered fragment.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageChangedListeners != null) {
            for (OnPageChangeListener listener : pageChangedListeners) {
                listener.onPageChanged(position);
            }
        }
    }

    @Override
    public void refreshMyEvent(int eventCode) {
        // Becomes null when the event is no longer among the user's events. The observer, which
        // needs myEvent, stays registered only while myEvent is set.
        if (myEvent != null) {
            getContentResolver().unregisterContentObserver(notificationsContentObserver);
        }
        myEvent = findMyEvent(eventCode);
        if (myEvent != null) {
            registerContentObserver();
        }
    }

    /**
     * Counts notifications flagged new for an event off the main thread, then shows the count as
     * the badge on tab 3.
     */
    class CountNewNotificationsTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Callers pass the event code, which is matched against event_id.
            int eventId = params[0];
            Integer result;
            StringBuilder selectionQueryBuilder = new StringBuilder();
            selectionQueryBuilder.append("isnew = ?");
            selectionQueryBuilder.append(" AND ");
            selectionQueryBuilder.append("event_id = ?");

            String[] selectionArgs = new String[]{"1", String.valueOf(eventId)};
            Cursor cursor = getContentResolver().query(Provider.NOTIFICATIONS_CONTENT_URI, new String[]{"_id"}, selectionQueryBuilder.toString(), selectionArgs, null);
            try {
                // moveToFirst is false for an empty cursor, so no rows gives 0.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getCount();
                } else {
                    result = 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // indicator is null until afterViews has run.
            if (indicator != null) {
                indicator.setBadgeCount(EventDetailPageAdapter.ADAPTER_NOTIFICATIONS_INDEX, result);
                indicator.notifyDataSetChanged();
            }
        }
    }
}
