/*
 * Hosts a three-page pager (next events, my events, notifications) under a header tab row and a
 * custom page indicator. Tapping a header label or swiping moves the pager, and onPageSelected
 * marks the matching label and passes the position to registered listeners. When a push message
 * starts the activity, it asks the service to download that event and shows a progress dialog. A
 * successful download broadcast then opens the event detail screen for a result, which may delete
 * events listed in preferences. Each start counts new notifications in a background task and
 * watches the notifications URI so the badge follows changes. After returning from background it
 * also runs language validation or push registration and the notification service, and one
 * broadcast receiver handles local service replies and, after a connection error, system
 * connectivity changes.
 */
package com.calteto.symposium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calteto.symposium.tools.Log;
import com.calteto.symposium.adapters.HeaderPageViewAdapter;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.interfaces.OnPageChangeListener;
import com.calteto.symposium.interfaces.OnPageChangeNotificator;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.service.SymposiumService_;
import com.calteto.symposium.util.Utils;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.CustomPageIndicator;

import de.elnelor.contentprovider.Provider;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * {@link MainActivity} shows the header tab view and a pager with three pages:
 * next events, my events and notifications.
 */
@EActivity
public class MainActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener ,OnPageChangeNotificator {

    /**
     * Set only while a push-requested event downloads. onStop checks isShowing so the local
     * receiver stays registered until the download reply arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * One local filter shared by onCreate and launchLanguageValidationQuery. Whichever runs first
     * creates it and the other adds its action, so a single registration covers both reply
     * actions.
     */
    private IntentFilter filter;
    private boolean inBackground  = true;  //set when the activity goes to background; onStart() then relaunches the startup queries.
    /**
     * Tracks the system (non-local) connectivity registration, so it is made at most once and
     * unregistered only when it exists.
     */
    private boolean isConnectionReceiverRegistered = false;
    /**
     * Listeners told about page changes in onPageSelected, in the order they were added. add
     * appends duplicates, and remove drops only the first match.
     */
    private ArrayList<OnPageChangeListener> pageChangedListeners = new ArrayList<OnPageChangeListener>();

    /**
     * Request code for the event detail screen; onActivityResult only reacts to this value.
     */
    private static final int EVENT_DETAIL_REQUEST = 111;

    @Pref
    protected UserPrefs_ mPrefs;

    private HeaderPageViewAdapter mAdapter;

    ViewPager mPager;

    CustomPageIndicator mIndicator;

    View headerTab;

    TextView nextEventsLabel;

    TextView myEventsLabel;

    TextView notificationBadge;

    TextView notificationsLabel;

    View notificationTab;

    private CountNewNotificationsTask countNewNotificationsTask;

    /**
     * Maps the tapped view's id to a page index and moves the pager with smooth scrolling only
     * when it is on another page. The label highlight is then updated by onPageSelected, not here.
     */
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id ==  R.id.next_events_label){
                if(mPager.getCurrentItem() != HeaderPageViewAdapter.NEXT_EVENTS_INDEX){
                    mPager.setCurrentItem(HeaderPageViewAdapter.NEXT_EVENTS_INDEX, true);
                }
            }else if(id == R.id.my_events_label){
                if(mPager.getCurrentItem()!= HeaderPageViewAdapter.MY_EVENTS_INDEX) {
                    mPager.setCurrentItem(HeaderPageViewAdapter.MY_EVENTS_INDEX, true);
                }
            }else if(id == R.id.notification_tab){
                if(mPager.getCurrentItem()!= HeaderPageViewAdapter.NOTIFICATIONS_INDEX){
                    mPager.setCurrentItem(HeaderPageViewAdapter.NOTIFICATIONS_INDEX, true);
                }
            }
        }
    };

    /**
     * Built with the constructing thread's looper, so handleMessage runs on the UI thread. Each
     * message cancels any running count and starts a new one, so a cancelled task never reaches
     * onPostExecute and only the latest count sets the badge.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(countNewNotificationsTask != null){
                countNewNotificationsTask.cancel(true);
            }
            countNewNotificationsTask = new CountNewNotificationsTask();
            countNewNotificationsTask.execute();
        }
    };

    /**
     * onChange is delivered through mHandler. It posts an empty message instead of counting
     * directly, so the cancel-and-restart logic in handleMessage applies to every change.
     */
    private ContentObserver notificationsContentObserver =  new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.initialize(false);
        // A non-null push_message extra starts the download flow before the layout is set up.
        String pushData = getIntent().getStringExtra("push_message");
        if(pushData != null){
            SymposiumService.launchDownloadEvent(this, 0, pushData);
            // On a new instance filter is still null here, so a filter holding only the download
            // action is created.
            if(filter == null) {
                filter = new IntentFilter("broadcast_download_event");
            }else{
                filter.addAction("broadcast_download_event");
            }
            // The dialog is shown before the receiver is registered and is dismissed by the
            // receiver on any download reply, successful or not.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.main_downloading_event));
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
        }
        // notificationsLabel gets no click listener; taps on the notifications header reach the
        // notification_tab container instead.
        setContentView(R.layout.activity_main);
        mPager      = (ViewPager) findViewById(R.id.pager);
        headerTab = findViewById(R.id.header_tab);
        nextEventsLabel = (TextView) findViewById(R.id.next_events_label);
        nextEventsLabel.setOnClickListener(clickListener);

        myEventsLabel = (TextView) findViewById(R.id.my_events_label);
        myEventsLabel.setOnClickListener(clickListener);

        notificationsLabel = (TextView) findViewById(R.id.notifications_label);

        notificationBadge = (TextView) findViewById(R.id.notification_badge);

        notificationTab = findViewById(R.id.notification_tab);
        notificationTab.setOnClickListener(clickListener);

        mIndicator  = (CustomPageIndicator) findViewById(R.id.indicator);

        // Must run after every lookup above, since it uses mPager, mIndicator and nextEventsLabel.
        afterViews();
    }

    void afterViews(){
        // Three pages, addressed by the HeaderPageViewAdapter index constants used in the click
        // listener and onPageSelected.
        mAdapter = new HeaderPageViewAdapter(getSupportFragmentManager(),3);
        mPager.setAdapter(mAdapter);
        // The pointer bitmap also sizes the indicator: the radius is half its width, so a
        // 24-pixel-wide bitmap gives a radius of 12.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_menu_pointer);

        mIndicator.setIndicatorBitmap(bitmap);
        mIndicator.setViewPager(mPager);
        mIndicator.setRadius(bitmap.getWidth() / 2f);
        mIndicator.setCentered(true);
        // Page changes reach this activity's onPageSelected through the indicator rather than from
        // the pager directly.
        mIndicator.setOnPageChangeListener(this);
        // Highlights the next-events label before any page change has been reported.
        nextEventsLabel.setSelected(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // inBackground starts true, so the first start runs these queries, and onUserLeaveHint
        // sets it again. The two branches are exclusive: either language validation or push
        // registration runs.
        if(inBackground) {  //only when main activity comes from background

            if(Utils.doLanguageValidation(mPrefs)){
                Log.d("LANGUAGE VALIDATION");
                launchLanguageValidationQuery();
            }else{
                Log.d("PUSH");
                SymposiumService.launchRegisterPushQuery(getApplicationContext(), false);
            }

            NotificationEventsFragment.launchNotificationService(getApplicationContext(), 0);
        }
        // Runs on every start, from background or not; onStop cancelled the previous task.
        countNewNotificationsTask = new CountNewNotificationsTask();
        countNewNotificationsTask.execute();
        // Registered on each start and unregistered in onStop, so the registrations stay paired.
        registerContentObserver();
        // Cleared so that a restart after an in-app screen, which does not trigger
        // onUserLeaveHint, skips the startup queries.
        inBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Local registrations are removed on every stop, except while the download dialog still
        // waits for its reply (onDestroy removes them then). Only launchLanguageValidationQuery
        // registers broadcastReceiver locally again.
        if(progressDialog == null || !progressDialog.isShowing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        }
        if(isConnectionReceiverRegistered){
            unregisterReceiver(broadcastReceiver);
            isConnectionReceiverRegistered = false; //deactive the connectivity broadcast receiver until it will be reactivated when the next LANGUAGE_VALIDATION broadcast is received.
        }
        // Cancelling keeps a task that finishes after the stop from touching the badge.
        if(countNewNotificationsTask != null){
            countNewNotificationsTask.cancel(true);
        }
        getContentResolver().unregisterContentObserver(notificationsContentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes the local registration that onStop left in place while the download dialog
        // was showing.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onUserLeaveHint() {
        // Called when the user leaves the app, for example with Home; the next onStart then reruns
        // the startup queries.
        inBackground = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK reply from the detail screen. The pending deletion value is
        // applied and then removed, so each stored list is processed once.
        if(requestCode == EVENT_DETAIL_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                if(mPrefs.eventsToDelete().exists()) {
                    DatabaseHelper.getInstance().deleteEventsFromPush(getApplicationContext(), getContentResolver(),
                            mPrefs.eventsToDelete().get());
                    mPrefs.eventsToDelete().remove();
                }
            }
        }
    }

    private void registerContentObserver(){
        // true also delivers changes for URIs below the notifications URI.
        getContentResolver().registerContentObserver(Provider.NOTIFICATIONS_CONTENT_URI,
                true,notificationsContentObserver);
    }

    @Override
    public void addPageChangedListener(OnPageChangeListener listener) {
        pageChangedListeners.add(listener);
    }

     @Override
    public void removePageChangedListener(OnPageChangeListener listener) {
        pageChangedListeners.remove(listener);
    }

    /**
     * Receives the local language-validation and download-event replies and, while registered, the
     * system connectivity broadcast. Any other action is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("broadcast_language_validation")){
                // A reply without a status is read as UNKNOWN. Only ERROR_CONNECTION leads to
                // action here; every other status is dropped.
                int code = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
                Status status = Status.fromInt(code);
                if(status == Status.ERROR_CONNECTION && !isConnectionReceiverRegistered){
                    // On a connection error, listen (once) for connectivity changes so validation
                    // can be retried when a network comes back.
                    registerReceiver(broadcastReceiver,  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    isConnectionReceiverRegistered = true;
                }
            }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // Retries validation only when a network is connected and validation is still due.
                // The connectivity registration remains until onStop.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if(Utils.doLanguageValidation(mPrefs)){
                        launchLanguageValidationQuery();
                    }
                }
            }else if(action.equals("broadcast_download_event")){
                int code = intent.getIntExtra("broadcast_status", Status.UNKNOWN.getCode());
                Status status = Status.fromInt(code);
                // Only SUCCESS opens the detail screen, and the dialog is dismissed for every
                // status.
                if(status == Status.SUCCESS){
                    Event event = intent.getParcelableExtra("broadcast_event");
                    MyEvent myEvent = intent.getParcelableExtra("broadcast_my_event");
                    int notificationType = intent.getIntExtra("broadcast_notification_type",0);
                    // Started for a result so onActivityResult can apply any pending event
                    // deletions after the detail screen closes.
                    EventDetailActivity_.intent(MainActivity.this).event(event).myEvent(myEvent).notificationType(notificationType).startForResult(EVENT_DETAIL_REQUEST);
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    private void launchLanguageValidationQuery(){
        // The service is told the query type and the action to reply on; its answer arrives as a
        // local broadcast handled by broadcastReceiver.
        Intent intent = SymposiumService_.intent(getApplicationContext()).get();
        intent.putExtra("type", SymposiumService.QUERY_LANGUAGE_VALIDATION);
        intent.putExtra("action", "broadcast_language_validation");
        getApplicationContext().startService(intent);

        // The filter may already hold the download-event action from onCreate. Its registration is
        // dropped and made again, so the one registration keeps both actions.
        if(filter == null) {
            filter = new IntentFilter("broadcast_language_validation");
        }else{
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
            filter.addAction("broadcast_language_validation");
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears all three labels and then selects one. A position outside the three indexes
        // leaves none selected.
        nextEventsLabel.setSelected(false);
        myEventsLabel.setSelected(false);
        notificationsLabel.setSelected(false);
        switch (position){
            case HeaderPageViewAdapter.NEXT_EVENTS_INDEX:
                nextEventsLabel.setSelected(true);
                break;
            case HeaderPageViewAdapter.MY_EVENTS_INDEX:
                myEventsLabel.setSelected(true);
                break;
            case HeaderPageViewAdapter.NOTIFICATIONS_INDEX:
                notificationsLabel.setSelected(true);
                break;
        }
        if(pageChangedListeners != null){
            for(OnPageChangeListener changeListener: pageChangedListeners){
                // Listeners are called on the UI thread with the new page position.
                changeListener.onPageChanged(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Counts notification rows with isnew = 1 and partner_id > 0, projecting only _id, off the UI
     * thread, and shows the count on the badge.
     */
    class CountNewNotificationsTask extends AsyncTask<Void, Void, Integer>{

        @Override
        protected Integer doInBackground(Void... params) {
            Cursor c = getContentResolver().query(Provider.NOTIFICATIONS_CONTENT_URI, new String[]{"_id"},
                    "isnew = ? AND partner_id > ?", new String[]{"1","0"}, null);
            try {
                // A null cursor or an empty result falls through to return 0. The finally block
                // closes the cursor before either return completes.
                if ((c != null) && (c.moveToFirst())) {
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
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // For example, a count of 3 shows "3" on a visible badge, while 0 hides the badge and
            // frees its layout space.
            if(count > 0){
                notificationBadge.setText(String.valueOf(count));
                notificationBadge.setVisibility(View.VISIBLE);
            }else {
                notificationBadge.setVisibility(View.GONE);
            }
        }
    }

}
