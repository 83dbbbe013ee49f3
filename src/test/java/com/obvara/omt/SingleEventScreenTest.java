/*
 * Robolectric tests of the single-event app's main screen, reached through open(). open() runs the
 * splash until it starts MainActivity_ with the configured event. The tests check the four tabs,
 * the summary, program, speakers and notifications pages, and the map, website, sponsor and share
 * actions. They also cover enrollment, which is gated by a QR code read through ReadQRActivity and
 * a camera capture. View lookups come from static helpers in EventTabScreensTest. The tests that
 * call west() expect dates and times in GMT, and stop() restores the default time zone captured at
 * construction.
 */
package com.obvara.omt;

import static com.calteto.symposium.EventTabScreensTest.badge;
import static com.calteto.symposium.EventTabScreensTest.clicked;
import static com.calteto.symposium.EventTabScreensTest.page;
import static com.calteto.symposium.EventTabScreensTest.sharedIntent;
import static com.calteto.symposium.EventTabScreensTest.tab;
import static com.calteto.symposium.EventTabScreensTest.texts;
import static com.calteto.symposium.EventTabScreensTest.west;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calteto.symposium.EventEnrollmentActivity_;
import com.calteto.symposium.ReadQRActivity;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.elnelor.contentprovider.Provider;
import de.elnelor.model.MyEvent;

import events.symposium.omt.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.api.ApiServer;
import support.Host;

/**
 * The single-event app's main screen (MainActivity_) and its tabs, opened by the splash with the
 * configured event, as loaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleEventScreenTest {

    /**
     * Each test instance starts its own server, which stop() shuts down.
     */
    private final ApiServer server = Host.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs_ prefs = new UserPrefs_(app);
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void mainScreenShowsFourTabsAndTheEventsUnreadBadge() {
        MainActivity a = open();
        assertEquals(Arrays.asList("Summary", "Program", "Speakers", "Notifications"), texts(a.getIndicator()));
        assertEquals("My event", a.getSupportActionBar().getTitle());
        tab(a.getIndicator(), 2).performClick();
        Host.settle();
        // After the speakers tab is visited, the notifications badge still shows one unread
        // notification.
        assertEquals("1", badge(a.getIndicator(), 3));
        shadowOf(a).clickMenuItem(android.R.id.home);
        // The home button finishes the main screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void summaryShowsTheEventInGmtWestOfGmt() {
        west();
        MainActivity a = open();
        assertEquals(Arrays.asList("12", "MAY '31", "Health Data Symposium 2031", "Two days of talks and workshops on open medical technology.",
                "12", "MAY", "09:00", "Start", "12", "MAY", "20:00", "Welcome dinner", "13", "MAY", "18:00", "End",
                "Calle Mayor 1, Madrid", "My registration", "Website"), texts(page(a, 0)));
    }

    @Test
    public void mapTapAsksForDirections() {
        MainActivity a = open();
        // Tapping the map starts an intent whose data URL carries the event's coordinates as the
        // destination.
        assertEquals("http://maps.google.com/maps?daddr=40.416801,-3.703800", clicked(a, R.id.map_image).getDataString());
    }

    @Test
    public void webTapOpensTheAppsEventUrl() {
        MainActivity a = open();
        assertEquals("https://omt.example.org/", clicked(a, R.id.web).getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void sponsorLogoOpensItsLinkAndKeeps8dpBelow() {
        MainActivity a = open();
        // Notifying the sponsor URI makes the screen reload its sponsors before the logo is
        // checked.
        app.getContentResolver().notifyChange(Provider.SPONSOR_CONTENT_URI, null);
        Host.settle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.sponsors_layout)).getChildCount());
        View logo = ((ViewGroup) a.findViewById(R.id.sponsors_layout)).getChildAt(0);
        assertEquals(12, logo.getPaddingBottom());
        logo.performClick();
        assertEquals("https://acme.example.org/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTitleWebsiteAndPartner() throws Exception {
        open();
        Intent share = sharedIntent(app);
        assertEquals("text/plain", share.getType());
        assertEquals("Health Data Symposium 2031 - https://omt.example.org/2031 via OMT", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void enrollOpensThePassOnceTheQrIsReadWithTheGmtPeriod() {
        west();
        // With the QR marked as already read, enroll goes straight to the pass without the gate.
        prefs.isQRredaded().put(true);
        MainActivity a = open();
        Activity pass = Robolectric.buildActivity(EventEnrollmentActivity_.class, clicked(a, R.id.enroll)).setup().get();
        // The period reads 12/05/2031 - 13/05/2031 even with the time zone set west of GMT.
        assertEquals(Arrays.asList("Health Data Symposium 2031", "12/05/2031 - 13/05/2031", "Calle Mayor 1, Madrid", "Ana Ortega"),
                texts(pass.findViewById(android.R.id.content)));
        shadowOf(pass).clickMenuItem(android.R.id.home);
        assertTrue(pass.isFinishing());
    }

    @Test
    public void qrGateReadsTheCodeBeforeThePass() throws Exception {
        MainActivity a = open();
        ShadowActivity.IntentForResult gate = gate(a);
        // An OK result with no data shows the read error and leaves the QR flag unset.
        shadowOf(a).receiveResult(gate.intent, Activity.RESULT_OK, null);
        assertEquals("The QR code could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(prefs.isQRredaded().get());

        gate = gate(a);
        ReadQRActivity reader = Robolectric.buildActivity(ReadQRActivity.class, gate.intent).setup().get();
        // The reader starts an image capture for a result; its "data" extra is answered with a
        // generated QR bitmap.
        Intent camera = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qr("att-ana")));
        // The reader's result code and intent are passed back to the main screen, which then marks
        // the QR as read and opens the pass.
        shadowOf(a).receiveResult(gate.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertTrue(prefs.isQRredaded().get());
        Intent pass = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EventEnrollmentActivity_.class.getName(), pass.getComponent().getClassName());
        assertEquals(12, ((MyEvent) pass.getParcelableExtra("event")).getCode());
    }

    @Test
    public void programListsGmtDaysAndOpensASessionWestOfGmt() {
        west();
        MainActivity a = open();
        assertEquals(Arrays.asList("10:00", "Opening keynote", "12", "May 2031", "11:30", "Panel: open data",
                "10:00", "Workshop: prototyping", "13", "May 2031"), texts(page(a, 1)));
        ListView list = ((StickyListHeadersListView) page(a, 1).findViewById(R.id.list)).getWrappedList();
        // Position 2 of the wrapped list opens the workshop session dated the 13th.
        shadowOf(list).performItemClick(2);
        Activity detail = Robolectric.buildActivity(ProgramEventDetailActivity_.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("13", "May 2031", "Workshop: prototyping", "10:00", "Hands-on session."),
                texts(detail.findViewById(android.R.id.content)));
    }

    @Test
    public void speakersListByName() {
        MainActivity a = open();
        tab(a.getIndicator(), 2).performClick();
        Host.settle();
        assertEquals(Arrays.asList("Laura Vidal", "Biomedical engineer", "Marco Reyes", "Data scientist"), texts(page(a, 2)));
    }

    @Test
    public void notificationsTabListsTheEventsNotificationsAndOnlyItMarksThemRead() {
        MainActivity a = open();
        tab(a.getIndicator(), 3).performClick();
        Host.settle();
        // Only the first two texts, the title and body of the notification, are compared.
        assertEquals(Arrays.asList("Registration open", "Madrid 2031 registration is open."), texts(page(a, 3)).subList(0, 2));
        assertEquals("1", badge(a.getIndicator(), 3));
        tab(a.getIndicator(), 2).performClick();
        Host.settle();
        assertEquals("1", badge(a.getIndicator(), 3));
        tab(a.getIndicator(), 3).performClick();
        Host.settle();
        // Only opening the notifications tab clears the badge, to an empty string.
        assertEquals("", badge(a.getIndicator(), 3));
    }

    /** Runs the splash until it opens the main screen with the configured event. */
    private static MainActivity open() {
        // Host.settle lets the splash's load finish before the clock is advanced.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        // Advancing the main looper clock by six seconds lets the splash's delayed start of the
        // main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Robolectric also queues every start as a start for a result.
        shadowOf(splash).getNextStartedActivityForResult();
        MainActivity a = Robolectric.buildActivity(MainActivity_.class, main).setup().get();
        Host.settle();
        return a;
    }

    /** Taps enroll and the gate dialog's OK button; returns the QR reader's start. */
    private static ShadowActivity.IntentForResult gate(MainActivity a) {
        a.findViewById(R.id.enroll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK click, so the QR reader start is queued before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are filled row by row: index i maps to column i % 200 and row i / 200, so i =
            // 401 is column 1, row 2. Set modules become black, and all other pixels white.
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }
}
