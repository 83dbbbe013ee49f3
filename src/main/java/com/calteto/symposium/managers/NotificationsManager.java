/*
 * Parses a notifications response into NotificationResponse objects, stores them through the
 * database helper, and builds both the GET URL for reading notifications and the POST parameters
 * for enabling or disabling them. parseAndStoreData returns null once the list has been handed to
 * insertNotifications. Every other path, including null content, a non-success server status and
 * any parse error, falls through to UNKNOWN. The listener, action and isGlobal flag are passed to
 * insertNotifications unchanged.
 */
package com.calteto.symposium.managers;

import android.content.Context;

import com.calteto.symposium.R;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.NotificationResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.StoreDataListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

	private final String mContent;
	private StoreDataListener mListener;

	public NotificationsManager(String content, StoreDataListener listener) {
		this.mContent = content;
		this.mListener = listener;
	}

	public Status parseAndStoreData(UserPrefs_ prefs, Context context, String action, boolean isGlobal) {
		if (mContent != null) {
			try {

				JSONObject content = new JSONObject(mContent);
				int statusValue = content.getInt("status");
				Status status = Status.fromInt(statusValue);
				if (status == Status.SUCCESS) {

					String notifications = content.getString("notifications");
					ObjectMapper mapper = new ObjectMapper();

					try {

						ArrayList<NotificationResponse> notificationsList = mapper.readValue(notifications,
								new TypeReference<ArrayList<NotificationResponse>>() {});

						DatabaseHelper.getInstance().insertNotifications(context, context.getContentResolver(),
								notificationsList, mListener, action, isGlobal);

						// Null is the success result here, so callers have to check for null
						// before reading the return value as a Status.
						return null;

					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return Status.UNKNOWN;
	}

	public static String buildUrl(Context context, String userToken, String language, int event_id) {

		// The four fixed pairs always come first; token and event_id are appended after them only
		// when present.
		StringBuilder queryUrl = new StringBuilder(
				String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s",
						context.getString(R.string.api_notifications, context.getString(R.string.api_base_url)),
						"api_key", context.getString(R.string.sym_api_key),
						"version", context.getString(R.string.sym_api_version),
						"partner_code", context.getString(R.string.sym_api_partner_code),
						"lang", language));

		// Append the token when present
		if (userToken != null) {
			queryUrl.append("&").append("token").append("=").append(userToken);
		}

		// If the event_id is present, we will filter by event_id
		if (event_id > 0) {
			// An event_id of zero or below leaves the filter out. For example, 0 adds nothing,
			// while 42 appends &event_id=42.
			queryUrl.append("&").append("event_id").append("=").append(event_id);
		}

		return queryUrl.toString();

	}

	/**
	 * Builds the form fields for the POST that switches notifications on or off; enable is sent as
	 * the text true or false. Unlike buildUrl, the token pair is always added here.
	 */
	public static List<NameValuePair> getPostParameters(Context context, String language,
														String userToken, boolean isActive) {

		ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
		nameValuePairList.add(new BasicNameValuePair("api_key", context.getString(R.string.sym_api_key)));
		nameValuePairList.add(new BasicNameValuePair("version", context.getString(R.string.sym_api_version)));
		nameValuePairList.add(new BasicNameValuePair("partner_code", context.getString(R.string.sym_api_partner_code)));
		nameValuePairList.add(new BasicNameValuePair("lang", language));
		nameValuePairList.add(new BasicNameValuePair("token", userToken));
		nameValuePairList.add(new BasicNameValuePair("enable", String.valueOf(isActive)));

		return nameValuePairList;

	}

}
