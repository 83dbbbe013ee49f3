/*
 * Parses the generic welcome response and builds its request URL. parseAndStoreData reads the JSON
 * held since construction, and only when the server status maps to SUCCESS does it copy fullname
 * and user_id into the preferences. Null content yields ERROR_CONNECTION, and any JSON error, such
 * as a missing field, yields UNKNOWN.
 */
package com.calteto.symposium.managers;

import android.content.Context;

import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericWelcomeManager {

	private final String mContent;

	private static final String STATUS = "status";
	private static final String USER_ID = "user_id";
	private static final String FULLNAME = "fullname";

	public GenericWelcomeManager(String content) {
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
					// Both fields are read before either is stored, so a missing fullname throws
					// before userId is written and neither preference changes.
					int userId = returnedJSONObject.getInt(USER_ID);
					String fullname = returnedJSONObject.getString(FULLNAME);
					sharedPref.fullName().put(fullname);
					sharedPref.userId().put(userId);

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

	public static String buildUrl(Context context, String userToken, String language) {

		// Six query pairs in a fixed order; a null userToken is formatted as the text null.
		String queryUrl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s",
				context.getString(R.string.api_generic_welcome, context.getString(R.string.api_base_url)),
				"api_key", context.getString(R.string.sym_api_key),
				"version", context.getString(R.string.sym_api_version),
				"partner_code", context.getString(R.string.sym_api_partner_code),
				"token", userToken,
				"lang", language,
				"app_name", context.getString(R.string.sym_api_app_name)
		);

		return queryUrl;
	}

}
