/*
 * Runs background requests on the IntentService worker thread, one intent at a time. Each intent
 * carries a TYPE extra that picks one query and an ACTION string naming the local broadcast that
 * reports the outcome. onHandleIntent checks for an active connection, then builds a URL through a
 * manager class, fetches or posts with NetworkManager, and hands the response to a manager that
 * parses and stores it, often with this service as its listener. Outcomes reach receivers through
 * onFinishStore. Language, token and notification settings are read from and written to the shared
 * user preferences, and registerPush registers the device for push, with its listener broadcasting
 * under the same action.
 */
package com.obvara.omt.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.calteto.sendtopush.SendToPushManager;
import com.calteto.sendtopush.datatypes.Environment;
import com.calteto.sendtopush.datatypes.PushError;
import com.calteto.sendtopush.listeners.PushResponseListener;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.SymPushMessage;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.listeners.SymStoreEventListener;
import com.calteto.symposium.listeners.SymStoreMyEventListener;
import com.calteto.symposium.managers.EventManager;
import com.calteto.symposium.managers.GenericWelcomeManager;
import com.calteto.symposium.managers.LanguageValidationManager;
import com.calteto.symposium.managers.NextEventsManager;
import com.calteto.symposium.managers.NotificationsManager;
import com.calteto.symposium.service.StoreDataListener;
import com.calteto.symposium.tools.Log;
import com.torvenor.iframework.network.NetworkManager;
import com.obvara.omt.MyEventsManager;

import events.symposium.omt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations generates a subclass of this service that injects mUserPrefs, which every
 * query branch reads.
 */
@EService
public class SymposiumService extends IntentService implements StoreDataListener {

	/**
	 * Extra key for the broadcast action name; onFinishStore uses the value as the Intent action,
	 * so receivers must register for that same string.
	 */
	public static final String ACTION = "action";

	/**
	 * Intent extra keys read in onHandleIntent; senders must use these same constants.
	 */
	public static final String TYPE = "type";
	public static final String TOKEN = "token";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_OFFSET = "event_offset";
	public static final String EVENT_FORCE_REFRESH = "query_event_force_refresh";
	public static final String FORCE_REGISTER = "force_register";
	public static final String NOTIFICATION_GLOBAL = "notification_global";
	public static final String PUSH_MESSAGE = "push_message";

	/**
	 * Query type codes for the TYPE extra. A missing TYPE reads as 0, which matches no case, so
	 * nothing is broadcast.
	 */
	public static final int QUERY_NEXT_EVENTS = 1;
	public static final int QUERY_MY_EVENTS = 2;
	public static final int QUERY_LANGUAGE_VALIDATION = 3;
	public static final int QUERY_GENERIC_WELCOME = 4;
	public static final int QUERY_NOTIFICATIONS = 5;
	public static final int QUERY_NOTIFICATIONS_SETTINGS = 6;
	public static final int QUERY_ENABLE_NOTIFICATIONS = 7;
	public static final int QUERY_DOWNLOAD_EVENT = 8;
	public static final int QUERY_ATTENDANCE_INFO = 9;



	/**
	 * Page size passed to the URL builders in the next-events, my-events and attendance branches.
	 */
	public static final int EVENTS_LIMIT = 15;
	public static final int MY_EVENTS_LIMIT = 0; 

	public static final String EVENT_TOKEN = "YOUR_EVENT_TOKEN";

	/**
	 * Shared user preferences holding token, user id, language and notification flags.
	 */
	@Pref
	UserPrefs_ mUserPrefs;

	/**
	 * No-argument constructor for the system to instantiate the service; the simple class name
	 * becomes the worker thread name.
	 */
	public SymposiumService() {
		this(SymposiumService.class.getSimpleName());
	}

	public SymposiumService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Service created");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read before the connectivity check so the offline path can still broadcast under the
		// caller's action.
		String action = intent.getStringExtra(ACTION);
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			// Type defaults to 0 when the extra is missing.
			int type 			= intent.getIntExtra(TYPE, 0);

			switch (type) {
			case QUERY_NEXT_EVENTS:{
				int offset 			= intent.getIntExtra(EVENT_OFFSET, 0);
				boolean forceReload = intent.getBooleanExtra(EVENT_FORCE_REFRESH, false);
				// The offset extra selects the page, defaulting to 0, the first page.
				String queryUrl 	= NextEventsManager.buildUrl(this, offset, getLanguage(), EVENTS_LIMIT);
				String data = NetworkManager.getNormalResponse(queryUrl);

				if(data != null){
					NextEventsManager manager = new NextEventsManager(data, this);
					Status status = manager.parseAndStoreData(getApplicationContext(), forceReload, action);

					// A null or SUCCESS status sends nothing from here; the manager was given this
					// service as its StoreDataListener.
					if(status != null && status != Status.SUCCESS)
					{
						onFinishStore(action, status, 0);
					}
				}else{
					onFinishStore(action, Status.ERROR_CONNECTION, 0);
				}
				
				break;
			}
			case QUERY_MY_EVENTS:{
				// Without a stored user, fall back to the bundled user id and token.
				if(!mUserPrefs.userToken().exists() || mUserPrefs.userToken().get().isEmpty()){
					System.out.println("No tiene token");
					mUserPrefs.userId().put(Integer.parseInt(getString(R.string.userId)));
					mUserPrefs.userToken().put(getString(R.string.userToken));
				}

				int offset 			= intent.getIntExtra(EVENT_OFFSET, 0);
				// By this point a token is stored, either the user's own or the bundled one
				// written above.
				String queryUrl 	= MyEventsManager.buildUrl(this, offset, EVENTS_LIMIT, mUserPrefs.userToken().get(), getLanguage());
				
				String data 		= NetworkManager.getNormalResponse(queryUrl);

				if(data != null){
					MyEventsManager manager = new MyEventsManager(data, new SymStoreMyEventListener(true, this));
					// The reload flag is always true for this query.
					Status status = manager.parseAndStoreData(getApplicationContext(), true, mUserPrefs, action);
					if(status != null && status != Status.SUCCESS)
						{
						onFinishStore(action, status, 0);
					}
				}else{
					onFinishStore(action, Status.ERROR_CONNECTION, 0);
				}
				
				break;
			}
			case QUERY_LANGUAGE_VALIDATION:{
				// Records the device language in preferences before the validation request is
				// built and parsed.
				mUserPrefs.systemLanguage().put(Locale.getDefault().getLanguage());
				String	queryUrl = LanguageValidationManager.buildUrl(this);
				Log.d("URL: " + queryUrl);
				String data 	= NetworkManager.getNormalResponse(queryUrl);
				Log.d("RESPONSE: " + data);
				LanguageValidationManager manager = new LanguageValidationManager(data);
				
				Status statusLang = manager.parseAndStoreData(mUserPrefs, this);
				// Any status other than SUCCESS ends the branch without a broadcast from here.
				if(statusLang == Status.SUCCESS){
					// Falls back to the bundled token resource when no user token is stored.
					String token = getString(R.string.userToken);
					if(mUserPrefs.userToken().exists()){ token = mUserPrefs.userToken().get(); }
					String queryWelcomeUrl 	= GenericWelcomeManager.buildUrl(this, token, getLanguage());
					String dataWelcome 		= NetworkManager.getNormalResponse(queryWelcomeUrl);
					GenericWelcomeManager managerWelcome = new GenericWelcomeManager(dataWelcome);
					Status status = managerWelcome.parseAndStoreData(mUserPrefs, this);
					// Broadcasts the welcome status now; registerPush's listener later sends a
					// second broadcast under the same action.
					onFinishStore(action, status, 0);
					registerPush(action, status, true);
				}
				break;
			}
			case QUERY_GENERIC_WELCOME:{
				// The token comes from the caller's extra, not from preferences.
				String token 		 	= intent.getStringExtra(TOKEN);
				String queryWelcomeUrl 	= GenericWelcomeManager.buildUrl(this, token, getLanguage());
				String dataWelcome 	 	= NetworkManager.getNormalResponse(queryWelcomeUrl);
				GenericWelcomeManager managerWelcome = new GenericWelcomeManager(dataWelcome);
				Status status = managerWelcome.parseAndStoreData(mUserPrefs, this);
				onFinishStore(action, status, 0);
				break;
			}
			case QUERY_NOTIFICATIONS:{
				int eventId = intent.getIntExtra(EVENT_ID, 0);
				// Uses the bundled token resource, not the stored user token. An EVENT_ID of 0
				// (missing extra) is passed to the manager as the final true flag.
				String queryNotificationsUrl = NotificationsManager.buildUrl(getApplicationContext(), getString(R.string.userToken), getLanguage(), eventId);
				String dataNotifications 	 = NetworkManager.getNormalResponse(queryNotificationsUrl);
				NotificationsManager notificationsManager = new NotificationsManager(dataNotifications, this);

				Status status = notificationsManager.parseAndStoreData(mUserPrefs, getApplicationContext(), action, eventId == 0);
				
				// A null status sends no broadcast.
				if(status!=null){
					onFinishStore(action, status, 0);
				}
				
				break;
			}
			case QUERY_ENABLE_NOTIFICATIONS: {
				boolean forceRegister = intent.getBooleanExtra(FORCE_REGISTER, false);
				// SUCCESS is handed on so the push listener reports SUCCESS if registration
				// succeeds.
				registerPush(action, Status.SUCCESS, forceRegister);
				break;
			}
            case QUERY_DOWNLOAD_EVENT:{
                int eventId = 0;
                int notType = 0;
                // A push message takes precedence: when PUSH_MESSAGE is non-null the EVENT_ID
                // extra is ignored, and if the message cannot be parsed eventId stays 0.
                String pushMessage = intent.getStringExtra(PUSH_MESSAGE);
                if(pushMessage != null){
                    SymPushMessage lMessage = SymPushMessage.buildFromMessage(pushMessage);
                    if(lMessage != null){
                        eventId = lMessage.getEvent_id();
                        notType = lMessage.getNot_type();
                    }
                }else{
                    eventId = intent.getIntExtra(EVENT_ID, 0);
                }

                // Any eventId of 0 or below, whether from a missing extra or an unparsable
                // message, is reported as UNKNOWN.
                if(eventId > 0){
                    // When downloadEvent returns false the branch ends with no broadcast from
                    // here.
                    boolean download = EventManager.downloadEvent(eventId, getContentResolver(), this, action, notType);
                    if(download){
                        String data 	= NetworkManager.getNormalResponse(EventManager.buildUrl(this, getLanguage(), eventId, getString(R.string.userToken)));
                        SymStoreEventListener lListener = new SymStoreEventListener(this);
                        // notType stays 0 when the request came without a push message.
                        lListener.setNotificationType(notType);
                        EventManager manager = new EventManager(data, lListener);
                        Status status = manager.parseAndStoreData(getApplicationContext(), action, mUserPrefs);

                        // SUCCESS is not broadcast from here, only failures.
                        if(status != Status.SUCCESS)
                        {
                            onFinishStore(action, status, 0);
                        }
                    }
                }else{
                    onFinishStore(action, Status.UNKNOWN, 0);
                }
                break;
            }
			case QUERY_NOTIFICATIONS_SETTINGS: {
				// Without a stored token the server is not contacted and SUCCESS is reported at
				// once.
				if (!mUserPrefs.userToken().exists()) {
					onFinishStore(action, Status.SUCCESS, 0);
				} else {
					// A missing extra means global notifications are enabled.
					boolean enableGlobalNotifications = intent.getBooleanExtra(NOTIFICATION_GLOBAL, true);
					String queryUrl = getString(R.string.api_notifications, getString(R.string.api_base_url));
					List<NameValuePair> params = NotificationsManager.getPostParameters(this, getLanguage(), mUserPrefs.userToken().get(), enableGlobalNotifications);
					String dataResult = NetworkManager.postNormalResponse(queryUrl, params);

					if (dataResult != null) {
						try {
							JSONObject jsonObject = new JSONObject(dataResult);
							// The preference changes only when the server reports SUCCESS; this
							// branch sends no broadcast in any case.
							Status status = Status.fromInt(jsonObject.getInt("status"));
							if (status == Status.SUCCESS) {
								mUserPrefs.eventNotificationsEnabled().put(enableGlobalNotifications);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}

            case QUERY_ATTENDANCE_INFO:{
                String token = intent.getStringExtra(TOKEN);

                // POST form for the attendance lookup: the caller's attendance token plus version,
                // API key and event id from resources.
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("attendance_token", token));
                params.add(new BasicNameValuePair("version", getString(R.string.version)));
                params.add(new BasicNameValuePair("api_key", getString(R.string.sym_api_key)));
                params.add(new BasicNameValuePair("event_id", getString(R.string.eventId)));

                String data 	= NetworkManager.postNormalResponse(getString(R.string.url_production),params);
                if(data != null) {
                    JSONObject responseAttendanceInfoJSON = null;
                    try {
                        responseAttendanceInfoJSON = new JSONObject(data);
                        Status statusAttendanceInfo = Status.fromInt(responseAttendanceInfoJSON.getInt("status"));
                        if (statusAttendanceInfo == Status.SUCCESS) {
                            JSONObject userJson = responseAttendanceInfoJSON.getJSONObject("user");
                            int offset 			= intent.getIntExtra(EVENT_OFFSET, 0);
                            // Fetches the user's events with the token from the attendance
                            // response, not the stored one.
                            String queryUrl 	= MyEventsManager.buildUrl(this, offset, EVENTS_LIMIT, userJson.getString("token"), getLanguage());

                            String responseInfoEvent = NetworkManager.getNormalResponse(queryUrl);

                            if(responseInfoEvent != null){
                                MyEventsManager manager = new MyEventsManager(responseInfoEvent, new SymStoreMyEventListener(true, this));
                                Status statusInfoEvent = manager.parseAndStoreData(getApplicationContext(), true, mUserPrefs, action);
                                if(statusInfoEvent != null)
                                {
                                    if(statusInfoEvent == Status.SUCCESS){
                                        // Re-parses the events response and takes the first event.
                                        // An empty events array makes get(0) throw JSONException,
                                        // which the catch below reports as ERROR_CONNECTION.
                                        JSONObject responseInfoEventJSON = new JSONObject(responseInfoEvent);
                                        JSONArray eventsJSON = responseInfoEventJSON.getJSONArray("events");
                                        JSONObject eventJSON = new JSONObject(eventsJSON.get(0).toString());
                                        JSONArray attendeesJSON = eventJSON.getJSONArray("attendees");
                                        // Find the attendee entry that belongs to the logged user.
                                        JSONObject attendeeJSON = null;
                                        // Non-matching entries are reset to null, so after the
                                        // loop attendeeJSON is non-null only when an attendee's
                                        // user_id equals the user's id.
                                        for (int i =0; i < attendeesJSON.length(); i++) {
                                            attendeeJSON = attendeesJSON.getJSONObject(i);
                                            if (attendeeJSON.getInt("user_id") == userJson.getInt("id")){
                                                break;
                                            }else {
                                                attendeeJSON = null;
                                            }
                                        }
                                        if (attendeeJSON != null) {
                                            // Stores the attendee entry's id, not the user id, as
                                            // userId, then the name and the new token, before push
                                            // registration reads them.
                                            mUserPrefs.userId().put(attendeeJSON.getInt("id"));
                                            mUserPrefs.fullName().put(attendeeJSON.getString("name"));
                                            mUserPrefs.userToken().put(userJson.getString("token"));
                                            // Registration runs before the broadcast; its listener
                                            // sends a second broadcast under the same action.
                                            registerPush(action, statusAttendanceInfo, true);
                                            onFinishStore(action, statusAttendanceInfo, 0);
                                        }else {
                                            // No attendee matching the user is reported as
                                            // ERROR_CONNECTION.
                                            onFinishStore(action, Status.ERROR_CONNECTION, 0);
                                        }
                                    }else{
                                        onFinishStore(action, statusInfoEvent, 0);
                                    }
                                }else{
                                    onFinishStore(action, Status.ERROR_CONNECTION, 0);
                                }
                            }else{
                                onFinishStore(action, Status.ERROR_CONNECTION, 0);
                            }
                        }else{
                            onFinishStore(action, Status.ERROR_CONNECTION, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFinishStore(action, Status.ERROR_CONNECTION, 0);
                    }
                }else {
                    onFinishStore(action, Status.ERROR_CONNECTION, 0);
                }
            }break;
            }
		} else {
			// With no active network every query type reports ERROR_CONNECTION without contacting
			// the server.
			onFinishStore(action, Status.ERROR_CONNECTION, 0);
		}
	}

	/**
	 * Validated language if stored, else the default language resource; it feeds every URL builder
	 * and the push tag.
	 */
	private String getLanguage(){
		return ((mUserPrefs.languageValidation().exists()) ? mUserPrefs.languageValidation().get() : getString(R.string.default_language));
	}

	/**
	 * Returns null when global notifications are off; otherwise a single tag of partner code,
	 * underscore and language, e.g. code "abc" and language "en" give "abc_en".
	 */
	private ArrayList<String> getPushTags(){
		ArrayList<String> result = null;
		if(mUserPrefs.globalNotificationsEnabled().get()){
			result = new ArrayList<String>();
			result.add(getString(R.string.sym_api_partner_code)+"_"+getLanguage());
		}
		return result;
	}

	private void registerPush(String action, Status status, boolean forceRegister){
		// Registers as user "0" when event notifications are off, otherwise with the stored user
		// id.
		String userId = (mUserPrefs.eventNotificationsEnabled().get()) ? String.valueOf(mUserPrefs.userId().get()) : "0";

		// Push credentials all come from string resources, and the production environment is
		// always used.
		SendToPushManager pushManager = SendToPushManager.init(
				getString(R.string.push_apikey),
				getString(R.string.push_company),
				getString(R.string.push_appname),
				getString(R.string.push_gcm_sender_id),
				Environment.PRODUCTION);
		pushManager.enableDebug(false);
		// The listener carries the action and status so the outcome is broadcast once registration
		// completes.
		pushManager.register(getApplicationContext(), userId , new SymPushResponseListener(action, status), getPushTags(), forceRegister);
	}

	@Override
	public void onFinishStore(String action, Status status, int items) {
		// Receivers read the outcome from the broadcast_status and broadcast_num_items extras.
		Intent intent = new Intent(action);
		intent.putExtra("broadcast_status", 		status.getCode());
		intent.putExtra("broadcast_num_items", 	items);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Starts a push-registration query; the result arrives as a broadcast_register_push broadcast.
	 */
	public static void launchRegisterPushQuery(final Context context, boolean forceRegister) {
		// The intent targets com.calteto.symposium.service.SymposiumService_, so that class
		// handles the request.
		Intent lIntent = com.calteto.symposium.service.SymposiumService_.intent(context).get();
		lIntent.putExtra(SymposiumService.TYPE, QUERY_ENABLE_NOTIFICATIONS);
		lIntent.putExtra(SymposiumService.ACTION, "broadcast_register_push");
		lIntent.putExtra(SymposiumService.FORCE_REGISTER, forceRegister);
		context.startService(lIntent);
	}

	/**
	 * Both extras are set, but a non-null pushMessage makes the handler ignore eventId.
	 */
	public static void launchDownloadEvent(final Context context, final int eventId, final String pushMessage) {
		Intent lIntent = com.calteto.symposium.service.SymposiumService_.intent(context).get();
		lIntent.putExtra(SymposiumService.TYPE, QUERY_DOWNLOAD_EVENT);
		lIntent.putExtra(SymposiumService.ACTION, "broadcast_download_event");
		lIntent.putExtra(SymposiumService.EVENT_ID, eventId);
		lIntent.putExtra(SymposiumService.PUSH_MESSAGE, pushMessage);
		context.startService(lIntent);
	}

	/**
	 * Inner class so the callbacks can reach mUserPrefs and onFinishStore of the enclosing
	 * service.
	 */
	class SymPushResponseListener implements PushResponseListener{

		String action;
		Status status;

		public SymPushResponseListener(String action, Status status) {
			this.action = action;
			this.status = status;
		}

		@Override
		public void onSuccess() {
			Log.d("Push registration success!");
			// Reports the status captured at registration time, not a fresh one.
			onFinishStore(action, status, 0);
			mUserPrefs.isPushRegister().put(true);
		}

		@Override
		public void onError(PushError error) {
			Log.d(error.toString());
			PushError.Type type = error.getType();
			// A connection error clears the validated language, so getLanguage falls back to the
			// default resource until the language is validated again.
			if(type == PushError.Type.CONNECTION_ERROR){
				mUserPrefs.languageValidation().remove();
				onFinishStore(action, Status.ERROR_CONNECTION, 0);
			}else{
				onFinishStore(action, Status.UNKNOWN, 0);
			}
			// Any error marks push as unregistered.
			mUserPrefs.isPushRegister().put(false);
		}
	}
}
