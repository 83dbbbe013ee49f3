/*
 * Tests MainActivity_ under Robolectric: the three header labels over the pager, the next-events
 * list with its paging and pull-to-refresh, opening event rows, the notifications inbox with its
 * refresh and settings screen, and the error dialog for each Status. start() keeps the activity
 * controller so a test can walk the lifecycle later. show() clicks a header label and steps the
 * pager's scroll animation before settling. Assertions read the visible texts through Host.texts
 * and the row counts straight from the content provider through count().
 */
package com.calteto.symposium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calteto.symposium.datatypes.Status;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.calteto.symposium.service.SymposiumService;
import com.calteto.symposium.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.elnelor.contentprovider.Provider;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.api.ApiServer;
import support.Host;

/**
 * The generic app's main pager, next events, notifications inbox and notification settings,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericMainTest {

	private final ApiServer server = Host.start();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept so a test can pause, stop and restart the same activity.
	 */
	private ActivityController<MainActivity_> controller;
	private MainActivity_ main;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void headerLabelsSwitchPagesAndTheBadgeCountsNewNotifications() {
		start();
		// The first page is selected on launch, and the badge shows the two new notifications.
		assertTrue(main.nextEventsLabel.isSelected());
		assertEquals(View.VISIBLE, main.notificationBadge.getVisibility());
		assertEquals("2", main.notificationBadge.getText().toString());
		assertTrue(texts().contains("Health Data Symposium 2031"));

		// Each label selects its pager position: my events is 1 and the notification tab is 2.
		show(R.id.my_events_label);
		assertEquals(1, main.mPager.getCurrentItem());
		assertTrue(main.myEventsLabel.isSelected());
		assertFalse(main.nextEventsLabel.isSelected());
		assertTrue(texts().contains("Read QR code"));

		show(R.id.notification_tab);
		assertEquals(2, main.mPager.getCurrentItem());
		assertTrue(main.notificationsLabel.isSelected());
		assertTrue(texts().contains("Welcome"));
	}

	@Test
	public void nextEventsLoadPageOnScrollAndStopAtAnEmptyPage() {
		start();
		List<String> texts = texts();
		// The first event row is found by its day text, then the next seven texts are checked:
		// both events in order, the second with its address.
		int top = texts.indexOf("12");
		assertEquals(List.of("12", "MAY '31", "Health Data Symposium 2031", "05", "OCT '32", "Health Data Symposium 2032",
				"Passeig de Gracia 10, Barcelona"), texts.subList(top, top + 7));

		ListView list = fragment(NextEventsFragment.class).getView().<PullToRefreshListView>findViewById(R.id.pull_refresh_list).getRefreshableView();
		// The list starts with two footers, and once an empty page has loaded only one remains.
		assertEquals(2, list.getFooterViewsCount());
		// Position count − 2 is a footer, not an event, so clicking it opens nothing.
		list.performItemClick(null, list.getCount() - 2, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Scrolling to the last position requests the next page. Idling the main looper lets the
		// scroll callback run before the service intent is taken.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = Host.runNextService();
		// The offset is 2 because two events are already listed, and paging must not force a
		// refresh.
		assertEquals(2, page.getIntExtra("event_offset", 0));
		assertFalse(page.getBooleanExtra("query_event_force_refresh", true));
		Host.settle();
		assertEquals(1, list.getFooterViewsCount());
		// After the empty page, scrolling back up and down again must not start another load.
		list.setSelection(0);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void pullToRefreshPrunesEventsNotOnTheFirstPage() {
		start();
		// Event 11 is downloaded on top of the first page so the refresh has a row to drop.
		SymposiumService.launchDownloadEvent(app, 11, null);
		Host.settle();
		assertTrue(texts().contains("Health Data Symposium 2019"));

		NextEventsFragment next = fragment(NextEventsFragment.class);
		next.onRefreshListener.onRefresh(next.getView().<PullToRefreshListView>findViewById(R.id.pull_refresh_list));
		Host.settle();
		assertFalse(texts().contains("Health Data Symposium 2019"));
		assertTrue(texts().contains("Health Data Symposium 2031"));
		// Only the two first-page events remain in the provider after the refresh.
		assertEquals(2, count(Provider.EVENT_CONTENT_URI, null));
	}

	@Test
	public void rowsOpenTheDetailWithThreeTabsOrFiveForMyEvents() {
		// With a token stored, the user's own event opens with five tabs while the other event
		// keeps three.
		prefs().userToken().put("tok-ana");
		start();
		NextEventsFragment next = fragment(NextEventsFragment.class);
		// Positions include one leading header, so row 1 is the first event listed and row 2 the
		// second.
		List<String> detail = open(next, 2);
		assertTrue(detail.contains("Health Data Symposium 2032"));
		assertEquals(List.of("Summary", "Program", "Speakers"), detail.subList(0, 3));
		assertFalse(detail.contains("Attendees"));
		detail = open(next, 1);
		assertTrue(detail.contains("Health Data Symposium 2031"));
		assertEquals(List.of("Summary", "Program", "Speakers", "Attendees", "Notifications"), detail.subList(0, 5));
		show(R.id.my_events_label);
		// Row 2 on the my-events page is the past event, which still gets the Notifications tab.
		detail = open(fragment(MyEventsFragment.class), 2);
		assertTrue(detail.contains("Health Data Symposium 2019"));
		assertTrue(detail.contains("Notifications"));
	}

	@Test
	public void notificationsPageListsPartnerWideOnesAndSelectingItMarksThemRead() {
		prefs().userToken().put("tok-ana");
		// The event-12 notifications are requested before the activity starts, so the first settle
		// stores them and three rows are new.
		NotificationEventsFragment.launchNotificationService(app, 12);
		start();
		assertEquals(3, count(Provider.NOTIFICATIONS_CONTENT_URI, "isnew = 1"));
		// The badge shows 2 although three rows are new, because the event's own notification is
		// not counted.
		assertEquals("2", main.notificationBadge.getText().toString());

		show(R.id.notification_tab);
		List<String> texts = texts();
		assertTrue(texts.indexOf("Save the dates") >= 0);
		assertTrue(texts.indexOf("Save the dates") < texts.indexOf("Welcome"));
		assertFalse(texts.contains("Registration open"));
		// Showing the inbox hides the badge and marks the listed ones read, leaving only the
		// event-12 row new.
		assertEquals(View.GONE, main.notificationBadge.getVisibility());
		assertEquals(1, count(Provider.NOTIFICATIONS_CONTENT_URI, "isnew = 1 AND event_id = 12"));
		assertEquals(1, count(Provider.NOTIFICATIONS_CONTENT_URI, "isnew = 1"));

		NotificationEventsFragment inbox = fragment(NotificationEventsFragment.class);
		assertEquals(View.VISIBLE, inbox.settingsBar.getVisibility());
		inbox.onRefreshListener.onRefresh(inbox.mListView);
		assertEquals(View.VISIBLE, inbox.progressBar.getVisibility());
		// The refresh request carries type 5 and event id 0, and the progress bar stays visible
		// until the work settles.
		Intent refresh = shadowOf(app).peekNextStartedService();
		assertEquals(5, refresh.getIntExtra("type", 0));
		assertEquals(0, refresh.getIntExtra("event_id", -1));
		Host.settle();
		assertEquals(View.GONE, inbox.progressBar.getVisibility());
		assertTrue(texts().contains("Welcome"));

		// A refresh that finishes while the activity is stopped must leave the bar and its text
		// hidden after the activity resumes.
		inbox.onRefreshListener.onRefresh(inbox.mListView);
		controller.pause().stop();
		Host.settle();
		controller.restart().start().resume();
		assertEquals(View.GONE, inbox.progressBar.getVisibility());
		assertEquals(View.GONE, inbox.barTextView.getVisibility());
	}

	@Test
	public void settingsDonePostsTheEventSwitchAndStoresTheGeneralOneButDiscardSavesNothing() {
		prefs().edit().userToken().put("tok-ana").userId().put(101).apply();
		start();
		// On start, the stored user id is copied to the push preferences as a string.
		assertEquals("101", app.getSharedPreferences("sendtopush", 0).getString("user_id", null));
		show(R.id.notification_tab);

		NotificationSettingsActivity_ settings = settings();
		// Discard finishes without starting a service or writing the general switch.
		settings.findViewById(R.id.actionbar_discard).performClick();
		assertTrue(settings.isFinishing());
		assertNull(shadowOf(app).peekNextStartedService());
		assertFalse(prefs().globalNotificationsEnabled().exists());

		settings = settings();
		settings.findViewById(R.id.actionbar_done).performClick();
		assertTrue(settings.isFinishing());
		// After Done has settled, both switches are stored off, the push user id reads "0" and the
		// push tag set is empty.
		Host.settle();
		assertFalse(prefs().globalNotificationsEnabled().get());
		assertFalse(prefs().eventNotificationsEnabled().get());
		assertEquals("0", app.getSharedPreferences("sendtopush", 0).getString("user_id", null));
		assertTrue(app.getSharedPreferences("sendtopush", 0).getStringSet("tags", null).isEmpty());
	}

	@Test
	public void statusCodesShowTheirMessageAndNotUpdatedOffersTheStore() {
		// No settle is needed, because the dialogs come straight from Utils.showErrorDialog.
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		Status[] statuses = { Status.INVALID_API_KEY, Status.MISSING_PARAMETER, Status.INVALID_PARAMETER,
				Status.UNKNOWN_PARTNER, Status.INVALID_TOKEN, Status.UNKNOWN, Status.ERROR_CONNECTION, Status.NOT_UPDATED };
		int[] messages = { R.string.error_invalid_api, R.string.error_missing_parameters, R.string.error_invalid_parameter,
				R.string.error_unknown_partner, R.string.error_invalid_token, R.string.error_unknow, R.string.error_connection,
				R.string.error_must_update };
		AlertDialog dialog = null;
		for (int i = 0; i < statuses.length; i++) {
			Utils.showErrorDialog(statuses[i], main);
			dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(messages[i]), shadowOf(dialog).getMessage().toString());
			// Only NOT_UPDATED shows a negative button. The loop ends on it, so dialog holds that
			// dialog afterwards.
			assertEquals(statuses[i] == Status.NOT_UPDATED ? View.VISIBLE : View.GONE,
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		}
		// Its positive button opens the store page for the app's package.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.example.symposium"), shadowOf(main).getNextStartedActivity().getData());
	}

	private void start() {
		// setup() runs create, start and resume.
		controller = Robolectric.buildActivity(MainActivity_.class).setup();
		main = controller.get();
		Host.settle();
	}

	private void show(int label) {
		main.findViewById(label).performClick();
		// Twenty 50 ms steps give the pager one second. computeScroll is called by hand at each
		// step to advance the smooth scroll.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			main.mPager.computeScroll();
		}
		Host.settle();
	}

	private List<String> open(Fragment list, int row) {
		ListView view = list.getView().<PullToRefreshListView>findViewById(R.id.pull_refresh_list).getRefreshableView();
		// Row numbers count the list's leading header, as in the next-events checks.
		view.performItemClick(null, row, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		// The started intent is replayed into a new EventDetailActivity_ so its tabs and texts can
		// be read.
		EventDetailActivity_ activity = Robolectric.buildActivity(EventDetailActivity_.class, detail).setup().get();
		Host.settle();
		return Host.texts(activity.getWindow().getDecorView());
	}

	private NotificationSettingsActivity_ settings() {
		fragment(NotificationEventsFragment.class).getView().findViewById(R.id.notification_settings).performClick();
		NotificationSettingsActivity_ settings = Robolectric.buildActivity(NotificationSettingsActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Both switches start checked, and one click each turns them off before the caller presses
		// Done or Discard.
		assertTrue(settings.enableGeneralNotifications.isChecked());
		assertTrue(settings.enableEventNotifications.isChecked());
		settings.enableGeneralNotifications.performClick();
		settings.enableEventNotifications.performClick();
		return settings;
	}

	private UserPrefs_ prefs() {
		return new UserPrefs_(app);
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the first attached fragment of the given type, or null when none is
			// attached.
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	private List<String> texts() {
		return Host.texts(main.getWindow().getDecorView());
	}

	/**
	 * A null selection counts all rows, and the selection is raw SQL without arguments.
	 */
	private int count(Uri uri, String selection) {
		try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
			return c.getCount();
		}
	}
}
