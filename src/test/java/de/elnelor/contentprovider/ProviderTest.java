/*
 * Checks the content provider through the ContentResolver: MIME types, insert, query, update and
 * delete for each table path, the URIs notified on change, and the null result or
 * IllegalArgumentException for an unknown path. freshDatabase clears the Database singleton so
 * each test starts empty. insert stores one code, codes reads codes highest first and checks that
 * the cursor watches the queried URI, and notified lists every URI the resolver was told about, in
 * order.
 */
package de.elnelor.contentprovider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.elnelor.database.Database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private static final String BASE = "content://events.symposium.omt.provider/";
    private static final Uri NOTIFICATIONS = Uri.parse(BASE + "notifications");
    private ContentResolver resolver;

    @Before
    public void freshDatabase() throws Exception {
        Field instance = Database.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insert(Uri uri, int code) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        return resolver.insert(uri, values);
    }

    private List<Integer> codes(Uri uri, String selection, String... args) {
        List<Integer> codes = new ArrayList<Integer>();
        Cursor cursor = resolver.query(uri, new String[] {"code"}, selection, args, "code DESC");
        assertEquals(uri, cursor.getNotificationUri());
        while (cursor.moveToNext()) {
            codes.add(cursor.getInt(0));
        }
        cursor.close();
        return codes;
    }

    private List<Uri> notified() {
        List<Uri> uris = new ArrayList<Uri>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver).getNotifiedUris()) {
            uris.add(notified.uri);
        }
        return uris;
    }

    @Test
    public void storesAndReadsEveryTableThroughTheResolver() {
        ContentValues nine = new ContentValues();
        nine.put("code", 9);
        for (String path : asList("event", "date", "sponsor", "schedule", "speaker", "myevent", "attendee", "notifications")) {
            Uri dir = Uri.parse(BASE + path);
            assertEquals("vnd.android.cursor.dir/vnd.elnelor." + path, resolver.getType(dir));
            assertEquals("vnd.android.cursor.item/vnd.elnelor." + path, resolver.getType(Uri.parse(BASE + path + "/5")));
            assertEquals(Uri.parse(BASE + path + "/1"), insert(dir, 7));
            // Inserting through an item URI ignores its id: the row still gets the next id, 2, not
            // 99.
            Uri second = insert(Uri.parse(BASE + path + "/99"), 8);
            assertEquals(Uri.parse(BASE + path + "/2"), second);
            assertEquals(asList(8, 7), codes(dir, null));
            assertEquals(asList(7), codes(dir, "code<?", "8"));
            assertEquals(asList(8), codes(second, null));
            // On an item URI the selection is combined with the id, so asking row 2 for code 7
            // finds nothing.
            assertEquals(asList(), codes(second, "code=?", "7"));
            // Each insert notifies the new row's URI, so the last two notices are for rows 1 and
            // 2.
            assertEquals(asList(Uri.parse(BASE + path + "/1"), second), notified().subList(notified().size() - 2, notified().size()));
            assertEquals(1, resolver.update(dir, nine, "code=?", new String[] {"7"}));
            assertEquals(1, resolver.update(second, nine, null, null));
            // Delete on an item URI removes the row whatever the selection says: row 2 now holds
            // code 9, yet code=7 still deletes it.
            assertEquals(1, resolver.delete(second, "code=?", new String[] {"7"}));
            assertEquals(1, resolver.delete(dir, "code=?", new String[] {"9"}));
            assertEquals(asList(), codes(dir, null));
        }
    }

    @Test
    public void updatesAndDeletesTheSelectionOrOnlyTheRowNotifyingOnlyOnChange() {
        for (int code = 1; code <= 5; code++) {
            insert(NOTIFICATIONS, code);
        }
        Uri first = ContentUris.withAppendedId(NOTIFICATIONS, 1);
        ContentValues values = new ContentValues();
        values.put("isnew", 0);
        int before = notified().size();
        // Update on an item URI applies the selection as well: row 1 has code 1, so code=2 changes
        // nothing.
        assertEquals(0, resolver.update(first, values, "code=?", new String[] {"2"}));
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(NOTIFICATIONS, 99), null, null));
        assertEquals(0, resolver.update(NOTIFICATIONS, values, "code>?", new String[] {"9"}));
        // None of the three calls that changed nothing sent a notice; notices come only when a row
        // changed.
        assertEquals(before, notified().size());

        assertEquals(1, resolver.update(first, values, "code=?", new String[] {"1"}));
        // code>3 matches rows 4 and 5. That leaves rows 2 and 3 with isnew still null, since row 1
        // was set just above.
        assertEquals(2, resolver.update(NOTIFICATIONS, values, "code>?", new String[] {"3"}));
        assertEquals(asList(3, 2), codes(NOTIFICATIONS, "isnew IS NULL"));
        assertEquals(5, resolver.update(NOTIFICATIONS, values, null, null));
        // As in the first test, deleting row 1 ignores its code=4 selection and removes the row
        // anyway.
        assertEquals(1, resolver.delete(first, "code=?", new String[] {"4"}));
        assertEquals(asList(5, 4, 3, 2), codes(NOTIFICATIONS, null));
        assertEquals(2, resolver.delete(NOTIFICATIONS, "code<?", new String[] {"4"}));
        // One notice per call that changed rows, on the URI that call used: update row 1, update
        // code>3, update all, delete row 1, delete code<4.
        assertEquals(asList(first, NOTIFICATIONS, NOTIFICATIONS, first, NOTIFICATIONS), notified().subList(before, notified().size()));
        // Reading the notification table straight through SQLite confirms that the provider's
        // notifications path maps to it and that two rows, 4 and 5, remain.
        Cursor table = Database.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT code FROM notification", null);
        assertEquals(2, table.getCount());
        table.close();
        assertEquals(2, resolver.delete(NOTIFICATIONS, null, null));
        assertEquals(asList(), codes(NOTIFICATIONS, null));
    }

    @Test
    public void rejectsAnUnknownUri() {
        Uri unknown = Uri.parse(BASE + "unknown");
        // For an unknown path, insert answers null rather than throwing, unlike the other four
        // calls.
        assertNull(insert(unknown, 1));
        for (Runnable call : Arrays.<Runnable>asList(
                () -> resolver.getType(unknown),
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null))) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
