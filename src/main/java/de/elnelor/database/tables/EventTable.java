/*
 * Describes the event table with its column names, a projection of all twelve columns, and SQL to
 * create, drop and insert rows. lat and lng are REAL, while dateini, dateend, code and sponsorid
 * are INTEGER.
 */
package de.elnelor.database.tables;

public interface EventTable
{
	public static final String TABLE_NAME = "event";

	static public final String ID = "_id";
	static public final String CODE = "code";
	static public final String DATEINI = "dateini";
	static public final String DATEEND = "dateend";
	static public final String TITLE = "title";
	static public final String LAT = "lat";
	static public final String LNG = "lng";
	static public final String PLACE = "place";
	static public final String WEBSITE = "website";
	static public final String DESCRIPTION = "description";
	static public final String INSCRIPTION_URL = "inscription_url";
	static public final String SPONSOR_ID = "sponsorid";

	/**
	 * When this is passed as the projection, cursor indices follow this order, so index 1 is
	 * dateini and index 2 is code.
	 */
	static public final String[] ALL_COLUMNS = new String[] {ID,DATEINI,CODE,DATEEND,TITLE,LAT,LNG,PLACE,WEBSITE,DESCRIPTION,INSCRIPTION_URL,SPONSOR_ID};

	public static final String WHERE_ID_EQUALS = ID + "=?";
	/**
	 * Unlike most tables here, dateini comes before code, so parameter 1 is dateini and parameter
	 * 2 is code; the eleven placeholders cover every column except _id.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + EventTable.TABLE_NAME + " (" + DATEINI + "," + CODE + "," + DATEEND + "," + TITLE + "," + LAT + "," + LNG + "," + PLACE + "," + WEBSITE + "," + DESCRIPTION + "," + INSCRIPTION_URL + "," + SPONSOR_ID + ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

	static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			DATEINI + " INTEGER," +
			CODE + " INTEGER," +
			DATEEND + " INTEGER," +
			TITLE + " TEXT," +
			LAT + " REAL," +
			LNG + " REAL," +
			PLACE + " TEXT," +
			WEBSITE + " TEXT," +
			DESCRIPTION + " TEXT," +
			INSCRIPTION_URL + " TEXT," +
			SPONSOR_ID + " INTEGER )";

	static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
