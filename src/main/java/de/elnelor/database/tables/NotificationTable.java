/*
 * Defines the notification table's columns and SQL; each row carries an event number, a partner
 * number, a delivery_date stored as INTEGER, and an isnew flag.
 */
package de.elnelor.database.tables;

public interface NotificationTable {

    public static final String TABLE_NAME = "notification";

    static public final String ID = "_id";
    static public final String CODE = "code";
    /**
     * The column is event_id with an underscore, unlike eventid in the other tables, so joins or
     * shared code must use this constant.
     */
    static public final String EVENT_ID = "event_id";
    static public final String PARTNER_ID = "partner_id";
    static public final String DELIVERY_DATE = "delivery_date";
    static public final String TITLE = "title";
    static public final String BODY = "body";
    static public final String ISNEW = "isnew";

    static public final String[] ALL_COLUMNS = new String[] {ID,CODE,EVENT_ID,PARTNER_ID,DELIVERY_DATE,TITLE,BODY,ISNEW};

    public static final String WHERE_ID_EQUALS = ID + "=?";
    /**
     * Seven placeholders in the order code, event_id, partner_id, delivery_date, title, body,
     * isnew; _id comes from AUTOINCREMENT.
     */
    public static final String SQL_INSERT = "INSERT INTO " + NotificationTable.TABLE_NAME + " (" + CODE + "," + EVENT_ID + "," + PARTNER_ID + "," + DELIVERY_DATE + "," + TITLE + "," + BODY + "," + ISNEW + ") VALUES ( ?, ?, ?, ?, ?, ?, ? )";

    static public final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            CODE + " INTEGER," +
            EVENT_ID + " INTEGER," +
            PARTNER_ID + " INTEGER," +
            DELIVERY_DATE + " INTEGER," +
            TITLE + " TEXT," +
            BODY + " TEXT," +
            ISNEW + " NUMERIC )";

    static public final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
