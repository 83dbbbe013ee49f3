package com.calteto.symposium.listeners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.service.StoreDataListener;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * A "custom" listener used to perform some actions once the images have been Stored
 * into the database
 */
public class SymStoreMyEventListener implements StoreDataListener {

    private boolean forceRefresh;
    private Context context;

    public SymStoreMyEventListener(boolean forceRefresh, Context context) {
        this.forceRefresh = forceRefresh;
        this.context = context;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinishStore(String action, Status status, int numItems) {

		// This listener will be invoked when all the event images
		// have been downloaded and stored
		if (forceRefresh) {
			// An age of 0 makes the whole image cache eligible for cleanup, so refreshed images
			// are downloaded again. This runs before the broadcast, so receivers reload only after
			// the cleanup.
			UrlImageViewHelper.cleanup(context.getApplicationContext(), 0);
		}

		// Once the event is inserted we will notify to the interested
		// BroadcastListener
		Intent intent = new Intent(action);
		// Unlike SymStoreEventListener, this sends no event and no notification type, only the
		// status and item count.
		intent.putExtra("broadcast_status", status.getCode());
		intent.putExtra("broadcast_num_items", numItems);
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

	}

}
