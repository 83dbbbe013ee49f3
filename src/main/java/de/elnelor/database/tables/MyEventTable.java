/*
 * Describes the myevent table, which repeats the event-style fields and adds qr_img, display_order
 * and is_past columns, along with the SQL to create, drop and insert its rows.
 */
package de.elnelor.database.tables;

public interface MyEventTable {

    public static final String TABLE_NAME = "myevent";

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
    static public final String QR_IMG = "qr_img";
    static public final String DISPLAY_ORDER = "display_order";
    /**
     * Declared NUMERIC, so SQLite stores values such as 0 and 1 as integers.
     */
    static public final String IS_PAST = "is_past";

    /**
     * Ordered like the CREATE statement, so a cursor built with this projection has _id at index 0
     * and is_past at index 12.
     */
    static public final String[] ALL_COLUMNS = new String[] {ID,CODE,DATEINI,DATEEND,TITLE,LAT,LNG,PLACE,WEBSITE,DESCRIPTION,QR_IMG,DISPLAY_ORDER,IS_PAST};

    public static final String WHERE_ID_EQUALS = ID + "=?";
    /**
     * Twelve placeholders that take code through is_past in the order listed; _id is omitted so
     * AUTOINCREMENT assigns it.
     */
    public static final String SQL_INSERT = "INSERT INTO " + MyEventTable.TABLE_NAME + " (" + CODE + "," + DATEINI + "," + DATEEND + "," + TITLE + "," + LAT + "," + LNG + "," + PLACE + "," + WEBSITE + "," + DESCRIPTION + "," + QR_IMG +"," + DISPLAY_ORDER +"," + IS_PAST+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            CODE + " INTEGER," +
            DATEINI + " INTEGER," +
            DATEEND + " INTEGER," +
            TITLE + " TEXT," +
            LAT + " REAL," +
            LNG + " REAL," +
            PLACE + " TEXT," +
            WEBSITE + " TEXT," +
            DESCRIPTION + " TEXT," +
            QR_IMG + " TEXT," +
            DISPLAY_ORDER + " INTEGER," +
            IS_PAST + " NUMERIC )";

    static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
