/*
 * Lists the schedule table's columns and its create, drop and insert SQL; each row holds a title,
 * a description, dateini and dateend values, and an eventid.
 */
package de.elnelor.database.tables;

public interface ScheduleTable
{
	public static final String TABLE_NAME = "schedule";

	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String TITLE = "title";
	static public final String DESCRIPTION = "description";
	static public final String DATEINI = "dateini";
	static public final String DATEEND = "dateend";
	static public final String EVENT_ID = "eventid";

	/**
	 * Same order as the CREATE statement, so cursor index 0 is _id and index 6 is eventid.
	 */
	static public final String[] ALL_COLUMNS = new String[] {ID,CODE,TITLE,DESCRIPTION,DATEINI,DATEEND,EVENT_ID};

	public static final String WHERE_ID_EQUALS = ID + "=?";
	/**
	 * Six placeholders, bound as code, title, description, dateini, dateend, eventid.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + ScheduleTable.TABLE_NAME + " (" + CODE + "," + TITLE + "," + DESCRIPTION + "," + DATEINI + "," + DATEEND + "," + EVENT_ID + ") VALUES ( ?, ?, ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			CODE + " INTEGER," +
			TITLE + " TEXT," +
			DESCRIPTION + " TEXT," +
			DATEINI + " INTEGER," +
			DATEEND + " INTEGER," +
			EVENT_ID + " INTEGER )";

	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
