/*
 * Holds the column names and SQL text for the attendee table, which Database uses to create and
 * drop it and other code can use to query and insert rows.
 */
package de.elnelor.database.tables;

public interface AttendeeTable
{
	public static final String TABLE_NAME = "attendee";

	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String NAME = "name";
	static public final String EMAIL = "email";
	static public final String EVENT_ID = "eventid";

	static public final String[] ALL_COLUMNS = new String[] {ID,CODE,NAME,EMAIL,EVENT_ID};

	public static final String WHERE_ID_EQUALS = ID + "=?";
	/**
	 * Leaves out _id so AUTOINCREMENT assigns it; bind values in the order code, name, email,
	 * eventid to the four placeholders.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + AttendeeTable.TABLE_NAME + " (" + CODE + "," + NAME + "," + EMAIL + "," + EVENT_ID + ") VALUES ( ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			CODE + " INTEGER," +
			NAME + " TEXT," +
			EMAIL + " TEXT," +
			EVENT_ID + " INTEGER )";

	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
