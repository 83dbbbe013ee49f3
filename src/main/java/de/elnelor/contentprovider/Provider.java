/*
 * Exposes the app's SQLite tables for events, dates, sponsors, schedules, speakers, personal
 * events, attendees and notifications through one ContentProvider authority. Each resource has a
 * public content URI, a nested contract class with its MIME types and column list, and a pair of
 * private match codes: one for the whole table and one for a single row addressed by a numeric id.
 * A static UriMatcher maps incoming URIs to those codes, and getType, insert, update, delete and
 * query each switch on the code to pick the table and, for row URIs, add an _id condition. Writes
 * run in a transaction on the writable connection and notify the content resolver when rows
 * change. Queries register their cursor for change notifications on the requested URI. Every
 * operation relies on the db field set in onCreate.
 */
package de.elnelor.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import de.elnelor.database.Database;
import de.elnelor.database.tables.AttendeeTable;
import de.elnelor.database.tables.DateTable;
import de.elnelor.database.tables.EventTable;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.database.tables.NotificationTable;
import de.elnelor.database.tables.ScheduleTable;
import de.elnelor.database.tables.SpeakerTable;
import de.elnelor.database.tables.SponsorTable;

/**
 * <h3>Provider</h3>
 * <p>
 * The Provider class provides access to the content stored in the provider.
 * Exposed URIs and its matches are defined within this class. As well as the
 * classes representing the content in the db. Functionality of the
 * ContentProvider is defined here and should not be called within the
 * activities directly.
 * </p>
 */
public class Provider extends ContentProvider {

	/**
	 * Base Strings
	 */
	public static final String AUTHORITY = "events.symposium.omt.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Log tag used by the insert error logging, built from the canonical class name.
	 */
	private static final String TAG = Provider.class.getCanonicalName();

	/**
	 * Event
	 */
	public static final Uri EVENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, EventContent.CONTENT_PATH);

	/**
	 * Contract for the event resource. CONTENT_PATH feeds both the public URI and the matcher
	 * patterns, so changing it changes both at once. BaseColumns supplies the _id column name that
	 * the row-level conditions below filter on.
	 */
	public static final class EventContent implements BaseColumns {
		public static final String CONTENT_PATH = "event";
		/**
		 * For this class the directory type is "vnd.android.cursor.dir/vnd.elnelor.event" and the
		 * item type is "vnd.android.cursor.item/vnd.elnelor.event".
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		/**
		 * Refers to the same array object held by EventTable, so the contract and the table share
		 * one column list.
		 */
		public static final String[] ALL_COLUMNS = EventTable.ALL_COLUMNS;
	}

	/**
	 * Match codes come in pairs per resource, a directory code and a row code. Each value from 0
	 * to 15 is used once, and the switches in getType, insert, update, delete and query depend on
	 * the codes being distinct.
	 */
	private static final int EVENT_DIR = 0;
	private static final int EVENT_ID = 1;

	/**
	 * Event Date
	 */
	public static final Uri DATE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, DateContent.CONTENT_PATH);

	/**
	 * Same layout as EventContent, for the resource at path date.
	 */
	public static final class DateContent implements BaseColumns {
		public static final String CONTENT_PATH = "date";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = DateTable.ALL_COLUMNS;
	}

	/**
	 * Date codes, paired in the same way as the event codes.
	 */
	private static final int DATE_DIR = 2;
	private static final int DATE_ID = 3;

	/**
	 * Sponsor
	 */
	public static final Uri SPONSOR_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SponsorContent.CONTENT_PATH);

	public static final class SponsorContent implements BaseColumns {
		public static final String CONTENT_PATH = "sponsor";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = SponsorTable.ALL_COLUMNS;
	}

	private static final int SPONSOR_DIR = 4;
	private static final int SPONSOR_ID = 5;

	/**
	 * Schedule
	 */
	public static final Uri SCHEDULE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, ScheduleContent.CONTENT_PATH);

	public static final class ScheduleContent implements BaseColumns {
		public static final String CONTENT_PATH = "schedule";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = ScheduleTable.ALL_COLUMNS;
	}

	private static final int SCHEDULE_DIR = 6;
	private static final int SCHEDULE_ID = 7;

	/**
	 * Speaker
	 */
	public static final Uri SPEAKER_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SpeakerContent.CONTENT_PATH);

	public static final class SpeakerContent implements BaseColumns {
		public static final String CONTENT_PATH = "speaker";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = SpeakerTable.ALL_COLUMNS;
	}

	private static final int SPEAKER_DIR = 8;
	private static final int SPEAKER_ID = 9;
	
	/**
	 * MyEvent
	 */
	public static final Uri MYEVENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, MyEventContent.CONTENT_PATH);

	public static final class MyEventContent implements BaseColumns {
		public static final String CONTENT_PATH = "myevent";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = MyEventTable.ALL_COLUMNS;
	}

	private static final int MYEVENT_DIR = 10;
	private static final int MYEVENT_ID = 11;
	
	/**
	 * Attendee
	 */
	public static final Uri ATTENDEE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, AttendeeContent.CONTENT_PATH);

	public static final class AttendeeContent implements BaseColumns {
		public static final String CONTENT_PATH = "attendee";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = AttendeeTable.ALL_COLUMNS;
	}

	private static final int ATTENDEE_DIR = 12;
	private static final int ATTENDEE_ID = 13;
	
	/**
	 * Notifications
	 */
	public static final Uri NOTIFICATIONS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, NotificationsContent.CONTENT_PATH);

	/**
	 * Contract for notifications. Its URI path is notifications, but every SQL call below uses the
	 * table name notification, so the two strings are not interchangeable.
	 */
	public static final class NotificationsContent implements BaseColumns {
		public static final String CONTENT_PATH = "notifications";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.elnelor." + CONTENT_PATH;
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.elnelor."
				+ CONTENT_PATH;
		public static final String[] ALL_COLUMNS = NotificationTable.ALL_COLUMNS;
	}

	/**
	 * The last pair of codes. A new resource needs two further unique codes, two patterns in the
	 * static block, and a branch in each of the five switches.
	 */
	private static final int NOTIFICATIONS_DIR = 14;
	private static final int NOTIFICATIONS_ID = 15;
	
	/**
	 * Uri Matcher
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, EventContent.CONTENT_PATH, EVENT_DIR);
		URI_MATCHER.addURI(AUTHORITY, EventContent.CONTENT_PATH + "/#", EVENT_ID);

		URI_MATCHER.addURI(AUTHORITY, DateContent.CONTENT_PATH, DATE_DIR);
		URI_MATCHER.addURI(AUTHORITY, DateContent.CONTENT_PATH + "/#", DATE_ID);

		URI_MATCHER.addURI(AUTHORITY, SponsorContent.CONTENT_PATH, SPONSOR_DIR);
		URI_MATCHER.addURI(AUTHORITY, SponsorContent.CONTENT_PATH + "/#", SPONSOR_ID);

		URI_MATCHER.addURI(AUTHORITY, ScheduleContent.CONTENT_PATH, SCHEDULE_DIR);
		URI_MATCHER.addURI(AUTHORITY, ScheduleContent.CONTENT_PATH + "/#", SCHEDULE_ID);

		URI_MATCHER.addURI(AUTHORITY, SpeakerContent.CONTENT_PATH, SPEAKER_DIR);
		URI_MATCHER.addURI(AUTHORITY, SpeakerContent.CONTENT_PATH + "/#", SPEAKER_ID);
		
		URI_MATCHER.addURI(AUTHORITY, MyEventContent.CONTENT_PATH, MYEVENT_DIR);
		URI_MATCHER.addURI(AUTHORITY, MyEventContent.CONTENT_PATH + "/#", MYEVENT_ID);
		
		URI_MATCHER.addURI(AUTHORITY, AttendeeContent.CONTENT_PATH, ATTENDEE_DIR);
		URI_MATCHER.addURI(AUTHORITY, AttendeeContent.CONTENT_PATH + "/#", ATTENDEE_ID);
		
		URI_MATCHER.addURI(AUTHORITY, NotificationsContent.CONTENT_PATH, NOTIFICATIONS_DIR);
		URI_MATCHER.addURI(AUTHORITY, NotificationsContent.CONTENT_PATH + "/#", NOTIFICATIONS_ID);
	}

	/**
	 * From here only ContentProvider overrides and functionality
	 */
	private Database db;

	/**
	 * Gets the database helper from the context once. Every later operation reads db through it.
	 * Returning true reports that initialization succeeded.
	 */
	@Override
	public final boolean onCreate() {
		db = Database.getInstance(getContext());
		return true;
	}

	@Override
	public final String getType(final Uri uri) {
		// Every case below assigns a type or throws, so this empty initial value is never
		// returned.
		String content_type = "";
		
		// Directory codes return the vnd.android.cursor.dir type and row codes the
		// vnd.android.cursor.item type; speaker/3, for example, yields the item type ending in
		// vnd.elnelor.speaker.
		switch (URI_MATCHER.match(uri)) {
		case EVENT_DIR:
			content_type = EventContent.CONTENT_TYPE;
			break;
		case EVENT_ID:
			content_type = EventContent.CONTENT_ITEM_TYPE;
			break;
		case DATE_DIR:
			content_type = DateContent.CONTENT_TYPE;
			break;
		case DATE_ID:
			content_type = DateContent.CONTENT_ITEM_TYPE;
			break;
		case SPONSOR_DIR:
			content_type = SponsorContent.CONTENT_TYPE;
			break;
		case SPONSOR_ID:
			content_type = SponsorContent.CONTENT_ITEM_TYPE;
			break;
		case SCHEDULE_DIR:
			content_type = ScheduleContent.CONTENT_TYPE;
			break;
		case SCHEDULE_ID:
			content_type = ScheduleContent.CONTENT_ITEM_TYPE;
			break;
		case SPEAKER_DIR:
			content_type = SpeakerContent.CONTENT_TYPE;
			break;
		case SPEAKER_ID:
			content_type = SpeakerContent.CONTENT_ITEM_TYPE;
			break;
		case MYEVENT_DIR:
			content_type = MyEventContent.CONTENT_TYPE;
			break;
		case MYEVENT_ID:
			content_type = MyEventContent.CONTENT_ITEM_TYPE;
			break;
		case ATTENDEE_DIR:
			content_type = AttendeeContent.CONTENT_TYPE;
			break;
		case ATTENDEE_ID:
			content_type = AttendeeContent.CONTENT_ITEM_TYPE;
			break;
		case NOTIFICATIONS_DIR:
			content_type = NotificationsContent.CONTENT_TYPE;
			break;
		case NOTIFICATIONS_ID:
			content_type = NotificationsContent.CONTENT_ITEM_TYPE;
			break;
			
		default:
			// Unknown URIs raise IllegalArgumentException rather than returning a null type.
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return content_type;
	}

	/**
	 * Inserts one row into the table chosen by the URI and returns the new row's URI, or null if
	 * anything fails. The directory and row codes of a resource share a branch, so an id in the
	 * request URI is ignored and the database assigns the id: inserting through event/7 can yield
	 * event/42.
	 */
	@Override
	public final Uri insert(final Uri uri, final ContentValues values) {
		long eventid;
		long dateid;
		long scheduleid;
		long sponsorid;
		long speakerid;
		long myeventid;
		long attendeeid;
		long notificationsid;
		Uri newUri;
		// Obtained before the try block because the finally clause must end the transaction on
		// this same connection.
		final SQLiteDatabase db_connection = db.getWritableDatabase();
		
		try {
			// The transaction starts before matching. If anything throws, setTransactionSuccessful
			// is skipped, so endTransaction in the finally clause rolls the insert back.
			db_connection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			case EVENT_DIR:
			case EVENT_ID:
				// insertOrThrow raises an exception on failure instead of returning -1, so a
				// failed insert goes straight to the catch block and neither notifies observers
				// nor marks the transaction successful.
				eventid = db_connection.insertOrThrow("event", null, values);
				newUri = ContentUris.withAppendedId(EVENT_CONTENT_URI, eventid);
				getContext().getContentResolver().notifyChange(newUri, null);
				// Marked successful only after the insert and the notification have both completed
				// without throwing.
				db_connection.setTransactionSuccessful();
				break;
			case DATE_DIR:
			case DATE_ID:
				dateid = db_connection.insertOrThrow("date", null, values);
				newUri = ContentUris.withAppendedId(DATE_CONTENT_URI, dateid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case SPONSOR_DIR:
			case SPONSOR_ID:
				sponsorid = db_connection.insertOrThrow("sponsor", null, values);
				newUri = ContentUris.withAppendedId(SPONSOR_CONTENT_URI, sponsorid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case SCHEDULE_DIR:
			case SCHEDULE_ID:
				scheduleid = db_connection.insertOrThrow("schedule", null, values);
				newUri = ContentUris.withAppendedId(SCHEDULE_CONTENT_URI, scheduleid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case SPEAKER_DIR:
			case SPEAKER_ID:
				speakerid = db_connection.insertOrThrow("speaker", null, values);
				newUri = ContentUris.withAppendedId(SPEAKER_CONTENT_URI, speakerid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case MYEVENT_DIR:
			case MYEVENT_ID:
				myeventid = db_connection.insertOrThrow("myevent", null, values);
				newUri = ContentUris.withAppendedId(MYEVENT_CONTENT_URI, myeventid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case ATTENDEE_DIR:
			case ATTENDEE_ID:
				attendeeid = db_connection.insertOrThrow("attendee", null, values);
				newUri = ContentUris.withAppendedId(ATTENDEE_CONTENT_URI, attendeeid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			case NOTIFICATIONS_DIR:
			case NOTIFICATIONS_ID:
				// The table name is singular here, while the URI path is plural.
				notificationsid = db_connection.insertOrThrow("notification", null, values);
				newUri = ContentUris.withAppendedId(NOTIFICATIONS_CONTENT_URI, notificationsid);
				getContext().getContentResolver().notifyChange(newUri, null);
				db_connection.setTransactionSuccessful();
				break;
			default:				
				// The catch block below also handles this exception, so an unsupported URI makes
				// insert log and return null instead of throwing, unlike getType, update, delete
				// and query.
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} catch (Exception exc) {
			// Every failure, including an unsupported URI, is logged with its stack trace and
			// reaches the caller only as a null result.
			Log.e(TAG, "Insert Exception", exc);
			newUri = null;
		} finally {
			// Commits if the matched branch called setTransactionSuccessful, otherwise rolls back.
			db_connection.endTransaction();
		}
		// Holds the appended row URI on success and null after any exception.
		return newUri;
	}

	/**
	 * Updates rows in the matched table and returns their count. Directory URIs pass the caller's
	 * selection unchanged, and row URIs combine the id from the URI with it. There is no catch
	 * here, so a database error or an unsupported URI reaches the caller after the finally clause
	 * rolls back.
	 */
	@Override
	public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		int updated_rows;
		Long id;
		
		final SQLiteDatabase db_connection = db.getWritableDatabase();
		try {
			db_connection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			case EVENT_DIR:
				updated_rows = db_connection.update("event",
													values,
													selection,
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case EVENT_ID:
				// parseId reads the last path segment as a number; the matcher has already
				// required that segment to be numeric.
				id = ContentUris.parseId(uri);
				// The id condition comes before the caller's selection, which is wrapped in
				// parentheses so an OR inside it cannot widen the match. event/5 with selection
				// "title=?" produces "_id=5 AND (title=?)", and an empty or null selection leaves
				// just "_id=5". selectionArgs still bind only to placeholders in the caller's
				// part.
				updated_rows = db_connection.update("event",
													values,
													"_id=" + id 
													+ (TextUtils.isEmpty(selection) ?
															"" : " AND (" + selection + ")"),
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			// Directory branches apply the caller's selection to the whole table; a null selection
			// updates every row.
			case DATE_DIR:
				updated_rows = db_connection.update("date",
													values,
													selection,
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case DATE_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("date",
													values,
													"_id=" + id 
													+ (TextUtils.isEmpty(selection) ?
															"" : " AND (" + selection + ")"),
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SPONSOR_DIR:
				updated_rows = db_connection.update("sponsor",
													values,
													selection,
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SPONSOR_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("sponsor",
													values,
													"_id=" + id 
													+ (TextUtils.isEmpty(selection) ?
															"" : " AND (" + selection + ")"),
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SCHEDULE_DIR:
				updated_rows = db_connection.update("schedule",
													values,
													selection,
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SCHEDULE_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("schedule",
													values,
													"_id=" + id 
													+ (TextUtils.isEmpty(selection) ?
															"" : " AND (" + selection + ")"),
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SPEAKER_DIR:
				updated_rows = db_connection.update("speaker",
													values,
													selection,
													selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case SPEAKER_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("speaker",
						values,
						"_id=" + id 
						+ (TextUtils.isEmpty(selection) ?
								"" : " AND (" + selection + ")"),
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case MYEVENT_DIR:
				updated_rows = db_connection.update("myevent",
						values,
						selection,
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case MYEVENT_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("myevent",
						values,
						"_id=" + id 
						+ (TextUtils.isEmpty(selection) ?
								"" : " AND (" + selection + ")"),
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case ATTENDEE_DIR:
				updated_rows = db_connection.update("attendee",
						values,
						selection,
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case ATTENDEE_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("attendee",
						values,
						"_id=" + id 
						+ (TextUtils.isEmpty(selection) ?
								"" : " AND (" + selection + ")"),
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case NOTIFICATIONS_DIR:
				updated_rows = db_connection.update("notification",
						values,
						selection,
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			case NOTIFICATIONS_ID:
				id = ContentUris.parseId(uri);
				updated_rows = db_connection.update("notification",
						values,
						"_id=" + id 
						+ (TextUtils.isEmpty(selection) ?
								"" : " AND (" + selection + ")"),
						selectionArgs);
				db_connection.setTransactionSuccessful();
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} finally {
			// Commits only if a branch reached setTransactionSuccessful; the row count is read
			// after this, so observers never hear of a rolled-back update.
			db_connection.endTransaction();
		}
		// Observers are notified only when at least one row changed, after the transaction has
		// ended, and with the request URI rather than with each row's URI.
		if (updated_rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return updated_rows;
	}

	/**
	 * Deletes rows from the matched table and returns how many were removed. Like update, it does
	 * not catch exceptions, and the finally clause rolls back on any failure.
	 */
	@Override
	public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		int deleted_rows;

		final SQLiteDatabase db_connection = db.getWritableDatabase();
		try {
			db_connection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			case EVENT_DIR:
				// With a null selection, SQLiteDatabase.delete removes every row of the table.
				deleted_rows = db_connection.delete("event",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case EVENT_ID:
				// For row URIs the caller's selection and selectionArgs are ignored. The second
				// path segment, a numeric id checked by the matcher, is bound as the only
				// argument, so sponsor/8 deletes exactly the row whose _id is 8.
				deleted_rows = db_connection.delete("event",
													"_id=?",
													new String[] {uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case DATE_DIR:
				deleted_rows = db_connection.delete("date",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case DATE_ID:
				deleted_rows = db_connection.delete("date",
													"_id=?",
													new String[] {uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case SPONSOR_DIR:
				deleted_rows = db_connection.delete("sponsor",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case SPONSOR_ID:
				deleted_rows = db_connection.delete("sponsor",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case SCHEDULE_DIR:
				deleted_rows = db_connection.delete("schedule",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case SCHEDULE_ID:
				deleted_rows = db_connection.delete("schedule",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case SPEAKER_DIR:
				deleted_rows = db_connection.delete("speaker",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case SPEAKER_ID:
				deleted_rows = db_connection.delete("speaker",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case MYEVENT_DIR:
				deleted_rows = db_connection.delete("myevent",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case MYEVENT_ID:
				deleted_rows = db_connection.delete("myevent",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case ATTENDEE_DIR:
				deleted_rows = db_connection.delete("attendee",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case ATTENDEE_ID:
				deleted_rows = db_connection.delete("attendee",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			case NOTIFICATIONS_DIR:
				deleted_rows = db_connection.delete("notification",
													selection, 
													selectionArgs);				
				db_connection.setTransactionSuccessful();
				break;
			case NOTIFICATIONS_ID:
				deleted_rows = db_connection.delete("notification",
													"_id=?",
													new String[]{uri.getPathSegments().get(1)});
				db_connection.setTransactionSuccessful();
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} finally {
			// Ends the transaction on every path, so a failed delete leaves the table unchanged.
			db_connection.endTransaction();
		}
		
		// Same rule as in update: no notification when nothing was deleted.
		if (deleted_rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			
		}
		
		return deleted_rows;
	}

	/**
	 * Builds a read query for the matched table, filters by id for row URIs, and returns a cursor
	 * tied to the request URI. Unsupported URIs throw before any query runs.
	 */
	@Override
	public final Cursor query(final Uri uri, 
			final String[] projection, 
			final String selection,
			final String[] selectionArgs, 
			final String sortOrder) {

		// A new builder is made on each call, so table and where settings never carry over between
		// queries.
		final SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
		// Reads use the readable connection and no transaction, since this method only selects.
		final SQLiteDatabase db_connection = db.getReadableDatabase();

		switch (URI_MATCHER.match(uri)) {
		case EVENT_DIR:
			querybuilder.setTables("event");
			break;
		case EVENT_ID:
			querybuilder.setTables("event");
			// appendWhere adds the id as a fixed condition that SQLiteQueryBuilder joins to the
			// caller's selection with AND. The segment is digits only because of the # pattern, so
			// event/5 with selection "day=?" filters on both conditions.
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case DATE_DIR:
			querybuilder.setTables("date");
			break;
		case DATE_ID:
			querybuilder.setTables("date");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case SPONSOR_DIR:
			querybuilder.setTables("sponsor");
			break;
		case SPONSOR_ID:
			querybuilder.setTables("sponsor");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case SCHEDULE_DIR:
			querybuilder.setTables("schedule");
			break;
		case SCHEDULE_ID:
			querybuilder.setTables("schedule");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case SPEAKER_DIR:
			querybuilder.setTables("speaker");
			break;
		case SPEAKER_ID:
			querybuilder.setTables("speaker");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case MYEVENT_DIR:
			querybuilder.setTables("myevent");
			break;
		case MYEVENT_ID:
			querybuilder.setTables("myevent");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case ATTENDEE_DIR:
			querybuilder.setTables("attendee");
			break;
		case ATTENDEE_ID:
			querybuilder.setTables("attendee");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case NOTIFICATIONS_DIR:
			// Same singular table name as in the write methods, behind the plural notifications
			// path.
			querybuilder.setTables("notification");
			break;
		case NOTIFICATIONS_ID:
			querybuilder.setTables("notification");
			querybuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
			
		default:
			// Thrown before any database access, so a bad URI never opens a query.
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}
		
		// The two nulls are groupBy and having, which no URI here uses; projection, selection,
		// arguments and sortOrder pass through unchanged.
		Cursor cursor = querybuilder.query(db_connection, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the request URI lets a notifyChange from insert, update or delete on that
		// URI reach this cursor, so whatever holds it can requery.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);		
		return cursor;
	}
}
