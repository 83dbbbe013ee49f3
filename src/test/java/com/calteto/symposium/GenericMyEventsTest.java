/*
 * Tests the my-events page of MainActivity_: a QR login run through ReadQRActivity with a
 * generated QR bitmap, the list grouped under section headers, refresh, logout, an invalid token,
 * and the terms of service opened from two screens. open() starts the main activity, swipes to the
 * my-events page and stores that fragment in mine. logIn() stores a session before opening.
 * assertLoggedOut() checks the preferences, the provider rows and the screen together.
 */
package com.calteto.symposium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calteto.symposium.datatypes.UserPrefs_;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.elnelor.contentprovider.Provider;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.api.ApiServer;
import support.Host;

/**
 * The generic app's My events page: QR login, the grouped list, refresh, logout and the terms of
 * service, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericMyEventsTest {

	private final ApiServer server = Host.start();
	private final Application app = RuntimeEnvironment.getApplication();
	private final UserPrefs_ prefs = new UserPrefs_(app);
	private MainActivity_ main;
	private MyEventsFragment mine;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void scanningAQrCodeStoresTheTokenWelcomesTheUserAndLoadsTheirEvents() throws Exception {
		open();
		mine.getView().findViewById(R.id.read_qr).performClick();
		// Results are passed by hand. The camera result goes to ReadQRActivity, which decodes the
		// bitmap and finishes, and its result code and intent are then handed back to the main
		// activity.
		IntentForResult toQr = shadowOf(main).getNextStartedActivityForResult();
		ReadQRActivity qr = Robolectric.buildActivity(ReadQRActivity.class, toQr.intent).setup().get();
		IntentForResult camera = shadowOf(qr).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(qr).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", qrCode("tok-ana")));
		assertTrue(qr.isFinishing());
		shadowOf(main).receiveResult(toQr.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		Host.settle();

		assertEquals("tok-ana", prefs.userToken().get());
		// No user id was stored beforehand, so 101 must come from the login that the scanned token
		// started.
		assertEquals(101, (int) prefs.userId().get());
		List<String> texts = texts();
		assertTrue(texts.contains("Ana Ortega"));
		assertTrue(texts.contains("Health Data Symposium 2031"));
		assertFalse(texts.contains("Read QR code"));
		assertEquals("101", app.getSharedPreferences("sendtopush", 0).getString("user_id", null));
	}

	@Test
	public void myEventsAreGroupedUnderUpcomingAndPastHeaders() {
		prefs.userToken().put("tok-ana");
		open();
		List<String> texts = texts();
		// The check anchors on the first header: the upcoming row with its date range and address,
		// then the past header and the past event's day.
		int top = texts.indexOf("Upcoming events");
		assertEquals(List.of("Upcoming events", "12", "MAY '31", "Health Data Symposium 2031", "12/05/2031 - 13/05/2031",
				"Calle Mayor 1, Madrid", "Past events", "10"), texts.subList(top, top + 8));
		assertTrue(texts.indexOf("Health Data Symposium 2019") > top + 7);
		ListView list = mine.mListView.getRefreshableView();
		// The last position is not an event row, so the click opens nothing.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A new upcoming event with display order 0.5 moves the past event to the third position,
		// and that row must still show its section header.
		ContentValues values = new ContentValues();
		values.put("code", 14);
		values.put("is_past", 0);
		values.put("display_order", 0.5);
		app.getContentResolver().insert(Provider.MYEVENT_CONTENT_URI, values);
		Host.settle();
		View past = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals(View.VISIBLE, past.findViewById(R.id.section_header).getVisibility());
	}

	@Test
	public void refreshingMyEventsStoresChangesToAStoredOne() {
		prefs.userToken().put("tok-ana");
		open();
		ContentValues values = new ContentValues();
		values.put("title", "Old title");
		// The title is changed directly in the provider, so only a refresh from the server can
		// restore the real one.
		app.getContentResolver().update(Provider.MYEVENT_CONTENT_URI, values, "code = 12", null);
		Host.settle();
		assertTrue(texts().contains("Old title"));

		mine.onRefreshListener.onRefresh(mine.mListView);
		Host.settle();
		assertFalse(texts().contains("Old title"));
		assertTrue(texts().contains("Health Data Symposium 2031"));
	}

	@Test
	public void logoutClearsTheSessionAndShowsTheQrPrompt() {
		logIn();
		mine.getView().findViewById(R.id.logout).performClick();
		Host.settle();
		assertLoggedOut();
	}

	@Test
	public void anInvalidTokenOnMyEventsShowsItsDialogAndLogsOut() {
		logIn();
		// After the token is replaced with a rejected one, the next refresh must show the
		// invalid-token dialog and log the user out.
		prefs.userToken().put("tok-revoked");
		mine.onRefreshListener.onRefresh(mine.mListView);
		Host.settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.error_invalid_token), shadowOf(dialog).getMessage().toString());
		assertLoggedOut();
	}

	@Test
	public void termsOfServiceOpenFromMyEventsAndSettingsAndUpLeavesThem() {
		open();
		mine.getView().findViewById(R.id.tos_text).performClick();
		// The settings screen is built without an intent, only to reach its terms link.
		Activity settings = Robolectric.buildActivity(NotificationSettingsActivity_.class).setup().get();
		settings.findViewById(R.id.tos_link).performClick();
		for (Intent intent : new Intent[] {shadowOf(main).getNextStartedActivity(), shadowOf(settings).getNextStartedActivity()}) {
			assertEquals(TOSActivity.class.getName(), intent.getComponent().getClassName());
			TOSActivity tos = Robolectric.buildActivity(TOSActivity.class, intent).setup().get();
			String terms = Host.texts(tos.getWindow().getDecorView()).toString();
			// The terms must mention the user token and the push service.
			assertTrue(terms, terms.contains("Terms of service") && terms.contains("user token") && terms.contains("push service"));
			// Up finishes the terms screen.
			shadowOf(tos).clickMenuItem(android.R.id.home);
			assertTrue(tos.isFinishing());
		}
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Host.settle();
		// The label is clicked and the pager animation advanced in 50 ms steps before the fragment
		// is looked up.
		main.findViewById(R.id.my_events_label).performClick();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			main.mPager.computeScroll();
		}
		Host.settle();
		// If the page fragment was never created, mine keeps its previous value.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyEventsFragment) {
				mine = (MyEventsFragment) f;
			}
		}
	}

	private void logIn() {
		prefs.edit().userToken().put("tok-ana").fullName().put("Ana Ortega").userId().put(101).apply();
		open();
		assertTrue(texts().contains("Ana Ortega"));
		// Two my-event rows confirm that the login loaded the user's lists.
		assertEquals(2, myEvents());
	}

	private void assertLoggedOut() {
		assertFalse(prefs.userToken().exists());
		assertFalse(prefs.fullName().exists());
		assertEquals(0, myEvents());
		List<String> texts = texts();
		assertTrue(texts.contains("Read QR code"));
		assertFalse(texts.contains("Health Data Symposium 2031"));
		// Logging out sets the push user id back to "0".
		assertEquals("0", app.getSharedPreferences("sendtopush", 0).getString("user_id", null));
	}

	private int myEvents() {
		try (Cursor c = app.getContentResolver().query(Provider.MYEVENT_CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	private List<String> texts() {
		return Host.texts(main.getWindow().getDecorView());
	}

	/**
	 * The 200 × 200 ZXing matrix is drawn pixel by pixel, black for set modules, so ReadQRActivity
	 * can decode it back to the text.
	 */
	private static Bitmap qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}
}
