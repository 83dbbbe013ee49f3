/*
 * Checks that LocaleUtil.getUserCountry returns the English display name of the SIM country when
 * one is set, and otherwise that of the locale's country. The en-rGB qualifier yields United
 * Kingdom until the SIM reports es, and then the result is Spain.
 */
package com.torvenor.iframework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilTest {

    @Test
    @Config(qualifiers = "en-rGB")
    public void givesTheSimCountryElseTheLocalesAsADisplayName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("United Kingdom", LocaleUtil.getUserCountry(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("es");
        assertEquals("Spain", LocaleUtil.getUserCountry(app));
    }
}
