/*
 * Writes server responses for notifications, events, user events and their child rows into a local
 * SQLite database. Every public instance method only submits a task to one shared single-thread
 * executor and returns, so tasks run one at a time in submission order. Each task does its work in
 * its own transaction on the writable database of the Database singleton. Event stores upsert each
 * event by code, then reconcile its dates, sponsors, schedule, speakers and, for user events,
 * attendees, optionally pruning events absent from a full refresh. The insert methods report
 * through StoreDataListener, and most tasks also notify observers of the matching Provider URI.
 */
package com.obvara.omt;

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
 * Holds no per-instance state; the singleton only gives callers one shared entry point to the
 * executor-backed methods.
 */
public class DatabaseHelper {

	/**
	 * Lazily created by createInstance; the constructor is private, so getInstance is the only way
	 * to obtain it.
	 */
	private static DatabaseHelper INSTANCE = null;

	/**
	 * One worker thread is shared by every store and delete task, so writes never overlap and run
	 * in the order the methods were called. An exception thrown in a task stays in the Future that
	 * submit returns, which is ignored here, so it never reaches the caller.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

	private DatabaseHelper() {
	}

	/**
	 * Double-checked creation: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from creating two instances.
	 */
	private static void createInstance() {
		if (DatabaseHelper.INSTANCE == null) {
			synchronized (DatabaseHelper.class) {
				if (DatabaseHelper.INSTANCE == null) DatabaseHelper.INSTANCE = new DatabaseHelper();
			}
		}
	}

	public static DatabaseHelper getInstance() {
		DatabaseHelper.createInstance();
		return DatabaseHelper.INSTANCE;
	}

	/**
	 * Upserts each notification by its code, then deletes stored notifications of the same scope
	 * that were not in the list: partner notifications (partner_id above 0) when global is true,
	 * otherwise those with partner_id 0. A null list only reports SUCCESS with count 0 and leaves
	 * the table unchanged. An empty list stores nothing and, since no ids are collected, deletes
	 * nothing.
	 */
	public void insertNotifications(final Context context, final ContentResolver contentResolver, final ArrayList<NotificationResponse> notifications, final StoreDataListener listener, final String action, final boolean global) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				if (notifications == null) {
					listener.onFinishStore(action, Status.SUCCESS, 0);
					return;
				}
				final Database dbHelper = Database.getInstance(context);
				final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
				Status stored = Status.UNKNOWN;
				sqlDB.beginTransaction();
				try {
					StringBuilder selectedIds = new StringBuilder();
					int i = 0;
					for (final NotificationResponse notificationResponse : notifications) {
						// The delivery date is scaled by 1000 on the caller's object in place,
						// before both the comparison and the write, so passing the same objects
						// again would scale them a second time.
						notificationResponse.setDelivery_date(notificationResponse.getDelivery_date() * 1000L);
						final String[] selection_args = { String.valueOf(notificationResponse.getCode()) };
						final Cursor cursor = sqlDB.query("notification", NotificationTable.ALL_COLUMNS, "code = ?", selection_args, null, null, null);
						try {
							if (cursor != null && cursor.moveToFirst()) {
								// An existing row keeps its _id and its isnew flag, so a
								// notification already seen stays read; the row is rewritten only
								// when its column values differ from the incoming ones.
								final Notification notification = new Notification(cursor);
								notificationResponse.setId(notification.getId());
								notificationResponse.setIsNew(notification.getIsNew());
								if (!notification.getContentValues().equals(notificationResponse.getContentValues())) {
									sqlDB.update("notification", notificationResponse.getContentValues(), "_id=?", new String[] { String.valueOf(notification.getId()) });
								}
							}
							else {
								// Only rows inserted for the first time are flagged new.
								notificationResponse.setIsNew(true);
								notificationResponse.setId(sqlDB.insert("notification", null, notificationResponse.getContentValues()));
							}
							// Builds a comma-separated id list with no trailing comma, because i
							// counts processed items: for three notifications with ids 4, 7 and 9
							// the list becomes 4,7,9.
							selectedIds.append(notificationResponse.getId());
							i++;
							if (i < notifications.size()) selectedIds.append(',');
						} finally {
							if (cursor != null) cursor.close();
						}
					}
					if (selectedIds.length() > 0) {
						// For ids 4,7,9 with global true the clause is _id not in (4,7,9) AND
						// (partner_id > '0' ), so notifications of the other scope are never
						// pruned by this call. The ids are long values joined directly into the
						// SQL rather than passed as arguments.
						final StringBuilder delete_selection = new StringBuilder("_id").append(" not in (").append(selectedIds).append(')');
						if (global) delete_selection.append(" AND ").append('(').append("partner_id").append(" > '0' )");
						else delete_selection.append(" AND ").append('(').append("partner_id").append(" = '0' )");
						sqlDB.delete("notification", delete_selection.toString(), null);
					}
					// If any step above throws, this is skipped and endTransaction rolls back
					// every upsert and delete of the call.
					sqlDB.setTransactionSuccessful();
					stored = Status.SUCCESS;
					contentResolver.notifyChange(Provider.NOTIFICATIONS_CONTENT_URI, null);
				} finally {
					sqlDB.endTransaction();
					// Runs whether or not the body threw, so the listener hears back once per
					// call, with SUCCESS (UNKNOWN if it threw) and the size of the list passed in.
					listener.onFinishStore(action, stored, notifications.size());
				}
			}

		});
	}

	/**
	 * Clears the isnew flag in one update. An event_id of 0 selects every notification whose
	 * partner_id is greater than 0, because the bound argument is then the string 0. Any other
	 * value selects the notifications of that event_id.
	 */
	public void markAllNotificationAsRead(final Context context, final ContentResolver contentResolver, final int event_id) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				final Database dbHelper = Database.getInstance(context);
				final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
				sqlDB.beginTransaction();
				try {
					final ContentValues values = new ContentValues();
					values.put("isnew", false);
					final String selection = event_id == 0 ? "partner_id > ?" : "event_id = ?";
					final String[] selection_args = { String.valueOf(event_id) };
					sqlDB.update("notification", values, selection, selection_args);
					sqlDB.setTransactionSuccessful();
					contentResolver.notifyChange(Provider.NOTIFICATIONS_CONTENT_URI, null);
				} finally {
					sqlDB.endTransaction();
				}
			}

		});
	}

	/**
	 * Takes a comma-separated list of event codes, such as "12, 15", trims the entries to 12 and
	 * 15, and removes those codes from both event and myevent with the bound clause code in (?,?).
	 * A null or empty string does nothing. Child tables are not touched and no content change is
	 * notified.
	 */
	public void deleteEventsFromPush(final Context context, final ContentResolver contentResolver, final String deleteArgs) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				if (deleteArgs != null && !deleteArgs.equals("")) {
					final Database dbHelper = Database.getInstance(context);
					final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
					sqlDB.beginTransaction();
					try {
						final String[] codes = deleteArgs.split(",");
						final StringBuilder deleteEvents = new StringBuilder("code").append(" in (");
						for (int i = 0; i < codes.length; i++) {
							// Trimming in place lets the array itself serve as the bound argument
							// list, one entry per placeholder.
							codes[i] = codes[i].trim();
							if (i > 0) deleteEvents.append(',');
							deleteEvents.append('?');
						}
						deleteEvents.append(')');
						sqlDB.delete("event", deleteEvents.toString(), codes);
						sqlDB.delete("myevent", deleteEvents.toString(), codes);
						sqlDB.setTransactionSuccessful();
					} finally {
						sqlDB.endTransaction();
					}
				}
			}

		});
	}

	/**
	 * Stores the public event list in one transaction: each event is upserted into event and its
	 * child lists are reconciled under its code. With forceRefresh, events not in this list are
	 * removed afterwards, along with child rows not owned by any remaining event or user event.
	 * The listener hears once, with SUCCESS (or UNKNOWN if the body threw) and the size of the
	 * list.
	 */
	public void insertEvents(final Context context, final ContentResolver contentResolver, final ArrayList<EventResponse> events, final StoreDataListener listener, final boolean forceRefresh, final String action) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				// A null list reports SUCCESS with count 0 without opening the database.
				if (events == null) listener.onFinishStore(action, Status.SUCCESS, 0);
				else {
					final Database dbHelper = Database.getInstance(context);
					final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
					Status stored = Status.UNKNOWN;
					sqlDB.beginTransaction();
					try {
						final ArrayList<String> eventsToKeep = new ArrayList<String>();
						for (final EventResponse event : events) {
							insertEvent(event, sqlDB, "event");
							// Each child reconcile skips its table when the list is null or empty,
							// so an event sent without, for example, sponsors keeps its stored
							// sponsors.
							insertDates(event.getDates(), sqlDB, event.getCode());
							insertSponsors(event.getSponsors(), sqlDB, event.getCode());
							insertSchedule(event.getSchedule(), sqlDB, event.getCode());
							insertSpeakers(event.getSpeakers(), sqlDB, event.getCode());
							eventsToKeep.add(String.valueOf(event.getCode()));
						}
						// deleteEvents extends eventsToKeep with codes from myevent, so the list
						// is not read again after this call.
						if (forceRefresh) deleteEvents(eventsToKeep, sqlDB, true);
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
	 * Same flow as insertEvents for the user's events, with two extra fields per event and
	 * attendees stored as well. is_past compares the start time, scaled to milliseconds, with the
	 * current clock. display_Order numbers events in list order, starting at 0 on a full refresh,
	 * or otherwise after the rows already stored.
	 */
	public void insertMyEvents(final Context context, final ContentResolver contentResolver, final ArrayList<MyEventResponse> events, final StoreDataListener listener, final boolean forceRefresh, final String action) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				if (events == null) listener.onFinishStore(action, Status.SUCCESS, 0);
				else {
					final Database dbHelper = Database.getInstance(context);
					final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
					Status stored = Status.UNKNOWN;
					sqlDB.beginTransaction();
					try {
						final ArrayList<String> eventsToKeep = new ArrayList<String>();
						final long currentMilis = new Date().getTime();
						// Example: without forceRefresh and with 3 rows already in myevent, two
						// incoming events get orders 3 and 4, whether they are new rows or updates
						// of stored ones.
						int index = forceRefresh ? 0 : getMyEventsIndex(sqlDB);
						for (final MyEventResponse event : events) {
							// The start time is scaled into a local value here, before insertEvent
							// scales the object's own field; reading it after insertEvent would
							// scale it twice.
							final long eventMilis = event.getDateIni() * 1000L;
							event.setIs_past(eventMilis <= currentMilis);
							event.setDisplay_Order(index++);
							insertEvent(event, sqlDB, "myevent");
							insertDates(event.getDates(), sqlDB, event.getCode());
							insertSponsors(event.getSponsors(), sqlDB, event.getCode());
							insertSchedule(event.getSchedule(), sqlDB, event.getCode());
							insertSpeakers(event.getSpeakers(), sqlDB, event.getCode());
							insertAttendee(event.getAttendees(), sqlDB, event.getCode());
							eventsToKeep.add(String.valueOf(event.getCode()));
						}
						// false makes myevent the main table, so public events that are still
						// stored keep their child rows.
						if (forceRefresh) deleteEvents(eventsToKeep, sqlDB, false);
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
	 * Returns the row count of myevent, or 0 when the query yields no rows; only _id is read, to
	 * keep the cursor small.
	 */
	private int getMyEventsIndex(final SQLiteDatabase sqlDB) {
		final Cursor myEvents = sqlDB.query("myevent", new String[] { "_id" }, null, null, null, null, null);
		try {
			if (myEvents != null && myEvents.moveToFirst()) return myEvents.getCount();
		} finally {
			if (myEvents != null) myEvents.close();
		}
		return 0;
	}

	/**
	 * Clears all user events. An empty keep list gives deleteEvents an empty where clause, which
	 * Android's delete runs with no WHERE, so every myevent row goes. Child rows not linked to a
	 * stored public event go too, and then the attendee table is emptied outright.
	 */
	public void deleteMyEvents(final Context context, final ContentResolver contentResolver) {
		DatabaseHelper.EXECUTOR_SERVICE.submit(new Runnable() {

			@Override
			public void run() {
				final Database dbHelper = Database.getInstance(context);
				final SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
				sqlDB.beginTransaction();
				try {
					deleteEvents(new ArrayList<String>(), sqlDB, false);
					sqlDB.delete("attendee", null, null);
					sqlDB.setTransactionSuccessful();
					contentResolver.notifyChange(Provider.MYEVENT_CONTENT_URI, null);
				} finally {
					sqlDB.endTransaction();
				}
			}

		});
	}

	/**
	 * Deletes rows of the main table (event when normalEvent is true, else myevent) whose code is
	 * not in eventsNotDelete. It then deletes child rows whose eventid is neither in that list nor
	 * a code present in the other table. The caller's list is extended in place. An empty list
	 * yields an empty clause, which deletes every row of the main table.
	 */
	private void deleteEvents(final ArrayList<String> eventsNotDelete, final SQLiteDatabase sqlDB, final boolean normalEvent) {
		String tableName;
		String associatedTableName;
		if (normalEvent) {
			tableName = "event";
			associatedTableName = "myevent";
		}
		else {
			tableName = "myevent";
			associatedTableName = "event";
		}
		final StringBuilder eventWhereClause = new StringBuilder();
		final StringBuilder associatedWhereClause = new StringBuilder();
		for (int i = 0; i < eventsNotDelete.size(); i++) {
			// For kept codes 5 and 8 this yields NOT code = ? AND NOT code = ? with arguments 5
			// and 8. The child clause is built in step, with the same placeholders on eventid.
			eventWhereClause.append(" NOT ").append("code").append(" = ?");
			associatedWhereClause.append(" NOT ").append("eventid").append(" = ?");
			if (i < eventsNotDelete.size() - 1) {
				eventWhereClause.append(" AND ");
				associatedWhereClause.append(" AND ");
			}
		}
		sqlDB.delete(tableName, eventWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
		// Child rows of events still stored in the other table must be kept as well
		Cursor cursor = sqlDB.query(associatedTableName, null, null, null, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final int event_id = cursor.getInt(cursor.getColumnIndex("code"));
					cursor.moveToNext();
					// Each code of the other table not yet kept adds one placeholder and one
					// argument, so clause and arguments stay the same length. With 5 and 8 kept
					// and the other table holding 8 and 9, the child clause ends up with three NOT
					// eventid = ? terms bound to 5, 8 and 9.
					if (!eventsNotDelete.contains(String.valueOf(event_id))) {
						// The AND is needed only when some term already precedes this one; with an
						// empty list the new term starts the clause.
						if (eventsNotDelete.size() > 0) associatedWhereClause.append(" AND ");
						associatedWhereClause.append(" NOT ").append("eventid").append(" = ?");
						eventsNotDelete.add(String.valueOf(event_id));
					}
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		// When both lists are empty the clause stays empty and each child table is cleared
		// entirely.
		sqlDB.delete("sponsor", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
		sqlDB.delete("date", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
		sqlDB.delete("schedule", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
		sqlDB.delete("speaker", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
		// Attendees are stored only under user events, so they are pruned only when myevent is the
		// main table.
		if (!normalEvent) sqlDB.delete("attendee", associatedWhereClause.toString(), eventsNotDelete.toArray(new String[0]));
	}

	/**
	 * Upserts one event by code into the given table. The start and end times are scaled by 1000
	 * on the event object before the write. An existing row is rewritten with the full content
	 * values on every call, and only a new row gets its id set on the object, from insert.
	 */
	private void insertEvent(final Event event, final SQLiteDatabase sqlDB, final String table_name) {
		final String selection_event = String.format("%s = ?", "code");
		final String[] selection_args = { String.valueOf(event.getCode()) };
		final Cursor eventCursor = sqlDB.query(table_name, null, selection_event, selection_args, null, null, null);
		try {
			event.setDateIni(event.getDateIni() * 1000L);
			event.setDateEnd(event.getDateEnd() * 1000L);
			if (eventCursor != null && eventCursor.getCount() > 0) sqlDB.update(table_name, event.getContentValues(), selection_event, selection_args);
			else event.setId(sqlDB.insert(table_name, null, event.getContentValues()));
		} finally {
			if (eventCursor != null) eventCursor.close();
		}
	}

	/**
	 * Reconciles one event's dates. Each date is tagged with event_id, has its date scaled by
	 * 1000, and is looked up by code, then inserted, or updated when its columns differ.
	 * Afterwards, dates of this event whose _id was not received are deleted. A null or empty list
	 * skips the whole step and leaves stored dates as they are.
	 */
	private void insertDates(final List<DateResponse> dates, final SQLiteDatabase sqlDB, final int event_id) {
		if (dates != null && dates.size() > 0) {
			final String selection_date = String.format("%s = ?", "code");
			// The argument list holds event_id first and then one _id per date, matching eventid =
			// ? AND NOT _id = ? AND ...; for dates with ids 10 and 11 under event 5 the arguments
			// are 5, 10, 11.
			final ArrayList<String> receivedItems = new ArrayList<String>(dates.size() + 1);
			receivedItems.add(String.valueOf(event_id));
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("eventid").append(" = ?");
			// Always true inside this branch, so the AND before the first NOT term is always
			// written.
			if (dates.size() > 0) whereClause.append(" AND ");
			for (int i = 0; i < dates.size(); i++) {
				final de.elnelor.model.Date date = dates.get(i);
				date.setEventId(event_id);
				date.setDate(date.getDate() * 1000L);
				final String[] selection_args = { String.valueOf(date.getCode()) };
				final Cursor dateCursor = sqlDB.query("date", DateTable.ALL_COLUMNS, selection_date, selection_args, null, null, null);
				try {
					if (dateCursor != null && dateCursor.getCount() > 0) {
						dateCursor.moveToFirst();
						final de.elnelor.model.Date dateDB = new de.elnelor.model.Date(dateCursor);
						// The stored _id is copied onto the incoming date, so the id added to the
						// delete arguments is the stored one.
						date.setId(dateDB.getId());
						if (!date.getContentValues().equals(dateDB.getContentValues())) sqlDB.update("date", date.getContentValues(), selection_date, selection_args);
					}
					else date.setId(sqlDB.insert("date", null, date.getContentValues()));
				} finally {
					if (dateCursor != null) dateCursor.close();
				}
				whereClause.append(" NOT ").append("_id").append(" = ?");
				if (i < dates.size() - 1) whereClause.append(" AND ");
				receivedItems.add(String.valueOf(date.getId()));
			}
			sqlDB.delete("date", whereClause.toString(), receivedItems.toArray(new String[0]));
		}
	}

	/**
	 * Same reconcile as insertDates, applied to sponsors with no time scaling: look up by code,
	 * insert or update on change, then delete this event's sponsors that were not received.
	 */
	private void insertSponsors(final List<SponsorResponse> sponsors, final SQLiteDatabase sqlDB, final int event_id) {
		if (sponsors != null && sponsors.size() > 0) {
			final String selection = String.format("%s = ?", "code");
			final ArrayList<String> receivedItems = new ArrayList<String>(sponsors.size() + 1);
			receivedItems.add(String.valueOf(event_id));
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("eventid").append(" = ?");
			if (sponsors.size() > 0) whereClause.append(" AND ");
			for (int i = 0; i < sponsors.size(); i++) {
				final SponsorResponse sponsor = sponsors.get(i);
				sponsor.setEventId(event_id);
				final String[] selection_args = { String.valueOf(sponsor.getCode()) };
				final Cursor sponsorCursor = sqlDB.query("sponsor", SponsorTable.ALL_COLUMNS, selection, selection_args, null, null, null);
				try {
					if (sponsorCursor != null && sponsorCursor.getCount() > 0) {
						sponsorCursor.moveToFirst();
						final Sponsor sponsorDB = new Sponsor(sponsorCursor);
						sponsor.setId(sponsorDB.getId());
						if (!sponsor.getContentValues().equals(sponsorDB.getContentValues())) sqlDB.update("sponsor", sponsor.getContentValues(), selection, selection_args);
					}
					else sponsor.setId(sqlDB.insert("sponsor", null, sponsor.getContentValues()));
				} finally {
					if (sponsorCursor != null) sponsorCursor.close();
				}
				whereClause.append(" NOT ").append("_id").append(" = ?");
				if (i < sponsors.size() - 1) whereClause.append(" AND ");
				receivedItems.add(String.valueOf(sponsor.getId()));
			}
			sqlDB.delete("sponsor", whereClause.toString(), receivedItems.toArray(new String[0]));
		}
	}

	/**
	 * Same reconcile as insertDates for schedule items, with both start and end times scaled by
	 * 1000 on the item before the comparison.
	 */
	private void insertSchedule(final List<ScheduleResponse> schedule, final SQLiteDatabase sqlDB, final int event_id) {
		if (schedule != null && schedule.size() > 0) {
			final String selection = String.format("%s = ?", "code");
			final ArrayList<String> receivedItems = new ArrayList<String>(schedule.size() + 1);
			receivedItems.add(String.valueOf(event_id));
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("eventid").append(" = ?");
			if (schedule.size() > 0) whereClause.append(" AND ");
			for (int i = 0; i < schedule.size(); i++) {
				final ScheduleResponse item = schedule.get(i);
				item.setEventId(event_id);
				item.setDateEnd(item.getDateEnd() * 1000L);
				item.setDateIni(item.getDateIni() * 1000L);
				final String[] selection_args = { String.valueOf(item.getCode()) };
				final Cursor scheduleCursor = sqlDB.query("schedule", ScheduleTable.ALL_COLUMNS, selection, selection_args, null, null, null);
				try {
					if (scheduleCursor != null && scheduleCursor.getCount() > 0) {
						scheduleCursor.moveToFirst();
						Schedule scheduleDB = new Schedule(scheduleCursor);
						item.setId(scheduleDB.getId());
						if (!item.getContentValues().equals(scheduleDB.getContentValues())) sqlDB.update("schedule", item.getContentValues(), selection, selection_args);
					}
					else item.setId(sqlDB.insert("schedule", null, item.getContentValues()));
				} finally {
					if (scheduleCursor != null) scheduleCursor.close();
				}
				whereClause.append(" NOT ").append("_id").append(" = ?");
				if (i < schedule.size() - 1) whereClause.append(" AND ");
				receivedItems.add(String.valueOf(item.getId()));
			}
			sqlDB.delete("schedule", whereClause.toString(), receivedItems.toArray(new String[0]));
		}
	}

	/**
	 * Same reconcile for speakers, except that an existing row is rewritten whether or not its
	 * values changed.
	 */
	private void insertSpeakers(final List<SpeakerResponse> speakers, final SQLiteDatabase sqlDB, final int event_id) {
		if (speakers != null && speakers.size() > 0) {
			final String selection = String.format("%s = ?", "code");
			final ArrayList<String> receivedItems = new ArrayList<String>(speakers.size() + 1);
			receivedItems.add(String.valueOf(event_id));
			final StringBuilder whereClause = new StringBuilder();
			whereClause.append("eventid").append(" = ?");
			if (speakers.size() > 0) whereClause.append(" AND ");
			for (int i = 0; i < speakers.size(); i++) {
				final Speaker speaker = speakers.get(i);
				speaker.setEventId(event_id);
				final String[] selection_args = { String.valueOf(speaker.getCode()) };
				final Cursor speakerCursor = sqlDB.query("speaker", SpeakerTable.ALL_COLUMNS, selection, selection_args, null, null, null);
				try {
					if (speakerCursor != null && speakerCursor.moveToFirst()) {
						final Speaker speakerDB = new Speaker(speakerCursor);
						speaker.setId(speakerDB.getId());
						sqlDB.update("speaker", speaker.getContentValues(), selection, selection_args);
					}
					else speaker.setId(sqlDB.insert("speaker", null, speaker.getContentValues()));
				} finally {
					if (speakerCursor != null) speakerCursor.close();
				}
				whereClause.append(" NOT ").append("_id").append(" = ?");
				if (i < speakers.size() - 1) whereClause.append(" AND ");
				receivedItems.add(String.valueOf(speaker.getId()));
			}
			sqlDB.delete("speaker", whereClause.toString(), receivedItems.toArray(new String[0]));
		}
	}

	/**
	 * Upserts attendees by code under event_id. Unlike the other child lists, no stale attendees
	 * are deleted here; they are pruned only by deleteEvents or deleteMyEvents. New rows do not
	 * get their id copied back onto the response.
	 */
	private void insertAttendee(final List<AttendeeResponse> attendees, final SQLiteDatabase sqlDB, final int event_id) {
		if (attendees != null && attendees.size() > 0) {
			final String selection = String.format("%s = ?", "code");
			for (final AttendeeResponse attendee_response : attendees) {
				attendee_response.setEventId(event_id);
				final String[] selection_args = { String.valueOf(attendee_response.getCode()) };
				Cursor attendeeCursor = sqlDB.query("attendee", AttendeeTable.ALL_COLUMNS, selection, selection_args, null, null, null);
				try {
					if (attendeeCursor != null && attendeeCursor.getCount() > 0) {
						attendeeCursor.moveToFirst();
						final Attendee attendeeDB = new Attendee(attendeeCursor);
						attendee_response.setId(attendeeDB.getId());
						sqlDB.update("attendee", attendee_response.getContentValues(), selection, selection_args);
					}
					else sqlDB.insert("attendee", null, attendee_response.getContentValues());
				} finally {
					if (attendeeCursor != null) attendeeCursor.close();
				}
			}
		}
	}

}
