/*
 * Asks the server whether the app's language resource is supported and records which language to
 * use. buildUrl sends R.string.language as lang. parseAndStoreData then stores that same resource
 * in the languageValidation preference when the response says valid, or default_language
 * otherwise. Null content gives ERROR_CONNECTION, and malformed JSON gives UNKNOWN.
 */
package com.calteto.symposium.managers;

import android.content.Context;

import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageValidationManager {

	private final String mContent;

	private static final String STATUS = "status";
	private static final String VALID = "valid";

	public LanguageValidationManager(String content) {
		this.mContent = content;
	}

	public Status parseAndStoreData(UserPrefs_ sharedPref, Context context) {
		Status status;
		if (mContent != null) {

			try {
				JSONObject returnedJSONObject = new JSONObject(mContent);
				int statusValue = returnedJSONObject.getInt(STATUS);
				status = Status.fromInt(statusValue);

				if (status == Status.SUCCESS) {
					// A missing valid field throws here, so a SUCCESS already decoded is replaced
					// by UNKNOWN and the preference is left unchanged.
					boolean isValid = returnedJSONObject.getBoolean(VALID);

					String language;
					if (isValid) {
						language = context.getString(R.string.language);
					} else {
						language = context.getString(R.string.default_language);
					}
					sharedPref.languageValidation().put(language);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				status = Status.UNKNOWN;
			}

		} else {
			status = Status.ERROR_CONNECTION;
		}

		return status;
	}

	public static String buildUrl(Context context) {

		String language = context.getString(R.string.language);
		String queryUrl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s",
				context.getString(R.string.api_language_validation, context.getString(R.string.api_base_url)),
				"api_key", context.getString(R.string.sym_api_key),
				"version", context.getString(R.string.sym_api_version),
				"partner_code", context.getString(R.string.sym_api_partner_code),
				"lang", language);

		return queryUrl;

	}

}
