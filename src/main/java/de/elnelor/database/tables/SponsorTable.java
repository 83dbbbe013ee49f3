/*
 * Provides the sponsor table's column names and the SQL to create, drop and insert rows with a
 * name, picture, description, link and eventid.
 */
package de.elnelor.database.tables;

public interface SponsorTable
{
	public static final String TABLE_NAME = "sponsor";

	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String NAME = "name";
	static public final String PICTURE = "picture";
	static public final String DESCRIPTION = "description";
	static public final String LINK = "link";
	static public final String EVENT_ID = "eventid";

	/**
	 * Matches the CREATE column order, so a cursor from this projection has _id at index 0 and
	 * eventid at index 6.
	 */
	static public final String[] ALL_COLUMNS = new String[] {ID,CODE,NAME,PICTURE,DESCRIPTION,LINK,EVENT_ID};

	public static final String WHERE_ID_EQUALS = ID + "=?";
	public static final String SQL_INSERT = "INSERT INTO " + SponsorTable.TABLE_NAME + " (" + CODE + "," + NAME + "," + PICTURE + "," + DESCRIPTION + "," + LINK + "," + EVENT_ID + ") VALUES ( ?, ?, ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			CODE + " INTEGER," +
			NAME + " TEXT," +
			PICTURE + " TEXT," +
			DESCRIPTION + " TEXT," +
			LINK + " TEXT," +
			EVENT_ID + " INTEGER )";

	/**
	 * IF EXISTS lets Database.onUpgrade run this even when the table was never created.
	 */
	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
