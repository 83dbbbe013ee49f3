package com.calteto.symposium.gcm;

import android.content.Context;
import android.content.Intent;

import com.calteto.sendtopush.PushReceiver;
import com.calteto.sendtopush.datatypes.PushMessage;
import com.calteto.symposium.tools.Log;
import com.calteto.symposium.datatypes.SymPushMessage;
import com.calteto.symposium.service.SymposiumService;

/**
 * A BroadcastReceiver to receive GCM messages; this is a subclass of PushReceiver,
 * as a specific project implementation. In this App, in addition to show the Notification
 * we will get the metadata to request to the server the Event stored in that metadata.
 *
 */
public class SymPushReceiver extends PushReceiver {

	/**
	 * Reads the raw payload from the "message" extra. The same unparsed string goes to both the
	 * notification and the download service.
	 */
	@Override
	protected void handleMessage(Context context, Intent intent) {

		String message = intent.getExtras().getString("message");
		// Build the message from the receive data
		SymPushMessage pushMessage = SymPushMessage.buildFromMessage(message);
		// A payload that cannot be parsed shows no notification and starts no download. It is only
		// logged.
		if (pushMessage != null) {

			// Get the inner PushMessage
			PushMessage innerMessage = pushMessage.getPushMessage();

			// Show the standard Android notification
			innerMessage.showNotification(context.getApplicationContext(), message);

			// Enqueue the Service which will take care of downloading the event
			SymposiumService
					.launchDownloadEvent(context, pushMessage.getEvent_id(), message);

		} else {

			Log.d("Error parsing the push message from Google");

		}

	}

}
