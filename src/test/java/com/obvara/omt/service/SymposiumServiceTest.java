/*
 * Exercises SymposiumService_ and the screens that start it, against an ApiServer and the app's
 * content provider, by reading local broadcasts, shared preferences and the myevent table. run
 * starts the service directly with a query type, an action of "q" plus the type, and a token, then
 * settles so that any follow-up services also run. Host.listen must be called before the work, or
 * its replies are not kept. own reads the myevent row with code 12, so a run that stores that row
 * has to come first.
 */
package com.obvara.omt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calteto.symposium.datatypes.UserPrefs_;
import com.obvara.omt.MainActivity_;
import com.obvara.omt.SplashActivity;

import de.elnelor.contentprovider.Provider;
import de.elnelor.model.MyEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.api.ApiServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SymposiumServiceTest {

    private final ApiServer server = Host.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs_ prefs = new UserPrefs_(app);

    @After
    public void stop() {
        server.stop();
    }



    private void run(int type, String token) {
        // The action is also the reply's broadcast action, so listening on q4 catches the answer
        // to a type 4 run.
        Robolectric.buildIntentService(SymposiumService_.class, new Intent().putExtra("type", type)
                .putExtra("action", "q" + type).putExtra("token", token)).create().handleIntent();
        Host.settle();
    }

    private MyEvent own() {
        Cursor cursor = app.getContentResolver().query(Provider.MYEVENT_CONTENT_URI, null, "code=12", null, null);
        cursor.moveToFirst();
        MyEvent event = new MyEvent(cursor);
        cursor.close();
        return event;
    }

    private String pushUser() {
        return app.getSharedPreferences("sendtopush", Context.MODE_PRIVATE).getString("user_id", null);
    }

    @Test
    public void startUpValidatesLanguageWelcomesTheBundledUserAndRegistersPush() {
        Host.listen("broadcast_language_validation");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.settle();
        // Host.settle has already run every service the splash started, so the language check, the
        // welcome and the push registration have all stored their results by this point.
        assertEquals(Arrays.asList(1, 1), Host.statuses("broadcast_language_validation"));
        assertEquals("en", prefs.languageValidation().get());
        assertEquals("Ana Ortega", prefs.fullName().get());
        assertEquals(101, (int) prefs.userId().get());
        assertEquals("101", pushUser());

        Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).myEvent(own()).get()).setup();
        Set<String> started = new HashSet<String>();
        Intent intent;
        // Drains every service start that the main screen queued. Joining class name and type lets
        // the checks below see which query types it asked for, e.g. SymposiumService_7.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName() + intent.getIntExtra("type", 0));
        }
        assertTrue(started.contains("com.calteto.symposium.service.SymposiumService_7"));
        assertTrue(started.contains("com.calteto.symposium.service.SymposiumService_5"));
        // Searching the whole set's string for _3 catches a type 3 start under any class name.
        assertFalse(started.toString().contains("_3"));
    }

    @Test
    public void withoutNetworkEveryQueryAnswersErrorConnectionAndTheMainScreenRetriesOnceOnline() {
        // Type 2 with no token runs while still online and fills the myevent table that own reads
        // next.
        run(2, null);
        MyEvent own = own();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type = 1; type <= 9; type++) {
            Host.listen("q" + type);
            run(type, "att-ana");
            // While offline, each of the nine types answers exactly once, with status 404.
            assertEquals(Arrays.asList(404), Host.statuses("q" + type));
        }
        Host.listen("broadcast_language_validation");
        Robolectric.buildActivity(MainActivity_.class, MainActivity_.intent(app).myEvent(own).get()).setup();
        Host.settle();
        assertEquals(Arrays.asList(404), Host.statuses("broadcast_language_validation"));
        assertFalse(prefs.languageValidation().exists());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network is not enough on its own; the connectivity broadcast is what makes
        // the main screen retry the language check and the push registration.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals("en", prefs.languageValidation().get());
        assertTrue(prefs.isPushRegister().get());
    }

    @Test
    public void attendanceTokenLogsTheAttendeeIn() {
        Host.listen("q9");
        run(9, "att-nobody");
        assertEquals(Arrays.asList(404), Host.statuses("q9"));
        assertFalse(prefs.userToken().exists());

        run(9, "att-ana");
        // The 404 from the att-nobody run is still among the kept replies, which is why this list
        // starts with it.
        assertEquals(Arrays.asList(404, 1, 1, 1), Host.statuses("q9"));
        assertEquals("tok-ana", prefs.userToken().get());
        assertEquals("Ana Ortega", prefs.fullName().get());
        assertEquals(1201, (int) prefs.userId().get());
        assertEquals("1201", pushUser());
        Cursor cursor = app.getContentResolver().query(Provider.MYEVENT_CONTENT_URI, new String[] {"code"}, null, null, "code");
        // Two myevent rows after the login show that the attendee's events were stored as well.
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void genericWelcomeStoresTheUserOfTheToken() {
        Host.listen("q4");
        run(4, "tok-ben");
        assertEquals(Arrays.asList(1), Host.statuses("q4"));
        assertEquals("Ben Ruiz", prefs.fullName().get());
        assertEquals(102, (int) prefs.userId().get());
    }
}
