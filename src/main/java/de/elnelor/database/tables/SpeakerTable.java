/*
 * Gives the speaker table's column names and the SQL to create, drop and insert rows that hold a
 * name, curriculum text, picture text and an eventid.
 */
package de.elnelor.database.tables;

public interface SpeakerTable
{
	public static final String TABLE_NAME = "speaker";


	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String NAME = "name";
	static public final String CURRICULUM = "curriculum";
	static public final String PICTURE = "picture";
	static public final String EVENT_ID = "eventid";

	static public final String[] ALL_COLUMNS = new String[] {ID,CODE,NAME,CURRICULUM,PICTURE,EVENT_ID};

	/**
	 * Used as a selection with a single argument, the _id to match.
	 */
	public static final String WHERE_ID_EQUALS = ID + "=?";
	/**
	 * Five placeholders, bound as code, name, curriculum, picture, eventid; _id is assigned by
	 * AUTOINCREMENT.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + SpeakerTable.TABLE_NAME + " (" + CODE + "," + NAME + "," + CURRICULUM + "," + PICTURE + "," + EVENT_ID + ") VALUES ( ?, ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			CODE + " INTEGER," +
			NAME + " TEXT," +
			CURRICULUM + " TEXT," +
			PICTURE + " TEXT," +
			EVENT_ID + " INTEGER )";

	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
