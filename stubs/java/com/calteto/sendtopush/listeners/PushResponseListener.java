package com.calteto.sendtopush.listeners;

import com.calteto.sendtopush.datatypes.PushError;

/**
 * Stand-in for the push SDK's registration callback: exactly one of the two methods is called
 * for every register call.
 */
public interface PushResponseListener {

	void onSuccess();

	void onError(PushError error);
}
