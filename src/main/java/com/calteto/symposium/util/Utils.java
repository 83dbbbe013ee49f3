/*
 * Turns a web service Status into a user-facing error dialog and decides whether a language check
 * is due. getMessageFromStatus maps each listed status to a string resource. showErrorDialog
 * resolves that resource and shows it, adding a store button for NOT_UPDATED. doLanguageValidation
 * compares the device language with a stored preference.
 */
package com.calteto.symposium.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.torvenor.iframework.util.DialogUtil;

import java.util.Locale;

public class Utils {

	public static int getMessageFromStatus(Status status) {

		// Statuses without a case below leave 0, which is not a resource id, so showErrorDialog
		// should receive only the listed statuses.
		int message = 0;
		switch (status) {
		case INVALID_API_KEY:
			message = R.string.error_invalid_api;
			break;
		case INVALID_PARAMETER:
			message = R.string.error_invalid_parameter;
			break;
		case INVALID_TOKEN:
			message = R.string.error_invalid_token;
			break;
		case MISSING_PARAMETER:
			message = R.string.error_missing_parameters;
			break;
		case NOT_UPDATED:
			message = R.string.error_must_update;
			break;
		case UNKNOWN:
			message = R.string.error_unknow;
			break;
		case UNKNOWN_PARTNER:
			message = R.string.error_unknown_partner;
			break;
		case ERROR_CONNECTION:
			message = R.string.error_connection;
			break;
		default:
			break;
		}
		return message;

	}

	public static void showErrorDialog(Status status, final Context context) {

		int message = getMessageFromStatus(status);
		String messageString = context.getString(message);
		// NOT_UPDATED gets an accept button that opens the store page through a market: URI plus a
		// cancel button; every other status gets a single OK button.
		if (status.equals(Status.NOT_UPDATED)) {

			DialogUtil.showDialogAcceptButton(context,
					context.getString(R.string.error_title), messageString,
					true, context.getString(R.string.error_goto_store),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The listener reads the captured context, which is why the parameter
							// is declared final.
							Intent goToMarket = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.example.symposium"));
							context.startActivity(goToMarket);
							
						}
					}, context.getString(android.R.string.cancel), null);

		} else {

			DialogUtil.showDialogAcceptButton(context,
					context.getString(R.string.error_title), messageString,
					true, context.getString(android.R.string.ok));

		}

	}

	/**
	 * Returns false only when a languageValidation preference exists and the stored systemLanguage
	 * equals the default locale's language. For example, stored "es" with device "en" gives true,
	 * and so does a missing preference. A null stored language never equals the device value, so
	 * it also gives true.
	 */
	public static boolean doLanguageValidation(UserPrefs_ userPrefs) {

		boolean result = true;
		if (userPrefs.languageValidation().exists()) {

			String deviceLanguage = Locale.getDefault().getLanguage();
			if (deviceLanguage.equals(userPrefs.systemLanguage().get())) {
				result = false;
			}

		} else {
			result = true;
		}
		return result;

	}

}
