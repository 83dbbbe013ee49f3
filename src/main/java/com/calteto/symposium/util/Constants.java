/*
 * Holds compile-time constants shared across the app: request and response parameter names for the
 * web service, broadcast names, the image cache lifetime and the pieces of a static map image URL.
 * The cache lifetime is seven days in milliseconds, 1000*60*60*24*7 = 604,800,000, which still
 * fits in int arithmetic before it widens to long. DEBUG_ENABLED is a constant false, so code
 * guarded by it can be folded away at compile time.
 */
package com.calteto.symposium.util;

public class Constants {

	// DEBUG
	public static final boolean DEBUG_ENABLED = false;

	// WEB SERVICE PARAMS
	public static final String API_PARAMS_PARTNER_CODE = "partner_code";
	public static final String API_PARAMS_VERSION = "version";
	public static final String API_PARAMS_API_KEY = "api_key";
	public static final String API_PARAMS_TOKEN = "token";
	public static final String API_PARAMS_LANG = "lang";
	public static final String API_PARAMS_EVENT_ID = "event_id";
	public static final String API_PARAMS_APP_NAME = "app_name";
	public static final String API_PARAMS_OFFSET = "offset";
	public static final String API_PARAMS_LIMIT = "limit";
	public static final String API_PARAMS_ENABLE = "enable";

	// WEB SERVICE RESPONSE PARAMS
	public static final String API_RESPONSE_PARAMS_STATUS = "status";
	public static final String API_RESPONSE_PARAMS_ERROR = "error";
	public static final String API_RESPONSE_PARAMS_EVENT = "event";
	public static final String API_RESPONSE_PARAMS_EVENTS = "events";
	public static final String API_RESPONSE_PARAMS_IS_ATTENDEE = "is_attendee";
	public static final String API_RESPONSE_PARAMS_FULLNAME = "fullname";
	public static final String API_RESPONSE_PARAMS_NOTIFICATIONS = "notifications";

	// CACHE
	public static final long IMAGE_CACHE_DURATION = 1000 * 60 * 60 * 24 * 7;

	// BROADCAST EVENTS
	public static final String BROADCAST_EVENTS_REFRESH = "broadcast_events_refresh";
	public static final String BROADCAST_MY_EVENTS_REFRESH = "broadcast_my_events_refresh";
	public static final String BROADCAST_NOTIFICATIONS = "broadcast_notifications";
	public static final String BROADCAST_NOTIFICATION_TYPE = "broadcast_notification_type";
	public static final String BROADCAST_NUM_ITEMS = "broadcast_num_items";
	public static final String BROADCAST_REGISTER_PUSH = "broadcast_register_push";
	public static final String BROADCAST_EVENT = "broadcast_event";
	public static final String BROADCAST_MY_EVENT = "broadcast_my_event";
	public static final String BROADCAST_STATUS = "broadcast_status";
	public static final String BROADCAST_GENERIC_WELCOME = "broadcast_generic_welcome";
	public static final String BROADCAST_LANGUAGE_VALIDATION = "broadcast_language_validation";
	public static final String BROADCAST_DOWNLOAD_EVENT = "broadcast_download_event";

	//URLs
	public static final String MAP_URL_BEGIN = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=%dx%d&markers=icon:%s";
	/**
	 * Concatenated after MAP_URL_BEGIN, the whole format takes five arguments in order: width and
	 * height (%d), the marker icon URL, then the two values filled in here.
	 */
	public static final String MAP_URL_END = "%s,%s&sensor=false";
	public static final float MAP_SIZE_FACTOR = 0.6f;

	/**
	 * Marker icon images in a big and a normal size, suitable for the icon %s slot of
	 * MAP_URL_BEGIN.
	 */
	public static final String MAP_PIN_URL_BIG = "http://events.example/imgs/maps/mapicon_big.png";
	public static final String MAP_PIN_URL_NORMAL = "http://events.example/imgs/maps/mapicon.png";

}
