/*
 * Checks stringBetween: it returns the text after the first begin marker up to the next end marker
 * after it, or up to the end of the string, and returns null when the begin marker is absent.
 */
package com.torvenor.iframework.string;

import static com.torvenor.iframework.string.StringUtils.stringBetween;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void givesTheTextAfterTheFirstBeginUpToTheNextEndOrTheEnd() {
        // The leading ] is ignored because the end marker is searched for only after the begin
        // marker.
        assertEquals("b", stringBetween("x]a[b]c]", "[", "]"));
        assertEquals("bold", stringBetween("a<b>bold</b>", "<b>", "</b>"));
        assertEquals("bc", stringBetween("a[bc", "[", "]"));
    }

    @Test
    public void givesNullWhenTheBeginIsAbsent() {
        assertNull(stringBetween("abc", "[", "]"));
    }
}
