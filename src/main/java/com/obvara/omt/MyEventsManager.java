package com.obvara.omt;

import android.content.Context;

import com.calteto.symposium.datatypes.MyEventResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.StoreDataListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import events.symposium.omt.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a my-events server response into MyEventResponse objects and stores them through
 * DatabaseHelper.
 */
public class MyEventsManager {

	private final String mContent;
	private final StoreDataListener listener;

	public MyEventsManager(String contentResponse, StoreDataListener listener) {
		mContent = contentResponse;
		this.listener = listener;
	}

	/**
	 * Convert the response from the server to a list of my events and inserts them in database
	 * @param context
	 * @param forceRefresh	
	 * @param prefs
	 * @param action
	 * @return	a value of {@link Status} 
	 */
	public Status parseAndStoreData(final Context context, boolean forceRefresh, UserPrefs_ prefs, final String action) {
		// Returns null when there is no content or the JSON cannot be read, and UNKNOWN when the
		// events list fails to map. Otherwise it returns the parsed status.
		if (mContent != null) {
			try {
				JSONObject resultObject = new JSONObject(mContent);
				int statusValue = resultObject.getInt("status");
				Status status = Status.fromInt(statusValue);
				if (status == Status.SUCCESS) {
					ObjectMapper mapper = new ObjectMapper();
					ArrayList<MyEventResponse> events;
					try {
						events = mapper.readValue(resultObject.getString("events"), new TypeReference<ArrayList<MyEventResponse>>() {
						});
						DatabaseHelper.getInstance().insertMyEvents(context, context.getContentResolver(), events,
								listener, forceRefresh, action);
						return status;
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
				}
				return status;

			} catch (JSONException e) {
				// TODO Treat error
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Build the url to be requested
	 * @param context
	 * @param offset
	 * @param limit	the maximum number of events per page
	 * @param authToken
	 * @param language
	 * @return
	 */
	public static String buildUrl(Context context, int offset, int limit, String authToken, String language) {
		// The base URL is substituted into the my-events string resource.
		String myEventsUrl = context.getString(R.string.api_my_events, context.getString(R.string.api_base_url));
		String apiKey = context.getString(R.string.sym_api_key);
		String apiVersion = context.getString(R.string.sym_api_version);
		String partnerCode = context.getString(R.string.sym_api_partner_code);
		// Parameters come in a fixed order and are not URL-encoded. For example, offset 20 and
		// limit 10 give "...&offset=20&limit=10&token=<authToken>".
		return String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%d&%s=%d&%s=%s", myEventsUrl,
			"api_key", apiKey, "version", apiVersion, "partner_code",
			partnerCode, "lang", language, "offset", offset, "limit",
			limit, "token", authToken);
	}

}
