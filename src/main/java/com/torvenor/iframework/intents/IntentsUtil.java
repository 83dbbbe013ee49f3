package com.torvenor.iframework.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentsUtil {

	/**
	 * Opens the url in the browser
	 * 
	 * @param context Context that starts the activity
	 * @param url Address to open
	 */
	public static void gotoUrlIntent(Context context, String url) {

		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

	}

}
