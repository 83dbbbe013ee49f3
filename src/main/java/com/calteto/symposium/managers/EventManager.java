package com.calteto.symposium.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.calteto.symposium.R;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.EventResponse;
import com.calteto.symposium.datatypes.MyEventResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.listeners.SymStoreEventListener;
import com.calteto.symposium.service.StoreEventListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.elnelor.contentprovider.Provider;
import de.elnelor.database.tables.EventTable;
import de.elnelor.database.tables.MyEventTable;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage the process of obtaining an events data remotely via REST
 * 
 */
public class EventManager {

	private final String mContent;
	private final StoreEventListener listener;

	public EventManager(String content, StoreEventListener listener) {
		this.mContent = content;
		this.listener = listener;
	}

	/**
	 * Null content returns ERROR_CONNECTION. Unreadable outer JSON or a missing field returns
	 * UNKNOWN. Otherwise the server status is returned. A failed Jackson parse of the event is
	 * logged and returns UNKNOWN.
	 */
	public Status parseAndStoreData(Context context, String action, UserPrefs_ prefs) {
		Status status;
		if (mContent != null) {

			try {
				JSONObject returnedJSONObject = new JSONObject(mContent);
				int statusValue = returnedJSONObject.getInt("status");
				status = Status.fromInt(statusValue);

				if (status == Status.SUCCESS) {
					// "is_attendee" picks the table: true stores the event as a MyEvent, false as
					// a public Event.
					boolean is_attendee = returnedJSONObject.getBoolean("is_attendee");
					String event = returnedJSONObject.getString("event");

					ObjectMapper mapper = new ObjectMapper();

					try {

						int eventId;

						if (is_attendee) {

							MyEventResponse myEventResponse = mapper.readValue(event,
									new TypeReference<MyEventResponse>() {});

							// The insert takes a list, so the single response is wrapped in a
							// one-element list.
							ArrayList<MyEventResponse> myEventResponses = new ArrayList<MyEventResponse>();
							myEventResponses.add(myEventResponse);
							// The event is set on the listener before the insert starts, so it is
							// already attached when the listener's onFinishStore builds its
							// broadcast.
							listener.setMyEvent(myEventResponse);
							DatabaseHelper.getInstance().insertMyEvents(context,
                                    context.getContentResolver(),
                                    myEventResponses, listener, false, action);

							eventId = myEventResponse.getCode();

						} else {

							EventResponse eventResponse = mapper.readValue(event,
                                    new TypeReference<EventResponse>() {});

							ArrayList<EventResponse> eventResponses = new ArrayList<EventResponse>();
							eventResponses.add(eventResponse);
							listener.setEvent(eventResponse);
							DatabaseHelper.getInstance().insertEvents(context,
                                    context.getContentResolver(),
                                    eventResponses, listener, false, action);

							eventId = eventResponse.getCode();

						}
                        // If the event has been parsed properly, we will store it into
                        // the preferences.
                        if (eventId > 0) {

                            // eventsToDelete is a comma-separated id list. With no pref, id 12
                            // gives "12", and a later id 34 gives "12,34". Ids of 0 or below are
                            // never added, and an id already in the list is appended again.
                            if (prefs.eventsToDelete().exists()) {
                                // If the preference exists, we will add the new event to the string
                                prefs.eventsToDelete().put(prefs.eventsToDelete().get() + "," + eventId);
                            } else {
                                // If the preference does not exist, we will put it as new
                                prefs.eventsToDelete().put(String.valueOf(eventId));
                            }

                        }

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

			} catch (JSONException e) {
				e.printStackTrace();
				status = Status.UNKNOWN;
			}

		} else {
			status = Status.ERROR_CONNECTION;
		}

		return status;
	}

    /**
     * Looks up the stored event (or my event) and passes it to the listener.
     * @return true if the event is not stored locally and has to be downloaded from the server
     */
    public static boolean downloadEvent(int eventId, ContentResolver contentResolver,
                                        Context context, String action, int notificationType) {

        // The same code filter is applied to both the Event and the MyEvent table.
        String where = "code = ?";
        String[] whereArgs = new String[]{String.valueOf(eventId)};
        boolean downloadFromServer = false;

        // Checking if the event exists
        Cursor cursor = contentResolver
                .query(Provider.EVENT_CONTENT_URI, EventTable.ALL_COLUMNS, where, whereArgs, null);
        try {
            // The public events table is checked first, so an id stored in both tables is reported
            // as an Event, never as a MyEvent.
            if (cursor != null && cursor.moveToFirst()) {
                // If the event exists we will instantiate the object
                Event event = new Event(cursor);
                // And we will send it to the listener
                SymStoreEventListener listener = new SymStoreEventListener(context);
                listener.setEvent(event);
                listener.setNotificationType(notificationType);
                // A local hit sends the same broadcast as a finished store, with SUCCESS and 0
                // items, so receivers handle it like a download.
                listener.onFinishStore(action, Status.SUCCESS, 0);
            } else {
                // If the event is not found, we will check if the event
                // is available as MyEvent
                Cursor myEventCursor = contentResolver.query(Provider.MYEVENT_CONTENT_URI,
                        MyEventTable.ALL_COLUMNS, where, whereArgs, null);
                if (myEventCursor != null) {
                    try {
                        if (myEventCursor.moveToFirst()) {
                            MyEvent myEvent = new MyEvent(myEventCursor);
                            // If the event exists we will send it to the listener
                            SymStoreEventListener listener = new SymStoreEventListener(
                                    context);
                            listener.setMyEvent(myEvent);
                            listener.setNotificationType(notificationType);
                            listener.onFinishStore(action, Status.SUCCESS, 0);
                        } else {
                            downloadFromServer = true;
                        }
                    } finally {
                        myEventCursor.close();
                    }
                } else {
                    // A null cursor from the MyEvent query counts as not stored, so the event is
                    // downloaded.
                    downloadFromServer = true;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if building the Event or sending
            // the broadcast throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadFromServer;

    }

	public static String buildUrl(Context context, String language, int id, String token) {

		// The api_get_event string is formatted with the base URL. For language "en", id 42 and
		// token "t", the result ends in &lang=en&event_id=42&token=t. A null token leaves the
		// token parameter out.
		StringBuilder queryUrl = new StringBuilder(
				String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s",
						context.getString(R.string.api_get_event, context.getString(R.string.api_base_url)),
						"api_key", context.getString(R.string.sym_api_key),
						"version", context.getString(R.string.sym_api_version),
						"partner_code", context.getString(R.string.sym_api_partner_code),
						"lang", language)
		);

		// Append the event_id
		queryUrl.append("&").append("event_id").append("=").append(id);

		// If a token was found we will finally append to the End URL
		if (token != null) {
			queryUrl.append("&").append("token").append("=").append(token);
		}

		return queryUrl.toString();
	}

}
