package com.calteto.symposium.managers;

import android.content.Context;

import com.calteto.symposium.R;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.MyEventResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.StoreDataListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager to parse the data obtained from the Events WebService remotely via REST,
 * transforming the JSON into MyEventResponse objects
 * 
 */
public class MyEventsManager {

	private final String mContent;
	private final StoreDataListener listener;

	public MyEventsManager(String content, StoreDataListener listener) {
		this.mContent = content;
		this.listener = listener;
	}

	/**
	 * Null content or unreadable outer JSON returns null. A failed Jackson parse is logged and
	 * returns UNKNOWN. Otherwise the server status is returned. userPrefs is not read here.
	 */
	public Status parseAndStoreData(Context context, boolean forceRefresh,
                                    UserPrefs_ userPrefs, String action) {
		if (mContent != null) {

			try {
				JSONObject returnedJSONObject = new JSONObject(mContent);
				int statusValue = returnedJSONObject.getInt("status");
				Status status = Status.fromInt(statusValue);

				if (status == Status.SUCCESS) {
					// getString returns the events array as JSON text, which Jackson then maps to
					// the list.
					String events = returnedJSONObject.getString("events");

					ObjectMapper mapper = new ObjectMapper();

					try {
						// forceRefresh is passed unchanged to insertMyEvents. An empty array still
						// yields an empty list, and that list is still inserted.
						ArrayList<MyEventResponse> eventResponses = mapper.readValue(events,
                                new TypeReference<ArrayList<MyEventResponse>>() {});
						// Once the Events have been parsed/transformed we will store them in the
						// Database, once the data storing is done, the callback from the Listener.
						DatabaseHelper.getInstance().insertMyEvents(context,
                                context.getContentResolver(), eventResponses,
                                listener, forceRefresh, action);

					} catch (JsonParseException e) {
						e.printStackTrace();
						status = Status.UNKNOWN;
					} catch (JsonMappingException e) {
						e.printStackTrace();
						status = Status.UNKNOWN;
					} catch (IOException e) {
						e.printStackTrace();
						status = Status.UNKNOWN;
					}

					return status;

				}

				return status;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;

		} else {

			return null;

		}
	}

	public static String buildUrl(Context context, int offset, int eventsLimit,
                                  String userToken, String language) {

		// Offset and limit use %d, so they must be ints. With offset 20 and eventsLimit 10, the
		// URL ends in &offset=20&limit=10&token=<token>.
		String queryUrl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%d&%s=%d&%s=%s",
				context.getString(R.string.api_my_events, context.getString(R.string.api_base_url)),
				"api_key", context.getString(R.string.sym_api_key),
				"version", context.getString(R.string.sym_api_version),
				"partner_code", context.getString(R.string.sym_api_partner_code),
				"lang", language,
				"offset", offset,
				"limit", eventsLimit,
				"token", userToken
		);

		return queryUrl;
	}

}
