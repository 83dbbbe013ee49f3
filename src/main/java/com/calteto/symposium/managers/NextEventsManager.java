/*
 * Turns a next-events server response into EventResponse objects and hands them to the database
 * helper for storage. The outer JSON is read with org.json, and the events field is taken as text
 * and parsed a second time with Jackson into a list. Completion of storage is reported through the
 * StoreDataListener given at construction, together with the action string, and forceRefresh is
 * passed through unchanged. buildUrl builds the paged request that uses offset and limit.
 */
package com.calteto.symposium.managers;

import android.content.Context;

import com.calteto.symposium.R;
import com.calteto.symposium.database.DatabaseHelper;
import com.calteto.symposium.datatypes.EventResponse;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.service.StoreDataListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NextEventsManager {

    private final String mContent;
    /**
     * Only forwarded to insertEvents, which reports when storing finishes; this class never calls
     * it itself.
     */
    private final StoreDataListener listener;

    public NextEventsManager(String content, StoreDataListener listener) {
        this.mContent = content;
        this.listener = listener;
    }

    /**
     * Null content or unreadable outer JSON returns null. A failed Jackson parse of the event list
     * is logged and returns UNKNOWN. Otherwise the server status is returned.
     */
    public Status parseAndStoreData(Context context, boolean forceRefresh, String action) {
        if (mContent != null) {

            try {
                JSONObject returnedJSONObject = new JSONObject(mContent);
                int statusValue = returnedJSONObject.getInt("status");
                Status status = Status.fromInt(statusValue);

                if (status == Status.SUCCESS) {
                    // events holds a JSON array; getString returns its JSON text, so Jackson can
                    // parse it in a second pass.
                    String events = returnedJSONObject.getString("events");

                    ObjectMapper mapper = new ObjectMapper();

                    try {

                        // The anonymous TypeReference keeps the generic ArrayList<EventResponse>
                        // type at runtime, so Jackson builds EventResponse elements rather than
                        // maps.
                        ArrayList<EventResponse> eventResponses = mapper.readValue(events, new TypeReference<ArrayList<EventResponse>>() {
                        });
                        // Once the Events have been parsed/transformed we will store them in the
                        // Database, once the data storing is done, the callback from the Listener.
                        DatabaseHelper.getInstance().insertEvents(context,
                                context.getContentResolver(), eventResponses,
                                listener, forceRefresh, action);

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        // A Jackson failure here means insertEvents is never reached, so nothing
                        // is stored.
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

    public static String buildUrl(Context context, int offset, String language, int eventsLimit) {

        // api_next_events is a format resource that takes the base URL as its argument.
        String baseUrl = context.getString(R.string.api_next_events, context.getString(R.string.api_base_url));

        // offset and limit use %d. For example, offset 20 and limit 10 end the URL with
        // &offset=20&limit=10.
        String queryUrl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%d&%s=%d",
                baseUrl,
                "api_key", context.getString(R.string.sym_api_key),
                "version", context.getString(R.string.sym_api_version),
                "partner_code", context.getString(R.string.sym_api_partner_code),
                "lang", language,
                "offset", offset,
                "limit", eventsLimit
        );

        return queryUrl;

    }

}
