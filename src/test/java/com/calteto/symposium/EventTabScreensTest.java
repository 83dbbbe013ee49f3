/*
 * Tests the event detail screen under Robolectric. Each test signs a user in through the main
 * activity once, reads one event row back from the content provider, opens EventDetailActivity_
 * with that row, and checks the visible texts, the tab titles and the intents that taps start. The
 * helpers walk the view tree to collect visible texts in order, find pager pages by their
 * "android:switcher:" fragment tag, and find tab views by their index. stop() stops the server and
 * restores the default time zone that each test instance captures.
 */
package com.calteto.symposium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.symposium.datatypes.UserPrefs_;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import com.viewpagerindicator.TabPageIndicator;

import de.elnelor.contentprovider.Provider;
import de.elnelor.model.Event;
import de.elnelor.model.MyEvent;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.api.ApiServer;
import support.Host;

/**
 * The generic app's event screen (EventDetailActivity_ and its tabs), opened as the next-events and
 * my-events rows open it, after the launcher has loaded Ana's data from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTabScreensTest {

    /**
     * JUnit builds a new instance for every test, so every test gets its own server, and stop()
     * shuts it down.
     */
    private final ApiServer server = Host.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default zone is captured before any test calls west(), so stop() can restore it. Without
     * this, the moved zone would leak into later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void summaryShowsThePlainEvent() {
        EventDetailActivity a = open(stored(false, 13));
        // Plain events get three tabs. The my-event variant adds Attendees and Notifications at
        // positions 3 and 4.
        assertEquals(Arrays.asList("Summary", "Program", "Speakers"), texts(a.getIndicator()));
        // texts() returns texts in tree order, so this fixes the layout order: the start day and
        // month-year, the title, the description, one day/month/time/label group per highlighted
        // time, then the address and the two buttons.
        assertEquals(Arrays.asList("05", "OCT '32", "Health Data Symposium 2032", "The summit moves to Barcelona.",
                "05", "OCT", "09:00", "Start", "05", "OCT", "16:00", "Poster session", "06", "OCT", "17:00", "End",
                "Passeig de Gracia 10, Barcelona", "Register", "Website"), texts(page(a, 0)));
    }

    @Test
    public void mapTapAsksForDirections() {
        EventDetailActivity a = open(stored(false, 13));
        // The directions intent must carry the event's coordinates, each with six decimals.
        assertEquals("http://maps.google.com/maps?daddr=41.387402,2.168600", clicked(a, R.id.map_image).getDataString());
    }

    @Test
    public void webTapOpensTheEventWebsite() {
        EventDetailActivity a = open(stored(false, 13));
        assertEquals("https://omt.example.org/2032", clicked(a, R.id.web).getDataString());
    }

    /**
     * The same button behaves differently for the two row classes. For a MyEvent it opens the
     * registration pass, and for a plain event it opens the registration page.
     */
    @Test
    public void enrollOpensThePassForMyEventAndTheInscriptionUrlOtherwise() {
        EventDetailActivity mine = open(stored(true, 12));
        assertEquals("My event", mine.getSupportActionBar().getTitle());
        assertEquals("My registration", ((TextView) mine.findViewById(R.id.enroll)).getText().toString());
        Intent pass = clicked(mine, R.id.enroll);
        assertEquals(EventEnrollmentActivity_.class.getName(), pass.getComponent().getClassName());
        // The pass screen receives the MyEvent itself as a parcelable extra, identified here by
        // its code 12.
        assertEquals(12, ((MyEvent) pass.getParcelableExtra("event")).getCode());

        Intent url = clicked(open(stored(false, 13)), R.id.enroll);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://omt.example.org/2032/register", url.getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void sponsorLogoOpensItsLinkAndKeeps8dpBelow() {
        EventDetailActivity a = open(stored(false, 13));
        // Sponsor logos are counted only after the sponsor URI reports a change and the pending
        // work settles, and exactly one logo is expected.
        app.getContentResolver().notifyChange(Provider.SPONSOR_CONTENT_URI, null);
        Host.settle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.sponsors_layout)).getChildCount());
        View logo = ((ViewGroup) a.findViewById(R.id.sponsors_layout)).getChildAt(0);
        // Under hdpi the density is 1.5, so 8dp of bottom padding becomes 8 × 1.5 = 12 pixels.
        assertEquals(12, logo.getPaddingBottom());
        logo.performClick();
        assertEquals("https://northwind.example.org/", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTitleWebsiteAndPartner() throws Exception {
        open(stored(false, 13));
        // The share text is read from the chooser model, because nothing is started until an app
        // is picked.
        Intent share = sharedIntent(app);
        assertEquals("text/plain", share.getType());
        // The text is the title, a dash, the website, then "via" and the partner name.
        assertEquals("Health Data Symposium 2032 - https://omt.example.org/2032 via OMT", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void programListsGmtDaysAndOpensASession() {
        // The program's day headers must stay in GMT even after the device zone moves far west.
        west();
        EventDetailActivity a = open(stored(true, 12));
        // The expected order is the raw view-tree order. In this sticky-header list, the day texts
        // sit between the session rows.
        assertEquals(Arrays.asList("10:00", "Opening keynote", "12", "May 2031", "11:30", "Panel: open data",
                "10:00", "Workshop: prototyping", "13", "May 2031"), texts(page(a, 1)));
        // Position 1 in the wrapped list must open that session's own day, title, time and
        // description.
        ProgramEventDetailActivity detail = session(a, 1);
        assertEquals(Arrays.asList("12", "May 2031", "Panel: open data", "11:30", "Sharing clinical data safely."),
                texts(detail.findViewById(android.R.id.content)));
    }

    @Test
    public void speakersAndAttendeesListByName() {
        EventDetailActivity a = open(stored(true, 12));
        // Selecting tab 3 makes the pager build the pages beside it, so pages 2 and 3 both exist
        // when they are read.
        tab(a.getIndicator(), 3).performClick();
        Host.settle();
        assertEquals(Arrays.asList("Laura Vidal", "Biomedical engineer", "Marco Reyes", "Data scientist"), texts(page(a, 2)));
        assertEquals(Arrays.asList("Ana Ortega"), texts(page(a, 3)));
    }

    @Test
    public void notificationsTabListsTheEventsNotificationsInTheDeviceZone() {
        west();
        EventDetailActivity a = open(stored(true, 12));
        tab(a.getIndicator(), 4).performClick();
        Host.settle();
        // The time in the last text is formatted in the device zone set by west().
        assertEquals(Arrays.asList("Registration open", "Madrid 2031 registration is open.", "01/06/2025 23:00"), texts(page(a, 4)));
    }

    @Test
    public void summaryDayAndMonthMatchTheGmtStartRowWestOfGmt() {
        west();
        // A start at midnight GMT is 13:00 on the previous day in a UTC−11 zone. The summary must
        // still show day 01 and the GMT month, matching the Start row.
        MyEvent e = (MyEvent) stored(true, 12);
        e.setDateIni(Instant.parse("2031-05-01T00:00:00Z").toEpochMilli());
        EventDetailActivity a = open(e);
        // Only the first 16 texts are compared: the header block and the three time rows.
        assertEquals(Arrays.asList("01", "MAY '31", "Health Data Symposium 2031", "Two days of talks and workshops on open medical technology.",
                "01", "MAY", "00:00", "Start", "12", "MAY", "20:00", "Welcome dinner", "13", "MAY", "18:00", "End"),
                texts(page(a, 0)).subList(0, 16));
    }

    @Test
    public void notificationsAreMarkedReadOnlyFromTheirTab() {
        // Passing false skips the settle, so the tab is selected before the queued work runs.
        EventDetailActivity a = open(stored(true, 12), false);
        // Opened before the event's notifications arrive, so they come in unread.
        tab(a.getIndicator(), 4).performClick();
        Host.settle();
        // The notifications arrive while tab 4 is already showing, so they stay unread. Leaving
        // for tab 2 keeps the count at 1, and only reselecting tab 4 marks them read and empties
        // the badge.
        assertEquals("1", badge(a.getIndicator(), 4));
        tab(a.getIndicator(), 2).performClick();
        Host.settle();
        assertEquals("1", badge(a.getIndicator(), 4));
        tab(a.getIndicator(), 4).performClick();
        Host.settle();
        assertEquals("", badge(a.getIndicator(), 4));
    }

    /** The intent the ShareActionProvider of menu_share hands to the chosen app. */
    public static Intent sharedIntent(Context context) throws Exception {
        // The model is reached by reflection. get(context, file) returns the chooser model kept
        // for that history file, whose intent is the one offered to the chosen app.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, context, "share_history.xml");
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        return (Intent) intent.invoke(model);
    }

    public static void west() {
        // Pago_Pago is at UTC−11 all year, so most GMT times fall on the previous local day.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
    }

    /** The event as its list row reads it, once the launcher has loaded Ana's lists. */
    private Event stored(boolean mine, int code) {
        UserPrefs_ prefs = new UserPrefs_(app);
        // Only the first call in a test logs in: it stores a token and launches the main activity
        // once so the user's lists are downloaded and stored. Later calls read what is already
        // stored.
        if (!prefs.userToken().exists()) {
            prefs.userToken().put("tok-ana");
            Robolectric.buildActivity(MainActivity_.class).setup();
            Host.settle();
        }
        // The query reads the my-events table when mine is true and the events table otherwise.
        // The result is wrapped in the matching row class, because open() decides the screen
        // variant from that class.
        try (Cursor c = app.getContentResolver().query(mine ? Provider.MYEVENT_CONTENT_URI : Provider.EVENT_CONTENT_URI,
                null, "code = ?", new String[] {String.valueOf(code)}, null)) {
            c.moveToFirst();
            return mine ? new MyEvent(c) : new Event(c);
        }
    }

    private EventDetailActivity open(Event e) {
        return open(e, true);
    }

    /**
     * With settle false, the method returns right after setup, so the caller can act before the
     * queued work runs.
     */
    private EventDetailActivity open(Event e, boolean settle) {
        EventDetailActivity_.IntentBuilder_ intent = EventDetailActivity_.intent(app);
        intent = e instanceof MyEvent ? intent.myEvent((MyEvent) e) : intent.event(e);
        EventDetailActivity a = Robolectric.buildActivity(EventDetailActivity_.class, intent.get()).setup().get();
        if (settle) {
            Host.settle();
        }
        return a;
    }

    public static Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static ProgramEventDetailActivity session(FragmentActivity a, int row) {
        // The sticky-header view wraps a plain ListView. The click goes to that inner list so the
        // item listener fires.
        ListView list = ((StickyListHeadersListView) page(a, 1).findViewById(R.id.list)).getWrappedList();
        shadowOf(list).performItemClick(row);
        // The intent the click started is replayed into a real ProgramEventDetailActivity_ so its
        // screen can be read.
        return Robolectric.buildActivity(ProgramEventDetailActivity_.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    public static View page(FragmentActivity a, int tab) {
        // The tag is built from the pager id and the position, for example "android:switcher:" +
        // pager + ":1" for tab 1. A page the pager has not built has no fragment here.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    public static ViewGroup tab(TabPageIndicator indicator, int tab) {
        // The indicator's first child holds one view per tab, in position order.
        return (ViewGroup) ((ViewGroup) indicator.getChildAt(0)).getChildAt(tab);
    }

    public static String badge(TabPageIndicator indicator, int tab) {
        List<String> shown = texts(tab(indicator, tab));
        // A tab's first text is its title. A second text, present only while shown, is the unread
        // count.
        return shown.size() > 1 ? shown.get(1) : "";
    }

    /** The texts of the visible TextViews under view, on screen or on a page beside it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not visible is skipped together with all its children, and empty
        // TextViews add nothing. The walk is depth-first, with each parent before its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
