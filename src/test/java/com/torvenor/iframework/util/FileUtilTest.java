/*
 * Checks that FileUtil.checkAndReturnFile returns the plain name when it is free, otherwise the
 * first free name with a counter placed before the extension, and that it creates no file itself.
 */
package com.torvenor.iframework.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void numbersATakenNameAndCreatesNothing() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        dir.mkdirs();
        assertEquals(new File(dir, "talk.pdf"), FileUtil.checkAndReturnFile(dir, "talk.pdf"));
        new File(dir, "talk.pdf").createNewFile();
        // When talk.pdf is taken the result is talk (1).pdf; with that also taken it becomes talk
        // (2).pdf. A name without an extension, notes, gives notes (1).
        assertEquals(new File(dir, "talk (1).pdf"), FileUtil.checkAndReturnFile(dir, "talk.pdf"));
        new File(dir, "talk (1).pdf").createNewFile();
        assertEquals(new File(dir, "talk (2).pdf"), FileUtil.checkAndReturnFile(dir, "talk.pdf"));
        new File(dir, "notes").createNewFile();
        assertEquals(new File(dir, "notes (1)"), FileUtil.checkAndReturnFile(dir, "notes"));
        // Only the three files made by the test exist, so the method created none.
        String[] names = dir.list();
        Arrays.sort(names);
        assertEquals(asList("notes", "talk (1).pdf", "talk.pdf"), asList(names));
    }
}
