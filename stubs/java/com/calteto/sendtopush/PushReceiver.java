package com.calteto.sendtopush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's GCM receiver: GCM message intents go to handleMessage, which the app
 * overrides; any other intent is ignored.
 */
public abstract class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			handleMessage(context, intent);
		}
	}

	/**
	 * The intent's "message" extra holds the raw JSON payload.
	 */
	protected abstract void handleMessage(Context context, Intent intent);
}
