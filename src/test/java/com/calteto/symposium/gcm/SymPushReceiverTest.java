/*
 * Robolectric tests that send a push as a receive broadcast carrying a JSON message. They then
 * check the notification that was posted, the download replies recorded by Host, the provider rows
 * and the eventsToDelete preference. The tests cover four cases: a pushed event being cached, bad
 * payloads being rejected, a tapped push opening the event's detail screen, and the single-event
 * app reopening itself for a pushed event. In the last two, passing the opened screen's result
 * back to the main activity deletes the cached event.
 */
package com.calteto.symposium.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calteto.symposium.EventDetailActivity_;
import com.calteto.symposium.MainActivity_;
import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.SymposiumService;

import de.elnelor.contentprovider.Provider;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.api.ApiServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SymPushReceiverTest {

    /**
     * A field initialiser, so each test instance starts its own server; stop() shuts it down after
     * the test.
     */
    private final ApiServer server = Host.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs_ prefs = new UserPrefs_(app);

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Idling the main looper runs the receiver before the method returns, so callers can assert on
     * notifications at once.
     */
    private void receive(String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, push(1, 13) gives {"aps":{"alert":"New talk"},"not_type":1,"event_id":13}.
     */
    private static String push(int type, int eventId) {
        return "{\"aps\":{\"alert\":\"New talk\"},\"not_type\":" + type + ",\"event_id\":" + eventId + "}";
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }


    /**
     * Reads the event table when table is "event" and the my-event table otherwise. Returns the
     * _id of the first row with that code, or null when no row matches.
     */
    private Long rowId(String table, int code) {
        Cursor cursor = app.getContentResolver().query(table.equals("event") ? Provider.EVENT_CONTENT_URI
                : Provider.MYEVENT_CONTENT_URI, new String[] {"_id"}, "code=" + code, null, null);
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        return id;
    }

    @Test
    public void pushShowsTheAlertAndCachesTheEventKeepingItsTypeAndRowId() {
        // Registered before the push so that the download reply is recorded.
        Host.listen("broadcast_download_event");
        receive(push(1, 13));
        // The notification is already posted straight after receive, before Host.settle, and its
        // text is the alert string.
        assertEquals("New talk", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Host.settle();

        assertEquals(1, Host.replies().size());
        assertEquals(1, Host.replies().get(0).getIntExtra("broadcast_status", 0));
        assertEquals(1, Host.replies().get(0).getIntExtra("broadcast_notification_type", 0));
        Event event = Host.replies().get(0).getParcelableExtra("broadcast_event");
        assertEquals(13, event.getCode());
        // The parcelled event carries the provider row id, so the event was stored before the
        // reply was broadcast.
        assertEquals(rowId("event", 13), event.getId());
        // The pushed code is queued as the string "13" for later deletion.
        assertEquals("13", prefs.eventsToDelete().get());
    }

    @Test
    public void unparsablePayloadsOrIdsBelowOneDownloadNothing() {
        Host.listen("broadcast_download_event");
        // A message that is not JSON posts nothing and starts no service.
        receive("not json");
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedService());

        // An event_id of 0 still posts the notification, so the count becomes 1, but no event is
        // cached.
        receive(push(1, 0));
        assertEquals(1, notifications().size());
        // A truncated JSON payload is run through the service directly. With the push above, the
        // test expects exactly two replies, both with status -100.
        SymposiumService.launchDownloadEvent(app, 13, "{\"event_id\":");
        Host.settle();
        assertEquals(2, Host.replies().size());
        for (Intent reply : Host.replies()) {
            assertEquals(-100, reply.getIntExtra("broadcast_status", 0));
        }
        // Neither failure leaves an event row or a pending deletion behind.
        assertNull(rowId("event", 13));
        assertFalse(prefs.eventsToDelete().exists());
    }

    @Test
    public void tappedPushOpensTheDownloadedEventOnItsNotificationsTabAndDeletesItAfterwards() {
        prefs.userToken().put("tok-ana");
        receive(push(1, 12));
        // Drops the service starts queued by the push, leaving only what the tap itself triggers.
        shadowOf(app).clearStartedServices();
        // The saved intent of the notification's PendingIntent is what a tap would deliver to
        // MainActivity_.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, tap).setup();
        MainActivity_ main = controller.get();
        // The activity is paused and stopped before the work settles, yet the test still expects
        // it to open the event afterwards.
        controller.pause().stop();
        Host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // Exactly one activity is started for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        MyEvent myEvent = opened.getParcelableExtra("myEvent");
        assertEquals(12, myEvent.getCode());
        assertEquals(rowId("myevent", 12), myEvent.getId());
        Activity detail = Robolectric.buildActivity(EventDetailActivity_.class, opened).setup().get();
        // The detail pager opens on page 4, which the test name calls the notifications tab.
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        detail.finish();
        // Passing the detail's result back to the main activity is what triggers the deletion
        // checked below.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        Host.settle();

        assertNull(rowId("myevent", 12));
        // Row 11 survives, so only the pushed event 12 is removed.
        assertNotNull(rowId("myevent", 11));
        assertFalse(prefs.eventsToDelete().exists());
    }

    @Test
    public void singleEventAppReopensItselfForAPushedEventAndDeletesItAfterwards() {
        // Runs the single-event app's service with type 2 and action "events" so that the my-event
        // row for code 12 exists.
        Robolectric.buildIntentService(com.obvara.omt.service.SymposiumService_.class,
                new Intent().putExtra("type", 2).putExtra("action", "events")).create().handleIntent();
        Host.settle();
        Cursor cursor = app.getContentResolver().query(Provider.MYEVENT_CONTENT_URI, null, "code=12", null, null);
        cursor.moveToFirst();
        // Builds the MyEvent from the full cursor row, so it carries every column.
        MyEvent own = new MyEvent(cursor);
        cursor.close();
        ActivityController<com.obvara.omt.MainActivity_> controller = Robolectric.buildActivity(com.obvara.omt.MainActivity_.class,
                com.obvara.omt.MainActivity_.intent(app).myEvent(own).get()).setup();
        Activity main = controller.get();
        Host.settle();
        // Cycles the activity through stop and back to resumed before the push arrives.
        controller.pause().stop().restart().start().resume();

        receive(push(1, 13));
        Host.settle();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        Event event = opened.getParcelableExtra("event");
        // The push reopens the main activity for a result, with the event code 13 and notification
        // type 1.
        assertEquals(Arrays.asList(13, 1), Arrays.asList(event.getCode(), opened.getIntExtra("notificationType", 0)));
        assertEquals(rowId("event", 13), event.getId());
        Activity again = Robolectric.buildActivity(com.obvara.omt.MainActivity_.class, opened).setup().get();
        again.finish();
        // Returning the reopened activity's result deletes cached event 13 and clears the pending
        // deletion.
        shadowOf(main).receiveResult(opened, shadowOf(again).getResultCode(), null);
        Host.settle();

        assertNull(rowId("event", 13));
        assertFalse(prefs.eventsToDelete().exists());
    }
}
