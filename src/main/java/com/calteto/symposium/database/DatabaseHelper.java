/*
 * Stores incoming notification, event and my-event lists in the local SQLite database on one
 * background thread. Each public method submits a Runnable to a shared single-thread executor, so
 * writes run one at a time in submission order and off the calling thread. Each task opens the
 * writable database from Database.getInstance and wraps its work in a transaction. Most tasks
 * notify the matching Provider content URI after marking the transaction successful. The event
 * paths upsert the event row by code through insertEvent, then insertDates, insertSponsors,
 * insertSchedule, insertSpeakers and, for my events, insertAttendee upsert child rows keyed by
 * eventid; all but insertAttendee also remove child rows the list omitted. deleteEvents prunes
 * events absent from a refresh, keeping child rows of any event still listed in either events
 * table, and incoming times in seconds are multiplied by 1000 before storage.
 */
package com.calteto.symposium.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calteto.symposium.datatypes.AttendeeResponse;
import com.calteto.symposium.datatypes.DateResponse;
import com.calteto.symposium.datatypes.EventResponse;
import com.calteto.symposium.datatypes.MyEventResponse;
import com.calteto.symposium.datatypes.NotificationResponse;
import com.calteto.symposium.datatypes.ScheduleResponse;
import com.calteto.symposium.datatypes.SpeakerResponse;
import com.calteto.symposium.datatypes.SponsorResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.service.StoreDataListener;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.Database;
import de.elnelor.database.tables.AttendeeTable;
import de.elnelor.database.tables.DateTable;
import de.elnelor.database.tables.NotificationTable;
import de.elnelor.database.tables.ScheduleTable;
import de.elnelor.database.tables.SpeakerTable;
import de.elnelor.database.tables.SponsorTable;
import de.elnelor.model.Attendee;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;
import de.elnelor.model.Notification;
import de.elnelor.model.Schedule;
import de.elnelor.model.Speaker;
import de.elnelor.model.Sponsor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no state of its own; a database handle is fetched in each task, and the only shared state
 * is the static executor and the singleton reference.
 */
public class DatabaseHelper {


    /**
     * One worker thread serves every task, so a later call runs only after the earlier task
     * finishes; for example, deleteMyEvents submitted after insertMyEvents waits for it. Listeners
     * are called on this thread, not on the caller's.
     */
    private static final ExecutorService EXECUTOR_SERVICE =
            Executors.newSingleThreadExecutor();

    private static DatabaseHelper INSTANCE = null;

    private DatabaseHelper() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each building
     * one.
     */
    private static void createInstance() {
        if (INSTANCE == null) {
            synchronized (DatabaseHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DatabaseHelper();
                }
            }
        }
    }

    /**
     * Returns the single shared helper, building it on first use.
     */
    public static DatabaseHelper getInstance() {
        createInstance();
        return INSTANCE;
    }

    /**
     * Upserts notifications by code, then removes rows missing from the list, but only rows in the
     * same scope. With global true that means rows with partner_id > 0; otherwise rows with
     * partner_id = 0. The listener is called from the finally block, so it runs even if the
     * transaction throws. It reports SUCCESS, or UNKNOWN if the transaction threw, with the size
     * of the list.
     */
    public void insertNotifications(final Context context, final ContentResolver contentResolver, final ArrayList<NotificationResponse> notifications, final StoreDataListener listener, final String action, final boolean global) {

        // The body runs later on the executor thread, so the method returns before anything is
        // stored; completion is visible only through the listener.
        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                // A null list counts as nothing to store: SUCCESS with a count of 0 is reported
                // and the database is not opened.
                if (notifications == null) {
                    listener.onFinishStore(action, Status.SUCCESS, 0);
                    return;
                }
                Database dbHelper = Database.getInstance(context);
                SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                // Stays UNKNOWN unless every step below completes, so the finally block reports
                // failure when the transaction threw.
                Status stored = Status.UNKNOWN;
                sqlDB.beginTransaction();
                try {
                    // Collects the row id of each notification in the list, comma-separated, for
                    // the prune that follows; for example, ids 5, 9 and 12 give "5,9,12".
                    StringBuilder selectedIds = new StringBuilder();
                    int i = 0;
                    for (NotificationResponse notificationResponse : notifications) {
                        // Delivery dates arrive in seconds and are stored in milliseconds, so 60
                        // becomes 60000. This must happen before getContentValues so the
                        // comparison below uses the stored unit.
                        notificationResponse.setDelivery_date(notificationResponse.getDelivery_date() * 1000L);
                        final String selection = "code = ?";
                        final String[] selectionArgs = new String[]{String.valueOf(notificationResponse.getCode())};
                        // Matching is by code, not by _id, and the first matching row is taken as
                        // the stored copy.
                        Cursor cursor = sqlDB.query("notification", NotificationTable.ALL_COLUMNS, selection, selectionArgs, null, null, null);
                        try {
                            if ((cursor != null) && cursor.moveToFirst()) {
                                Notification notification = new Notification(cursor);
                                // Copying the stored id and isNew flag into the response keeps an
                                // existing notification's read state. Re-receiving it does not
                                // mark it unread again, and the comparison below ignores those two
                                // fields.
                                notificationResponse.setId(notification.getId());
                                notificationResponse.setIsNew(notification.getIsNew());
                                // Writes only when some stored value differs, so unchanged
                                // notifications cause no update.
                                if (!notification.getContentValues().equals(notificationResponse.getContentValues())) {
                                    sqlDB.update("notification", notificationResponse.getContentValues(), "_id=?", new String[]{String.valueOf(notification.getId())});
                                }
                            } else {
                                // A notification seen for the first time is flagged new, and the
                                // id returned by insert goes into the keep list.
                                notificationResponse.setIsNew(true);
                                notificationResponse.setId(sqlDB.insert("notification", null, notificationResponse.getContentValues()));
                            }
                            selectedIds.append(notificationResponse.getId());
                            i++;
                            // A comma follows every id but the last, since i counts the ids
                            // appended so far.
                            if (i < notifications.size()) {
                                selectedIds.append(',');
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // With an empty list nothing is appended and no delete runs, so an empty list
                    // leaves every stored notification in place.
                    if (selectedIds.length() > 0) {
                        // Delete notifications not in list.
                        StringBuilder deleteSelection = new StringBuilder("_id").append(" not in (").append(selectedIds).append(')');
                        if (global) {
                            // Scope limits the prune to one kind of notification. For example, ids
                            // "5,9" with global true give "_id not in (5,9) AND (partner_id > '0'
                            // )", so rows with partner_id 0 survive a global sync, and the reverse
                            // holds for a non-global one.
                            deleteSelection.append(" AND ").append('(').append("partner_id").append(" > '0' )");
                        } else {
                            deleteSelection.append(" AND ").append('(').append("partner_id").append(" = '0' )");
                        }
                        sqlDB.delete("notification", deleteSelection.toString(), null);
                    }
                    sqlDB.setTransactionSuccessful();
                    stored = Status.SUCCESS;
                    contentResolver.notifyChange(Provider.NOTIFICATIONS_CONTENT_URI, null);
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise this whole batch is rolled back before the listener runs.
                    sqlDB.endTransaction();
                    listener.onFinishStore(action, stored, notifications.size());
                }
            }
        });
    }

    /**
     * Clears the isnew flag on notifications in a background transaction and notifies notification
     * observers. With a nonzero eventId, only rows whose event_id matches are changed.
     */
    public void markAllNotificationAsRead(final Context context, final ContentResolver contentResolver, final int eventId) {
        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                Database dbHelper = Database.getInstance(context);
                SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                sqlDB.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("isnew", false);
                    String selection = "event_id" + " = ?";
                    // An eventId of 0 switches to the partner scope. The same "0" argument then
                    // selects rows with partner_id > 0, the rows insertNotifications prunes when
                    // global is true.
                    if(eventId==0) {
                        selection = "partner_id" + " > ?";
                    }
                    String[] whereArgs = new String[]{String.valueOf(eventId)};
                    sqlDB.update("notification", values, selection, whereArgs);
                    sqlDB.setTransactionSuccessful();
                    contentResolver.notifyChange(Provider.NOTIFICATIONS_CONTENT_URI, null);
                } finally {
                    sqlDB.endTransaction();
                }
            }
        });
    }

    /**
     * Deletes events named by a comma-separated list of codes from both the event and myevent
     * tables in one background transaction. Child rows such as dates are not touched here, and no
     * observer is notified.
     */
    public void deleteEventsFromPush(Context context, ContentResolver contentResolver, final String deleteArgs) {

        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                // A null or empty string means nothing to delete, so the task ends before opening
                // the database.
                if (deleteArgs == null || deleteArgs.equals("")) {
                    return ;
                }
                Database dbHelper = Database.getInstance(context);
                SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                sqlDB.beginTransaction();
                try {
                    // Delete events in list.
                    String[] codes = deleteArgs.split(",");
                    StringBuilder deleteEvents = new StringBuilder("code").append(" in (");
                    // Each code is trimmed and bound as its own argument: "12, 15" yields the args
                    // "12" and "15" and the clause "code in (?,?)".
                    for (int i = 0; i < codes.length; i++) {
                        codes[i] = codes[i].trim();
                        deleteEvents.append('?');
                        if (i < codes.length - 1) {
                            deleteEvents.append(',');
                        }
                    }
                    deleteEvents.append(')');
                    // The same clause and args serve both tables, so an event code is removed from
                    // the general list and the user's list together.
                    sqlDB.delete("event", deleteEvents.toString(), codes);
                    sqlDB.delete("myevent", deleteEvents.toString(), codes);
                    sqlDB.setTransactionSuccessful();
                } finally {
                    sqlDB.endTransaction();
                }
            }
        });
    }

    /**
     * Upserts each event and its dates, sponsors, schedule and speakers in one transaction. Only
     * with forceRefresh are events absent from this list removed. As in insertNotifications, the
     * listener runs from the finally block and reports SUCCESS, or UNKNOWN if the transaction threw.
     */
    public void insertEvents(final Context context, final ContentResolver contentResolver, final ArrayList<EventResponse> events, final StoreDataListener listener, final boolean forceRefresh, final String action) {
        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                if (events == null) {
                    listener.onFinishStore(action, Status.SUCCESS, 0);
                } else {

                    Database dbHelper = Database.getInstance(context);
                    SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                    Status stored = Status.UNKNOWN;
                    sqlDB.beginTransaction();
                    try {
                        // Holds the code of each event in this batch; with forceRefresh,
                        // deleteEvents removes event rows whose code is not here.
                        ArrayList<String> eventsToKeep = new ArrayList<String>();
                        for (EventResponse event : events) {
                            insertEvent(event, sqlDB, "event");
                            insertDates(event.getDates(), sqlDB, event.getCode());
                            insertSponsors(event.getSponsors(), sqlDB, event.getCode());
                            insertSchedule(event.getSchedule(), sqlDB, event.getCode());
                            insertSpeakers(event.getSpeakers(), sqlDB, event.getCode());
                            eventsToKeep.add(String.valueOf(event.getCode()));
                        }
                        if (forceRefresh) {
                            // Passing true prunes the event table but keeps child rows of events
                            // still in myevent. Pruning the general list therefore does not strip
                            // data the user's own events use.
                            deleteEvents(eventsToKeep, sqlDB, true);
                        }
                        sqlDB.setTransactionSuccessful();
                        stored = Status.SUCCESS;
                        contentResolver.notifyChange(Provider.EVENT_CONTENT_URI, null);
                    } finally {
                        sqlDB.endTransaction();
                        listener.onFinishStore(action, stored, events.size());
                    }
                }
            }
        });
    }

    /**
     * Same flow as insertEvents, but for the user's own events in myevent, adding attendees,
     * whether each event has started, and a display order. The listener reports as in
     * insertEvents: SUCCESS or UNKNOWN with the list size, and SUCCESS with 0 for a null list.
     */
    public void insertMyEvents(final Context context, final ContentResolver contentResolver, final ArrayList<MyEventResponse> events, final StoreDataListener listener, final boolean forceRefresh, final String action) {

        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                if (events == null) {
                    listener.onFinishStore(action, Status.SUCCESS, 0);
                } else {

                    Database dbHelper = Database.getInstance(context);
                    SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                    Status stored = Status.UNKNOWN;
                    sqlDB.beginTransaction();
                    try {
                        ArrayList<String> eventsToKeep = new ArrayList<String>();
                        long currentMilis = new Date().getTime();
                        // Display order continues after the rows already stored unless the list
                        // replaces them. With 4 rows in myevent and no forceRefresh, three new
                        // events get orders 4, 5 and 6. With forceRefresh, numbering starts at 0
                        // because rows not in the list are deleted below.
                        int index = forceRefresh?0:getMyEventsIndex(sqlDB);
                        for (MyEventResponse event : events) {
                            // dateIni is still in seconds here, since insertEvent scales it
                            // afterward, so it is multiplied to compare with the current time in
                            // milliseconds; an event starting exactly now counts as past.
                            long eventMilis = event.getDateIni() * 1000L;
                            event.setIs_past(eventMilis<=currentMilis);
                            event.setDisplay_Order(index++);
                            insertEvent(event, sqlDB, "myevent");
                            insertDates(event.getDates(), sqlDB, event.getCode());
                            insertSponsors(event.getSponsors(), sqlDB, event.getCode());
                            insertSchedule(event.getSchedule(), sqlDB, event.getCode());
                            insertSpeakers(event.getSpeakers(), sqlDB, event.getCode());
                            insertAttendee(event.getAttendees(), sqlDB, event.getCode());
                            eventsToKeep.add(String.valueOf(event.getCode()));
                        }
                        if (forceRefresh) {
                            // Passing false prunes myevent and its attendee rows, keeping child
                            // data of events still listed in the event table.
                            deleteEvents(eventsToKeep, sqlDB, false);
                        }
                        sqlDB.setTransactionSuccessful();
                        stored = Status.SUCCESS;
                        contentResolver.notifyChange(Provider.MYEVENT_CONTENT_URI, null);
                    } finally {
                        sqlDB.endTransaction();
                        listener.onFinishStore(action, stored, events.size());
                    }
                }
            }
        });
    }

    /**
     * Counts the rows in myevent by querying only their _id column; an empty table or a null
     * cursor gives 0.
     */
    private int getMyEventsIndex(SQLiteDatabase sqlDB) {
        String[] columns = new String[]{"_id"};
        Cursor cursor = sqlDB.query("myevent", columns, null, null, null,null, null);
        try {
            return (cursor != null && cursor.moveToFirst()) ? cursor.getCount() : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Clears the user's events in one background transaction. An empty keep list makes
     * deleteEvents remove every myevent row and the child rows of events not in the event table,
     * and then every attendee row is deleted whatever its event.
     */
    public void deleteMyEvents(final Context context, final ContentResolver contentResolver) {

        EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                Database dbHelper = Database.getInstance(context);
                SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
                sqlDB.beginTransaction();
                try {
                    deleteEvents(new ArrayList<String>(), sqlDB, false);
                    sqlDB.delete("attendee", null, null);
                    sqlDB.setTransactionSuccessful();
                    contentResolver.notifyChange(Provider.MYEVENT_CONTENT_URI, null);
                }finally {
                    sqlDB.endTransaction();
                }
            }
        });
    }

    /**
     * Removes rows of one events table whose code is not in eventsNotDelete. It then removes child
     * rows in sponsor, date, schedule, speaker and, for myevent, attendee whose eventid belongs to
     * neither the kept list nor the other events table. The passed list is extended in place with
     * the other table's codes, so it holds them after the call.
     */
    private void deleteEvents(ArrayList<String> eventsNotDelete, SQLiteDatabase sqlDB, boolean normalEvent) {
        // Delete events not in the received feed, and associated data of events in neither the feed nor the associated table
        String tableName;
        String associatedTableName;
        // normalEvent true prunes event and protects the children of myevent events; false does
        // the reverse.
        if(normalEvent) {
            tableName = "event";
            associatedTableName = "myevent";
        } else {
            tableName = "myevent";
            associatedTableName = "event";
        }
        StringBuilder eventWhereClause = new StringBuilder();
        StringBuilder associatedWhereClause = new StringBuilder();
        //Prepare where clause
        for (int i=0;i<eventsNotDelete.size();i++){
            eventWhereClause.append(" NOT ").append("code").append(" = ?");
            associatedWhereClause.append(" NOT ").append("eventid").append(" = ?");
            if(i<eventsNotDelete.size()-1){
                eventWhereClause.append(" AND ");
                associatedWhereClause.append(" AND ");
            }
        }
        //Delete events
        sqlDB.delete(tableName, eventWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        //Keep data of events still present in the associated table
        Cursor cursor = sqlDB.query(associatedTableName, null, null, null, null, null, null);
        // Each code in the other table that is not yet kept becomes another NOT eventid term and
        // another argument, keeping placeholders and args aligned. With kept "3" and "7" and the
        // other table holding codes 7 and 9, only 9 is added, giving args "3", "7", "9" and three
        // eventid terms.
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int eventId = cursor.getInt(cursor.getColumnIndex("code"));
                    // The cursor advances before the check, so the loop moves on whether or not
                    // the code is added.
                    cursor.moveToNext();
                    if (!eventsNotDelete.contains(String.valueOf(eventId))) {
                        // A joiner is needed only when a term already precedes; the size is read
                        // before the add below, so the first term on an empty list gets no AND.
                        if (eventsNotDelete.size() > 0) {
                            associatedWhereClause.append(" AND ");
                        }
                        associatedWhereClause.append(" NOT ").append("eventid").append(" = ?");
                        eventsNotDelete.add(String.valueOf(eventId));
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        //Delete data associated tables
        sqlDB.delete("sponsor", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        sqlDB.delete("date", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        sqlDB.delete("schedule", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        sqlDB.delete("speaker", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        // Attendees are stored only for the user's events, so only a myevent prune touches them.
        if(!normalEvent) {
            sqlDB.delete("attendee", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
        }
    }

    /**
     * Upserts one event row by code in tableName and writes the row id back onto the passed event,
     * which is changed in place.
     */
    private void insertEvent(Event event, SQLiteDatabase sqlDB, String tableName) {
        String selectionEvent = String.format("%s = ?", "code");
        String[] selectionArgs = new String[]{String.valueOf(event.getCode())};
        Cursor cursor = sqlDB.query(tableName, null, selectionEvent, selectionArgs, null, null, null);
        try {
            // Start and end times are scaled from seconds to milliseconds before the content
            // values are built, so comparison and storage both use milliseconds; the event object
            // keeps the scaled values afterward.
            event.setDateIni(event.getDateIni() * 1000L);
            event.setDateEnd(event.getDateEnd() * 1000L);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The stored row is read with the model that matches the table, so MyEvent-only
                // columns take part in the comparison for myevent.
                Event oldEvent = tableName.equals("myevent") ? new MyEvent(cursor) : new Event(cursor);
                event.setId(oldEvent.getId());
                ContentValues cv = event.getContentValues();
                if (!cv.equals(oldEvent.getContentValues())) {
                    // The update is keyed by code, like the lookup, and is skipped when the stored
                    // values already match.
                    sqlDB.update(tableName, cv, selectionEvent, selectionArgs);
                }
            } else {
                event.setId(sqlDB.insert(tableName, null, event.getContentValues()));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Upserts the dates of one event by code, then deletes that event's other dates. A null or
     * empty list returns at once, so an event whose dates are omitted keeps its stored ones.
     */
    private void insertDates(List<DateResponse> dates, SQLiteDatabase sqlDB, int eventId) {
        if (dates != null && dates.size() > 0) {
            String selectionDate = String.format("%s = ?", "code");
            // The first argument binds the "eventid = ?" term; each date's row id follows, one for
            // each NOT term.
            ArrayList<String> receivedItems = new ArrayList<String>(dates.size() + 1);
            receivedItems.add(String.valueOf(eventId));

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("eventid").append(" = ?");
            // Always true inside this block, so the AND after the eventid term is always written.
            if(dates.size()>0){
                whereClause.append(" AND ");
            }
            for (int i = 0; i < dates.size(); i++) {
                de.elnelor.model.Date date = dates.get(i);
                date.setEventId(eventId);
                // Date values arrive in seconds and are stored as milliseconds.
                date.setDate(date.getDate() * 1000L);
                String[] selectionArgs = new String[]{String.valueOf(date.getCode())};
                Cursor cursor = sqlDB.query("date", DateTable.ALL_COLUMNS, selectionDate, selectionArgs, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        de.elnelor.model.Date oldDate = new de.elnelor.model.Date(cursor);
                        date.setId(oldDate.getId());
                        ContentValues cv = date.getContentValues();
                        if (!cv.equals(oldDate.getContentValues())) {
                            sqlDB.update("date", cv, selectionDate, selectionArgs);
                        }
                    } else {
                        date.setId(sqlDB.insert("date", null, date.getContentValues()));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // For example, eventId 4 with dates stored as rows 10 and 11 gives "eventid = ?
                // AND  NOT _id = ? AND  NOT _id = ?" with args "4", "10", "11". That removes every
                // other date of event 4 while leaving other events' dates alone.
                whereClause.append(" NOT ").append("_id").append(" = ?");
                if(i<dates.size()-1){
                    whereClause.append(" AND ");
                }
                receivedItems.add(String.valueOf(date.getId()));
            }
            // Delete all dates not in received data for this event
            sqlDB.delete("date", whereClause.toString(), receivedItems.toArray(new String[0]));
        }
    }

    /**
     * Follows the same upsert-then-prune steps as insertDates for sponsors; no time fields are
     * scaled here.
     */
    private void insertSponsors(List<SponsorResponse> sponsors, SQLiteDatabase sqlDB, int eventId) {
        if (sponsors != null && sponsors.size() > 0) {
            String selection = String.format("%s = ?", "code");
            ArrayList<String> receivedItems = new ArrayList<String>(sponsors.size() + 1);
            receivedItems.add(String.valueOf(eventId));

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("eventid").append(" = ?");
            if(sponsors.size()>0){
                whereClause.append(" AND ");
            }
            for (int i = 0; i < sponsors.size(); i++) {
                SponsorResponse item = sponsors.get(i);
                item.setEventId(eventId);
                String[] selectionArgs = new String[]{String.valueOf(item.getCode())};
                Cursor cursor = sqlDB.query("sponsor", SponsorTable.ALL_COLUMNS, selection, selectionArgs, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Sponsor oldItem = new Sponsor(cursor);
                        item.setId(oldItem.getId());
                        ContentValues cv = item.getContentValues();
                        if (!cv.equals(oldItem.getContentValues())) {
                            sqlDB.update("sponsor", cv, selection, selectionArgs);
                        }
                    } else {
                        item.setId(sqlDB.insert("sponsor", null, item.getContentValues()));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                whereClause.append(" NOT ").append("_id").append(" = ?");
                if(i<sponsors.size()-1){
                    whereClause.append(" AND ");
                }
                receivedItems.add(String.valueOf(item.getId()));
            }
            // Delete all sponsors not in received data for this event
            sqlDB.delete("sponsor", whereClause.toString(), receivedItems.toArray(new String[0]));
        }
    }

    /**
     * Follows the same upsert-then-prune steps as insertDates for schedule items, with start and
     * end both scaled from seconds to milliseconds before the comparison.
     */
    private void insertSchedule(List<ScheduleResponse> schedule, SQLiteDatabase sqlDB, int eventId) {
        if (schedule != null && schedule.size() > 0) {
            String selection = String.format("%s = ?", "code");
            ArrayList<String> receivedItems = new ArrayList<String>(schedule.size() + 1);
            receivedItems.add(String.valueOf(eventId));

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("eventid").append(" = ?");
            if(schedule.size()>0){
                whereClause.append(" AND ");
            }
            for (int i = 0; i < schedule.size(); i++) {
                ScheduleResponse item = schedule.get(i);
                item.setEventId(eventId);
                item.setDateEnd(item.getDateEnd() * 1000L);
                item.setDateIni(item.getDateIni() * 1000L);
                String[] selectionArgs = new String[]{String.valueOf(item.getCode())};
                Cursor cursor = sqlDB.query("schedule", ScheduleTable.ALL_COLUMNS, selection, selectionArgs, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Schedule oldItem = new Schedule(cursor);
                        item.setId(oldItem.getId());
                        ContentValues cv = item.getContentValues();
                        if (!cv.equals(oldItem.getContentValues())) {
                            sqlDB.update("schedule", cv, selection, selectionArgs);
                        }
                    } else {
                        item.setId(sqlDB.insert("schedule", null, item.getContentValues()));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                whereClause.append(" NOT ").append("_id").append(" = ?");
                if(i<schedule.size()-1){
                    whereClause.append(" AND ");
                }
                receivedItems.add(String.valueOf(item.getId()));
            }
            // Delete all schedule items not in received data for this event
            sqlDB.delete("schedule", whereClause.toString(), receivedItems.toArray(new String[0]));
        }
    }

    /**
     * Follows the same steps as insertDates for speakers, except that an existing row is always
     * updated without comparing its stored values first.
     */
    private void insertSpeakers(List<SpeakerResponse> speakers, SQLiteDatabase sqlDB, int eventId) {
        if (speakers != null && speakers.size() > 0) {
            String selection = String.format("%s = ?", "code");
            ArrayList<String> receivedItems = new ArrayList<String>(speakers.size() + 1);
            receivedItems.add(String.valueOf(eventId));

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("eventid").append(" = ?");
            if(speakers.size()>0){
                whereClause.append(" AND ");
            }
            for (int i = 0; i < speakers.size(); i++) {
                Speaker item = speakers.get(i);
                item.setEventId(eventId);
                String[] selectionArgs = new String[]{String.valueOf(item.getCode())};
                Cursor cursor = sqlDB.query("speaker", SpeakerTable.ALL_COLUMNS, selection, selectionArgs, null, null, null);
                try {
                    // moveToFirst returning false covers an empty result, which then takes the
                    // insert branch.
                    if (cursor != null && cursor.moveToFirst()) {
                        Speaker oldItem = new Speaker(cursor);
                        item.setId(oldItem.getId());
                        sqlDB.update("speaker", item.getContentValues(), selection, selectionArgs);
                    } else {
                        item.setId(sqlDB.insert("speaker", null, item.getContentValues()));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                whereClause.append(" NOT ").append("_id").append(" = ?");
                if(i<speakers.size()-1){
                    whereClause.append(" AND ");
                }
                receivedItems.add(String.valueOf(item.getId()));
            }
            // Delete all speakers not in received data for this event
            sqlDB.delete("speaker", whereClause.toString(), receivedItems.toArray(new String[0]));
        }
    }

    /**
     * Upserts the attendees of one event by code but never deletes any, so attendees dropped from
     * the list remain until deleteEvents or deleteMyEvents removes them. The id of a newly
     * inserted row is not written back to the item.
     */
    private void insertAttendee(List<AttendeeResponse> attendees, SQLiteDatabase sqlDB, int eventId) {
        if (attendees != null && attendees.size() > 0) {
            String selection = String.format("%s = ?", "code");
            for (AttendeeResponse item : attendees) {
                item.setEventId(eventId);
                String[] selectionArgs = new String[]{String.valueOf(item.getCode())};
                Cursor cursor = sqlDB.query("attendee", AttendeeTable.ALL_COLUMNS, selection, selectionArgs, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Attendee oldItem = new Attendee(cursor);
                        item.setId(oldItem.getId());
                        sqlDB.update("attendee", item.getContentValues(), selection, selectionArgs);
                    } else {
                        sqlDB.insert("attendee", null, item.getContentValues());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

}
