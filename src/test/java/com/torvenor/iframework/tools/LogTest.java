/*
 * Checks two Log wrappers: the framework's, which logs under the tag IFramework, and the app's,
 * which logs under SymposiumMobile. Both must always write error and warning lines but write info
 * and debug lines only while initialize(true) is in effect. Each test logs messages marked x while
 * logging is off and numbered messages while it is on, then compares Robolectric's captured log
 * against EXPECTED.
 */
package com.torvenor.iframework.tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static final Exception FAULT = new Exception();
    /**
     * The order follows the calls. Any x message showing up here would mean info or debug output
     * leaked while logging was off.
     */
    private static final List<String> EXPECTED = asList("E1", "E2", "W1", "W2", "I1", "I2", "D1", "D2");

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Maps the Android priority to one letter. VERBOSE is 2, so ERROR (6) minus 2 gives
            // index 4, which is E, and the message is appended after it, e.g. E1.
            messages.add("VDIWEA".charAt(item.type - android.util.Log.VERBOSE) + item.msg);
        }
        return messages;
    }

    @Test
    public void frameworkLogWritesInfoAndDebugOnlyAfterInitializeTrue() {
        Log.initialize(false);
        Log.e("1");
        Log.e("2", FAULT);
        Log.w("1");
        Log.w("2", FAULT);
        Log.i("x");
        Log.i("x", FAULT);
        Log.d("x");
        Log.d("x", FAULT);
        Log.initialize(true);
        Log.i("1");
        Log.i("2", FAULT);
        Log.d("1");
        Log.d("2", FAULT);
        // Turning logging back off stops the static setting from leaking into other tests.
        Log.initialize(false);
        assertEquals(EXPECTED, logged("IFramework"));
    }

    @Test
    public void appLogWritesInfoAndDebugOnlyAfterInitializeTrue() {
        com.calteto.symposium.tools.Log.initialize(false);
        com.calteto.symposium.tools.Log.e("1");
        com.calteto.symposium.tools.Log.e("2", FAULT);
        com.calteto.symposium.tools.Log.w("1");
        com.calteto.symposium.tools.Log.w("2", FAULT);
        com.calteto.symposium.tools.Log.i("x");
        com.calteto.symposium.tools.Log.i("x", FAULT);
        com.calteto.symposium.tools.Log.d("x");
        com.calteto.symposium.tools.Log.d("x", FAULT);
        com.calteto.symposium.tools.Log.initialize(true);
        com.calteto.symposium.tools.Log.i("1");
        com.calteto.symposium.tools.Log.i("2", FAULT);
        com.calteto.symposium.tools.Log.d("1");
        com.calteto.symposium.tools.Log.d("2", FAULT);
        com.calteto.symposium.tools.Log.initialize(false);
        assertEquals(EXPECTED, logged("SymposiumMobile"));
    }
}
