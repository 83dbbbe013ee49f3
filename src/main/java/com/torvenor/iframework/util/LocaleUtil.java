/*
 * Returns the user's country name, taking the code from the SIM and falling back to the configured
 * locale's country.
 */
package com.torvenor.iframework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Utilidad para obtener el país del usuario actual
 */
public class LocaleUtil {

	public static String getUserCountry (Context context) {
		
		String countryCode = null;
		
		TelephonyManager tm = (TelephonyManager) 
				context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null) {
			
			countryCode = tm.getSimCountryIso();
			
		}
		// An empty SIM code also falls back to the configuration locale.
		if (countryCode == null || countryCode.compareTo("") == 0) {
			
			countryCode = 
					context.getResources().getConfiguration().locale.getCountry();
			
		}
		
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// The language only helps build the Locale; getDisplayCountry names the country in the
		// default locale's language.
		Locale locale = new Locale(language, countryCode);
		return locale.getDisplayCountry();
		
	}

}
