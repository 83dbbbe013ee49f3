package com.calteto.symposium.listeners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.service.StoreEventListener;

import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

/**
 * A "custom" listener used to store an event, it will decide which BroadcastReceiver
 * will get the notification when the event have been properly stored in the database
 */
public class SymStoreEventListener implements StoreEventListener {

	/**
	 * Either event, both or neither may be set. Each one is added to the broadcast only when it is
	 * non-null.
	 */
	private MyEvent myEvent;
	private Event event;
	private int notificationType;

	private Context context;

	public SymStoreEventListener(Context context) {
		this.context = context;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public void setMyEvent(MyEvent myEvent) {
		this.myEvent = myEvent;
	}

	@Override
	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinishStore(String action, Status status, int numItems) {

        // Once the event is inserted we will notify to the interested
        // BroadcastListener

        Intent intent = new Intent(action);
        // Receivers read these exact keys, so renaming an extra breaks every receiver registered
        // for this action.
        intent.putExtra("broadcast_status", status.getCode());
        intent.putExtra("broadcast_num_items", numItems);
        intent.putExtra("broadcast_notification_type", notificationType);

        // If the event is a my event or a public event we will store it into
        // the intent
        if (myEvent != null) {
			intent.putExtra("broadcast_my_event", myEvent);
		}

        if (event != null) {
			intent.putExtra("broadcast_event", event);
		}

        // The broadcast stays inside the app process. Only receivers registered with
        // LocalBroadcastManager for this action get it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

	}

}
