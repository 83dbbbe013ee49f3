/*
 * Names the columns of the date table and supplies its create, drop and insert statements; the
 * date column is stored as INTEGER and has the same name as the table.
 */
package de.elnelor.database.tables;

public interface DateTable
{
	public static final String TABLE_NAME = "date";

	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String DATE = "date";
	static public final String TITLE = "title";
	static public final String DESCRIPTION = "description";
	static public final String EVENT_ID = "eventid";

	static public final String[] ALL_COLUMNS = new String[] {ID,CODE,DATE,TITLE,DESCRIPTION,EVENT_ID};

	/**
	 * A selection string that needs exactly one argument, the row's _id.
	 */
	public static final String WHERE_ID_EQUALS = ID + "=?";
	/**
	 * Five placeholders, bound as code, date, title, description, eventid; _id is left for
	 * AUTOINCREMENT to fill.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + DateTable.TABLE_NAME + " (" + CODE + "," + DATE + "," + TITLE + "," + DESCRIPTION + "," + EVENT_ID + ") VALUES ( ?, ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			CODE + " INTEGER," +
			DATE + " INTEGER," +
			TITLE + " TEXT," +
			DESCRIPTION + " TEXT," +
			EVENT_ID + " INTEGER )";

	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
