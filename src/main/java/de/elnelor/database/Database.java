/*
 * Keeps one shared SQLiteOpenHelper for the app's local SQLite file, with a schema built from the
 * eight table interfaces. getInstance creates the helper on first use. onCreate runs each
 * SQL_CREATE, and onUpgrade drops every table and then calls onCreate, so any upward version
 * change leaves all tables empty.
 */
package de.elnelor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.elnelor.database.tables.AttendeeTable;
import de.elnelor.database.tables.DateTable;
import de.elnelor.database.tables.EventTable;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.database.tables.NotificationTable;
import de.elnelor.database.tables.ScheduleTable;
import de.elnelor.database.tables.SpeakerTable;
import de.elnelor.database.tables.SponsorTable;

public class Database extends SQLiteOpenHelper
{
    /**
     * Volatile so the double-checked test in createInstance never hands another thread a partly
     * built helper.
     */
    private static volatile Database INSTANCE;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that hold an older file.
     */
    private static final int DATABASE_VERSION = 23;
    private static final String DATABASE_NAME = "mdsdacpdatabase.db";

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first caller's context builds the helper; contexts passed on later calls are
     * ignored.
     */
    private static void createInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Database.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Database(context);
                }
            }
        }
    }
    public static Database getInstance(Context context){
        createInstance(context);
        return INSTANCE;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(EventTable.SQL_CREATE);
        db.execSQL(DateTable.SQL_CREATE);
        db.execSQL(SponsorTable.SQL_CREATE);
        db.execSQL(ScheduleTable.SQL_CREATE);
        db.execSQL(SpeakerTable.SQL_CREATE);
        db.execSQL(MyEventTable.SQL_CREATE);
        db.execSQL(AttendeeTable.SQL_CREATE);
        db.execSQL(NotificationTable.SQL_CREATE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeDropTablesAndCreate(db);
    }

    /**
     * The drops come first so the CREATE TABLE statements in onCreate do not meet tables that
     * already exist.
     */
    private final void onUpgradeDropTablesAndCreate(SQLiteDatabase db) {
        db.execSQL(EventTable.SQL_DROP);
        db.execSQL(DateTable.SQL_DROP);
        db.execSQL(SponsorTable.SQL_DROP);
        db.execSQL(ScheduleTable.SQL_DROP);
        db.execSQL(SpeakerTable.SQL_DROP);
        db.execSQL(MyEventTable.SQL_DROP);
        db.execSQL(AttendeeTable.SQL_DROP);
        db.execSQL(NotificationTable.SQL_DROP);
        onCreate(db);
    }
}
