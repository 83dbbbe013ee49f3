package com.calteto.sendtopush.datatypes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the push SDK's message: the "aps" object of a push payload, of which only the
 * alert text is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage {

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	@JsonProperty("alert") private String alert;

	/**
	 * Posts the alert under the app's label. Tapping it opens the package's launch activity with
	 * extra "push_message" = rawMessage. A newer message replaces the one shown.
	 */
	public void showNotification(Context context, String rawMessage) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra("push_message", rawMessage);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		CharSequence title = context.getApplicationInfo().loadLabel(pm);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(alert)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
