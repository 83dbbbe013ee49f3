/*
 * Checks how ContentProviderOperationInsertor batches notification inserts and trims the table.
 * queue sends one row holding a code through insertPendingOperation, and codes reads the table's
 * codes in _id order. freshDatabase drops the Database singleton so that each test starts with an
 * empty database.
 */
package com.torvenor.iframework.database;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.Database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderOperationInsertorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String[] projection = {"_id", "code"};

    @Before
    public void freshDatabase() throws Exception {
        // Clearing the static INSTANCE through reflection makes the next Database.getInstance
        // build a new helper.
        Field instance = Database.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private boolean queue(ContentProviderOperationInsertor insertor, int code) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        return insertor.insertPendingOperation(values, Provider.NOTIFICATIONS_CONTENT_URI, Provider.AUTHORITY, projection, "_id ASC", "_id");
    }

    private List<Integer> codes() {
        List<Integer> codes = new ArrayList<Integer>();
        Cursor cursor = app.getContentResolver().query(Provider.NOTIFICATIONS_CONTENT_URI, projection, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            codes.add(cursor.getInt(1));
        }
        cursor.close();
        return codes;
    }

    @Test
    public void commitsAtMaxPendingOperationsAndTrimsToTheLimit() {
        // With these arguments, the third accepted row triggers a commit and only the newest row
        // stays in the table: codes 1, 2 and 3 are queued, and the table ends as [3].
        ContentProviderOperationInsertor insertor = new ContentProviderOperationInsertor(app, 1, 3);
        assertTrue(queue(insertor, 1));
        assertTrue(queue(insertor, 2));
        // A code that is already pending is refused and does not count toward the batch.
        assertFalse(queue(insertor, 2));
        assertEquals(2, insertor.getNumPendingOperations());
        assertEquals(asList(), codes());
        assertTrue(queue(insertor, 3));
        assertEquals(0, insertor.getNumPendingOperations());
        assertEquals(asList(3), codes());

        queue(insertor, 4);
        queue(insertor, 5);
        // An explicit commit with two rows pending, 4 and 5, also trims the table, leaving only
        // code 5.
        insertor.commitTransaction(Provider.AUTHORITY, Provider.NOTIFICATIONS_CONTENT_URI, projection, "_id ASC", "_id");
        assertEquals(0, insertor.getNumPendingOperations());
        assertEquals(asList(5), codes());
    }
}
