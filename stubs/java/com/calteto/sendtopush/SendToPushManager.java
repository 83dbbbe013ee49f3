package com.calteto.sendtopush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calteto.sendtopush.datatypes.Environment;
import com.calteto.sendtopush.datatypes.PushError;
import com.calteto.sendtopush.listeners.PushResponseListener;

import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the push SDK's entry point. No push service is reached: register keeps the user id
 * and tags in this SDK's own preferences and answers the listener once, before it returns.
 */
public class SendToPushManager {

	/** Name of the preferences file that holds the registration. */
	public static final String PREFS_NAME = "sendtopush";

	/**
	 * The keys and the environment are not used, since there is no backend to talk to.
	 */
	public static SendToPushManager init(String apiKey, String company, String appName,
			String gcmSenderId, Environment environment) {
		return new SendToPushManager();
	}

	/**
	 * Nothing here logs, so the flag has no effect.
	 */
	public void enableDebug(boolean debug) {
	}

	/**
	 * Fails with CONNECTION_ERROR when the device has no connected network; otherwise stores
	 * "user_id" and "tags" (empty for null tags) and succeeds. forceRegister changes nothing, as
	 * there is no registration id to refresh.
	 */
	public void register(Context context, String userId, PushResponseListener listener,
			List<String> tags, boolean forceRegister) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			listener.onError(new PushError(PushError.Type.CONNECTION_ERROR, "no network connection"));
			return;
		}
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("user_id", userId)
				.putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<String>(tags))
				.commit();
		listener.onSuccess();
	}
}
