/*
 * Checks the Database helper's schema: version 23 with eight named tables, and that opening a
 * version-22 file drops and recreates the tables, losing their rows. assertSchema lists the user
 * tables from sqlite_master. freshDatabase clears the singleton first, so the helper opens the
 * file again in each test.
 */
package de.elnelor.database;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.EventTable;
import de.elnelor.database.tables.NotificationTable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        Field instance = Database.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void assertSchema() {
        SQLiteDatabase db = Database.getInstance(app).getReadableDatabase();
        assertEquals(23, db.getVersion());
        List<String> tables = new ArrayList<String>();
        // The filters exclude sqlite_sequence, which AUTOINCREMENT creates, and Android's
        // android_metadata locale table, so only the app's own tables are compared.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name<>'android_metadata' ORDER BY name", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(asList("attendee", "date", "event", "myevent", "notification", "schedule", "speaker", "sponsor"), tables);
    }

    @Test
    public void createsTheEightTablesAtVersion23() {
        assertSchema();
    }

    @Test
    public void anUpgradeRecreatesEveryTableAndLosesTheRows() {
        // The file is written under the name the helper opens, and before any provider call, so
        // the first query finds it at version 22 and upgrades it.
        File file = app.getDatabasePath("mdsdacpdatabase.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This event table has only two columns. Getting EventTable.ALL_COLUMNS back after the
        // upgrade proves that the table was rebuilt.
        old.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER)");
        old.execSQL("INSERT INTO event (code) VALUES (12)");
        old.execSQL(NotificationTable.SQL_CREATE);
        old.execSQL("INSERT INTO notification (code, isnew) VALUES (3, 1)");
        // One version below the helper's 23, which forces the upgrade path on the next open.
        old.setVersion(22);
        old.close();

        Cursor events = app.getContentResolver().query(Provider.EVENT_CONTENT_URI, null, null, null, null);
        // The event row with code 12 is gone, and the notification row with code 3 is gone as
        // well.
        assertEquals(0, events.getCount());
        assertArrayEquals(EventTable.ALL_COLUMNS, events.getColumnNames());
        events.close();
        Cursor notifications = app.getContentResolver().query(Provider.NOTIFICATIONS_CONTENT_URI, null, null, null, null);
        assertEquals(0, notifications.getCount());
        notifications.close();
        assertSchema();
    }
}
