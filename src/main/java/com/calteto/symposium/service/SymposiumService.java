/*
 * A background service that runs one query per intent on its worker thread: the integer "type"
 * extra picks the query and the "action" extra names the local broadcast that reports the result.
 * Most branches build a URL through a manager class, fetch it with NetworkManager, and hand the
 * JSON to that manager, which receives this service or a listener wrapping it so it can call
 * onFinishStore. Push registration goes through SendToPushManager, whose response listener
 * broadcasts the outcome and records whether registration succeeded in the shared preferences. The
 * static launch methods build intents for the generated SymposiumService_ class and start it.
 */
package com.calteto.symposium.service;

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
import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.SymPushMessage;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.listeners.SymStoreEventListener;
import com.calteto.symposium.listeners.SymStoreMyEventListener;
import com.calteto.symposium.managers.EventManager;
import com.calteto.symposium.managers.GenericWelcomeManager;
import com.calteto.symposium.managers.LanguageValidationManager;
import com.calteto.symposium.managers.MyEventsManager;
import com.calteto.symposium.managers.NextEventsManager;
import com.calteto.symposium.managers.NotificationsManager;
import com.calteto.symposium.tools.Log;
import com.torvenor.iframework.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@EService
public class SymposiumService extends IntentService implements StoreDataListener  {
	/**
	 * Query codes read from the TYPE extra; a missing extra yields 0, which matches no case, so
	 * such an intent does nothing and broadcasts nothing.
	 */
	public static final int QUERY_NEXT_EVENTS = 1;
	public static final int QUERY_MY_EVENTS = 2;
	public static final int QUERY_LANGUAGE_VALIDATION = 3;    
	public static final int QUERY_GENERIC_WELCOME = 4;       
	public static final int QUERY_NOTIFICATIONS = 5;         
	public static final int QUERY_NOTIFICATIONS_SETTINGS = 6;
	public static final int QUERY_ENABLE_NOTIFICATIONS = 7;  
	public static final int QUERY_DOWNLOAD_EVENT = 8;         

    /**
     * Intent extra keys shared between the launch methods, other callers and onHandleIntent.
     */
    public static final String ACTION = "action";
    public static final String TYPE = "type";
    public static final String TOKEN = "token";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_OFFSET = "event_offset";
    public static final String EVENT_FORCE_REFRESH = "query_event_force_refresh";
    public static final String NOTIFICATION_GLOBAL = "notification_global";
	public static final String PUSH_MESSAGE = "push_message";
    /**
     * Page size sent with both the next-events and the my-events requests.
     */
    public static final int EVENTS_LIMIT = 15;
    public static final int MY_EVENTS_LIMIT = 0;
    public static final String FORCE_REGISTER = "force_register";

    /**
     * Injected by the AndroidAnnotations-generated subclass; holds the token, language, user id
     * and notification flags that the branches read and write.
     */
    @Pref
    UserPrefs_ mUserPrefs;

    /**
     * Android creates services through a public no-argument constructor; the class name becomes
     * the IntentService worker name.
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
        Log.initialize(false);
        Log.d("Service created");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getStringExtra(ACTION);
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // Connectivity is checked once up front, so with no active connected network every query
        // type broadcasts ERROR_CONNECTION and does no other work.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            int queryType = intent.getIntExtra(TYPE, 0);

            switch (queryType){
            case QUERY_NEXT_EVENTS:

                int offset = intent.getIntExtra(EVENT_OFFSET, 0);
                boolean forceRefresh = intent.getBooleanExtra(EVENT_FORCE_REFRESH, false);
                String queryUrl = NextEventsManager.buildUrl(SymposiumService.this,offset,getLanguage(),EVENTS_LIMIT);

                String jsonStr =  NetworkManager.getNormalResponse(queryUrl);
                // A null response is reported as a connection error with zero items.
                if(jsonStr != null){
                    NextEventsManager manager = new NextEventsManager(jsonStr,this);
                    Status status = manager.parseAndStoreData(getApplicationContext(),forceRefresh,action);
                    // A null or SUCCESS status is not broadcast here; the manager was given this
                    // service as its listener.
                    if(status != null &&  status != Status.SUCCESS){
                        onFinishStore(action,status,0);
                    }
                }
                else{
                    onFinishStore(action, Status.ERROR_CONNECTION,0);
                }

                break;
            case QUERY_MY_EVENTS:

                // With no stored token there is nothing to fetch, so SUCCESS with zero items is
                // broadcast and no request is made.
                if(!mUserPrefs.userToken().exists()){
					System.out.println("No tiene token");
                    onFinishStore(action,Status.SUCCESS,0);
                }
                else{
                    offset = intent.getIntExtra(EVENT_OFFSET, 0);
                    forceRefresh = intent.getBooleanExtra(EVENT_FORCE_REFRESH, false);
                    queryUrl = MyEventsManager.buildUrl(SymposiumService.this,offset,EVENTS_LIMIT,mUserPrefs.userToken().get(),getLanguage());
                    jsonStr =  NetworkManager.getNormalResponse(queryUrl);
                    if(jsonStr != null){
                        // The listener carries the forceRefresh flag and forwards completion to
                        // this service.
                        MyEventsManager manager = new MyEventsManager(jsonStr,new SymStoreMyEventListener(forceRefresh,this));
                        Status status = manager.parseAndStoreData(getApplicationContext(),forceRefresh,mUserPrefs,action);
                        if(status != null &&  status != Status.SUCCESS){
                            onFinishStore(action,status,0);
                        }
                    }
                    else{
                        onFinishStore(action, Status.ERROR_CONNECTION,0);
                    }
                }

                break;
            case QUERY_LANGUAGE_VALIDATION:
                // The device language is stored before the validation request is made.
                mUserPrefs.systemLanguage().put(Locale.getDefault().getLanguage());

                queryUrl = LanguageValidationManager.buildUrl(SymposiumService.this);
                Log.d("URL: " + queryUrl);
                jsonStr =  NetworkManager.getNormalResponse(queryUrl);
                Log.d("RESPONSE: " + jsonStr);

                LanguageValidationManager manager = new LanguageValidationManager(jsonStr);
                Status status = manager.parseAndStoreData(mUserPrefs,this);
                // Push registration starts only after a successful validation, with forced
                // registration; the SUCCESS status is handed on and broadcast by the push
                // listener. Other statuses are not broadcast from this branch.
                if(status == Status.SUCCESS){
                    registerPush(action,status,true);
                }
                break;
            case QUERY_GENERIC_WELCOME:

                String token = intent.getStringExtra(TOKEN);
                queryUrl = GenericWelcomeManager.buildUrl(SymposiumService.this,token,getLanguage());
                jsonStr = NetworkManager.getNormalResponse(queryUrl);
                // The response is passed on without a null check, and the resulting status is
                // broadcast whatever it is.
                GenericWelcomeManager welcomeManager = new GenericWelcomeManager(jsonStr);
                status = welcomeManager.parseAndStoreData(mUserPrefs,this);
                onFinishStore(action, status,0);
                break;
            case QUERY_NOTIFICATIONS:

                // A missing EVENT_ID gives 0, and the last argument tells the manager whether this
                // is that case.
                int event_id = intent.getIntExtra(EVENT_ID, 0);
                queryUrl = NotificationsManager.buildUrl(getApplicationContext(),mUserPrefs.userToken().get(),getLanguage(),event_id);
                jsonStr = NetworkManager.getNormalResponse(queryUrl);
                NotificationsManager notificationsManager = new NotificationsManager(jsonStr,this);
                status = notificationsManager.parseAndStoreData(mUserPrefs,getApplicationContext(),action,event_id == 0);
                // A null status means nothing is broadcast from here.
                if(status != null)
                    onFinishStore(action,status,0);

                break;
            case QUERY_NOTIFICATIONS_SETTINGS:

                if(!mUserPrefs.userToken().exists()){
                    onFinishStore(action, Status.SUCCESS,0);
                }
                else{
                    // A missing NOTIFICATION_GLOBAL extra is read as enabled.
                    boolean enabled = intent.getBooleanExtra(NOTIFICATION_GLOBAL, true);
                    queryUrl = getString(R.string.api_notifications,getString(R.string.api_base_url));
                    // The request is a POST whose parameters carry language, token and the enabled
                    // flag.
                    List<NameValuePair> postParameters = NotificationsManager.getPostParameters(this,getLanguage(),mUserPrefs.userToken().get(),enabled);
                    jsonStr = NetworkManager.postNormalResponse(queryUrl, postParameters);
                    if(jsonStr != null){
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // The local preference changes only when the server replies with a
                            // SUCCESS status; when a token exists, this branch broadcasts nothing
                            // on any outcome.
                            Status replyStatus = Status.fromInt(jsonObject.getInt("status"));
                            if(replyStatus == Status.SUCCESS){
                                mUserPrefs.eventNotificationsEnabled().put(enabled);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged to stderr, leaving the preference
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case QUERY_ENABLE_NOTIFICATIONS:
                // Registration is forced only when the caller asks; the status given to the
                // listener is SUCCESS.
                boolean force_register = intent.getBooleanExtra(FORCE_REGISTER,false);
                registerPush(action,Status.SUCCESS,force_register);
                break;
			case QUERY_DOWNLOAD_EVENT:
				// Both stay 0 unless set below; an id taken from the EVENT_ID extra keeps type 0.
				int id = 0;
				int type = 0;
				String message = intent.getStringExtra(PUSH_MESSAGE);
				// A push message, when present, overrides the EVENT_ID extra; if it cannot be
				// parsed, id stays 0 and UNKNOWN is broadcast.
				if(message != null){
					SymPushMessage symPushMessage = SymPushMessage.buildFromMessage(message);
					if(symPushMessage != null){
						id = symPushMessage.getEvent_id();
						type = symPushMessage.getNot_type();
					}
				}
				else{
					id = intent.getIntExtra(EVENT_ID,0);
				}
				if(id > 0){
					// The event is fetched and parsed only when downloadEvent returns true;
					// otherwise nothing is broadcast from this branch.
					if(EventManager.downloadEvent(id,getContentResolver(),this,action,type)){
						jsonStr = NetworkManager.getNormalResponse(EventManager.buildUrl(this,getLanguage(),id,mUserPrefs.userToken().get()));
						SymStoreEventListener storeEventListener = new SymStoreEventListener(this);
						// The notification type from the push message travels with the listener to
						// the store step.
						storeEventListener.setNotificationType(type);
						EventManager eventManager = new EventManager(jsonStr, storeEventListener);
						status = eventManager.parseAndStoreData(getApplicationContext(),action,mUserPrefs);
						// Any status other than SUCCESS is broadcast here.
						if(status != Status.SUCCESS){
							onFinishStore(action,status,0);
						}
					}
				}
				else{
					onFinishStore(action, Status.UNKNOWN,0);
				}
				break;
            }

        }
        else{
            onFinishStore(action, Status.ERROR_CONNECTION,0);
        }
    }

	/**
	 * Uses the validated language saved in preferences, falling back to the default_language
	 * resource when none is stored.
	 */
	private String getLanguage(){
        return (mUserPrefs.languageValidation().exists()) ? mUserPrefs.languageValidation().get() : getString(R.string.default_language);
	}

	/**
	 * Returns null when global notifications are off; otherwise one tag made of the partner code,
	 * an underscore and the language, e.g. code "abc" and language "es" give "abc_es".
	 */
	private ArrayList<String> getPushTags(){
        ArrayList<String> tags = null;
		if(mUserPrefs.globalNotificationsEnabled().get()){
			tags = new ArrayList<String>();
            tags.add(getString(R.string.sym_api_partner_code) + "_" + getLanguage());
		}
		return tags;
	}

	/**
	 * The push user id is "0" unless event notifications are enabled, in which case the stored
	 * user id is sent; the push manager is initialised from string resources on each call, against
	 * the production environment.
	 */
	private void registerPush(final String action,final Status status, boolean forceRegister){
        String userId = "0";
        if(mUserPrefs.eventNotificationsEnabled().get()){
            userId = String.valueOf(mUserPrefs.userId().get());
        }
        SendToPushManager pushManager = SendToPushManager.init(getString(R.string.push_apikey),getString(R.string.push_company),getString(R.string.push_appname),getString(R.string.push_gcm_sender_id),Environment.PRODUCTION);
        pushManager.enableDebug(false);
        pushManager.register(getApplicationContext(),userId, new SymPushResponseListener(action, status),getPushTags(), forceRegister);
    }

	/**
	 * Receivers registered with LocalBroadcastManager for the action string read the status code
	 * and item count from these two extras.
	 */
	@Override
	public void onFinishStore(String action, Status status, int items) {
        Intent intent = new Intent(action);
        intent.putExtra("broadcast_status",status.getCode());
        intent.putExtra("broadcast_num_items",items);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

    /**
     * Starts the enable-notifications query; its result arrives as the "broadcast_register_push"
     * local broadcast.
     */
    public static void launchRegisterPushQuery(Context context, boolean forceRegister){
        Intent intent = SymposiumService_.intent(context).get();
        intent.putExtra(TYPE,QUERY_ENABLE_NOTIFICATIONS);
        intent.putExtra(ACTION,"broadcast_register_push");
        intent.putExtra(FORCE_REGISTER, forceRegister);
		context.startService(intent);
    }

	/**
	 * The message may be null, in which case event_id alone picks the event to download.
	 */
	public static void launchDownloadEvent(Context context, int event_id, String message){
		Intent intent = SymposiumService_.intent(context).get();
		intent.putExtra(TYPE,QUERY_DOWNLOAD_EVENT);
		intent.putExtra(ACTION,"broadcast_download_event");
		intent.putExtra(EVENT_ID,event_id);
		intent.putExtra(PUSH_MESSAGE,message);
		context.startService(intent);
	}

    /**
     * An inner class so that it can reach onFinishStore and mUserPrefs; it carries the action and
     * status through the asynchronous registration call.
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
            onFinishStore(action,status,0);
            mUserPrefs.isPushRegister().put(true);
        }

        @Override
        public void onError(PushError error) {
            Log.d(error.toString());
            // Errors other than connection failures are reported as UNKNOWN.
            Status errorStatus = Status.UNKNOWN;
            PushError.Type type = error.getType();
            if (type == PushError.Type.CONNECTION_ERROR){
                // On a connection failure the validated language is cleared, so getLanguage falls
                // back to the default language resource.
                mUserPrefs.languageValidation().remove();
                errorStatus = Status.ERROR_CONNECTION;
            }
            onFinishStore(action,errorStatus,0);
            // Any failure marks the device as not registered, after the broadcast has been sent.
            mUserPrefs.isPushRegister().put(false);
        }
    }
}
