/*
 * Shows a splash screen while a background service fetches data, then opens the main screen for
 * one event. onStart records the start time, registers two local broadcast receivers and asks
 * SymposiumService for a language validation. Its "broadcast_language_validation" reply triggers a
 * my-events request, and the "broadcast_event" reply starts a loader over the stored events.
 * onLoadFinished picks the event whose code matches the configured event id, or else the earliest
 * one, and openMainActivity starts MainActivity no sooner than five seconds after onStart. When no
 * events are found, a retry dialog restarts the chain.
 */
package com.obvara.omt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torvenor.iframework.util.DialogUtil;
import com.obvara.omt.service.SymposiumService;
import com.obvara.omt.service.SymposiumService_;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.model.MyEvent;

import events.symposium.omt.R;

public class SplashActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Minimum time in milliseconds that the splash stays visible, counted from startTime.
     */
    private static final long MIN_TIME = 5000;
    /**
     * Reset on every onStart; openMainActivity subtracts it from the current time.
     */
    private Long startTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
    }

    @Override
    public void onStart() {
        super.onStart();

        startTime = System.currentTimeMillis();

        // Both receivers are registered before the request is started, so the reply actions
        // already have listeners.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiverLanguage, new IntentFilter("broadcast_language_validation"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiverEvents, new IntentFilter("broadcast_event"));
        this.launchLanguageValidationQuery();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiverLanguage);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiverEvents);
    }

    BroadcastReceiver mBroadcastReceiverLanguage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            SplashActivity.this.getMyEvents();

            // Removes itself after the first reply, so one language reply triggers only one
            // my-events request until onStart or the retry dialog registers it again.
            LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(mBroadcastReceiverLanguage);

        }

    };

    BroadcastReceiver mBroadcastReceiverEvents = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses loader id 0; if that loader already exists, LoaderManager reuses it instead of
            // creating a new one.
            SplashActivity.this.getSupportLoaderManager().initLoader(0, null, SplashActivity.this);
        }

    };

    private void launchLanguageValidationQuery() {

        Intent service = SymposiumService_.intent(getApplicationContext()).get();
        service.putExtra("type", SymposiumService.QUERY_LANGUAGE_VALIDATION);
        // This action string is the same one the language receiver's filter listens for.
        service.putExtra("action", "broadcast_language_validation");
        getApplicationContext().startService(service);
    }

    private void getMyEvents() {

        Intent service = SymposiumService_.intent(getApplicationContext()).get();
        service.putExtra("type", SymposiumService.QUERY_MY_EVENTS);
        service.putExtra("event_offset", 0);
        service.putExtra("query_event_force_refresh", false);
        // Matches the filter of mBroadcastReceiverEvents, which starts the loader.
        service.putExtra("action", "broadcast_event");
        getApplicationContext().startService(service);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads every stored event in start order, so the fallback first row is the earliest
        // event.
        return new CursorLoader(this, Provider.MYEVENT_CONTENT_URI,
                MyEventTable.ALL_COLUMNS,     // Projection to return
                null, null,
                "dateini ASC"             // Default sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


        if(data != null && data.getCount() > 0) {

            data.moveToFirst();

            boolean eventFound = false;

            MyEvent configuredEvent = null;
            // The loop stops at the first match, leaving the cursor on the row that MyEvent reads.
            while (!eventFound && !data.isAfterLast()) {

                // The eventId string resource is parsed as an int on each pass, and parseInt
                // throws NumberFormatException if it is not numeric.
                if (data.getLong(data.getColumnIndex("code")) == Integer.parseInt(getString(R.string.eventId))) {
                    configuredEvent = new MyEvent(data);
                    eventFound = true;
                } else {
                    data.moveToNext();
                }

            }

            if (configuredEvent != null) {
                openMainActivity(configuredEvent);
            } else {

                // When no code matches, the earliest event is used instead.
                data.moveToFirst();
                MyEvent event = new MyEvent(data);
                openMainActivity(event);

            }

        } else {
            // Reached with a null or empty cursor; "try again" re-registers the language receiver,
            // since it unregistered itself, and repeats the request, while cancel has no listener.
            DialogUtil.showDialogAcceptButton(this, getString(R.string.error_title), getString(R.string.error_connection), true, getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(mBroadcastReceiverLanguage, new IntentFilter("broadcast_language_validation"));
                    launchLanguageValidationQuery();
                }
            }, getString(android.R.string.cancel), null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void openMainActivity(final MyEvent myEvent) {

        // For example, a load finishing 2000 ms after onStart gives 3000, so MainActivity starts
        // three seconds later; at 6000 ms it gives -1000, so it starts at once.
        long remainingTime = MIN_TIME - (System.currentTimeMillis() - startTime);

        if (remainingTime <= 0) {
            MainActivity_.intent(SplashActivity.this).myEvent(myEvent).start();
            // Finishing removes the splash from the back stack.
            finish();
        } else {
            // The no-argument Handler is bound to the current thread's looper, so the delayed
            // start runs on the thread that called this method.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity_.intent(SplashActivity.this).myEvent(myEvent).start();
                    finish();
                }
            }, remainingTime);
        }

    }

}
