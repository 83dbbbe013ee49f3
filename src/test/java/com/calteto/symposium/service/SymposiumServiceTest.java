/*
 * Robolectric tests of SymposiumService, driven through MainActivity_ start-up or by running the
 * intent service directly. They check language validation, push registration, notification sync
 * into the badge, offline replies with a retry on reconnect, and the welcome query. Push
 * registration is read back from the "sendtopush" preferences. Status broadcasts are captured
 * through Host.listen and Host.statuses. stop() stops the server and restores the global state
 * that tests change: the default locale and the stub.data property.
 */
package com.calteto.symposium.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.calteto.symposium.MainActivity_;
import com.calteto.symposium.R;
import com.calteto.symposium.datatypes.UserPrefs_;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.elnelor.contentprovider.Provider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.api.ApiServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SymposiumServiceTest {

    /**
     * Not final because one test reassigns it after restarting the server with edited data; stop()
     * stops whichever server is current.
     */
    private ApiServer server = Host.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs_ prefs = new UserPrefs_(app);
    /**
     * Captured at construction so stop() can restore it after a test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void stop() {
        server.stop();
        Locale.setDefault(locale);
        // One test sets this property before restarting the server; clearing it keeps the change
        // from carrying into later tests.
        System.clearProperty("stub.data");
    }



    private SharedPreferences push() {
        return app.getSharedPreferences("sendtopush", Context.MODE_PRIVATE);
    }

    /**
     * Drains the started-service queue and collects each "type" extra, using 0 when the extra is
     * missing. The queue is consumed, so a second call only sees starts made after the first call.
     */
    private List<Integer> startedTypes() {
        List<Integer> types = new ArrayList<Integer>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            types.add(intent.getIntExtra("type", 0));
        }
        return types;
    }

    @Test
    public void startUpValidatesLanguageAndRegistersPush() {
        Host.listen("broadcast_language_validation");
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();

        // Exactly one validation broadcast, with status 1.
        assertEquals(Arrays.asList(1), Host.statuses("broadcast_language_validation"));
        assertEquals("en", prefs.languageValidation().get());
        assertEquals("en", prefs.systemLanguage().get());
        assertTrue(prefs.isPushRegister().get());
        // With no user id stored, the registered user_id is "0" and a single tag names the
        // language "en".
        assertEquals("0", push().getString("user_id", null));
        assertEquals(Collections.singleton("OMT_en"), push().getStringSet("tags", null));
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishDeviceGetsSpanishOnlyWhenThePartnerHasIt() throws Exception {
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();
        assertEquals("es", prefs.systemLanguage().get());
        assertEquals("en", prefs.languageValidation().get());

        ObjectMapper mapper = new ObjectMapper();
        // Jackson reads the server data, sets partner.languages to ["en","es"] and writes the
        // result to a temp file. stub.data then points at that file, and the server is restarted.
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/server/data.json"));
        ((ObjectNode) data.get("partner")).putArray("languages").add("en").add("es");
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, data);
        System.setProperty("stub.data", file.getPath());
        server = Host.start();
        // Removing the stored result makes the next start-up validate again.
        prefs.languageValidation().remove();
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();
        assertEquals("es", prefs.languageValidation().get());
        assertEquals(Collections.singleton("OMT_es"), push().getStringSet("tags", null));
    }

    @Test
    public void validationIsDueOnlyWithoutResultOrAfterTheDeviceLanguageChanged() {
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();

        // The second start-up runs after the first one has settled, so its stored result is in
        // place.
        Robolectric.buildActivity(MainActivity_.class).setup();
        List<Integer> types = startedTypes();
        // In this test, type 3 stands for the validation start: it is skipped while the stored
        // result still matches the device language.
        assertFalse(types.contains(3));
        assertTrue(types.contains(7));

        // A new default locale makes the device language differ from systemLanguage, so validation
        // is due again.
        Locale.setDefault(new Locale("es"));
        Robolectric.buildActivity(MainActivity_.class).setup();
        assertTrue(startedTypes().contains(3));
    }

    @Test
    public void pushRegistersTheUserAndTagOnlyWhenTheirNotificationsAreOn() {
        // Seeds a validated language and the current device language so that start-up skips
        // validation, along with user id 101.
        prefs.edit().languageValidation().put("en").systemLanguage().put(Locale.getDefault().getLanguage())
                .userId().put(101).apply();
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();
        assertTrue(prefs.isPushRegister().get());
        assertEquals("101", push().getString("user_id", null));
        assertEquals(Collections.singleton("OMT_en"), push().getStringSet("tags", null));

        // With both the event and the global notification switches off, a forced registration
        // resets user_id to "0" and leaves the tag set empty.
        prefs.edit().eventNotificationsEnabled().put(false).globalNotificationsEnabled().put(false).apply();
        SymposiumService.launchRegisterPushQuery(app, true);
        Host.settle();
        assertEquals("0", push().getString("user_id", null));
        assertTrue(push().getStringSet("tags", null).isEmpty());
    }

    @Test
    public void startUpSyncsTheGlobalNotificationsIntoTheBadge() {
        Host.listen("broadcast_notifications");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Host.settle();

        assertTrue(Host.statuses("broadcast_notifications").contains(1));
        // Only rows with a partner id and still marked new are counted, and these must be exactly
        // codes 901 and 902.
        Cursor cursor = app.getContentResolver().query(Provider.NOTIFICATIONS_CONTENT_URI,
                new String[] {"code"}, "partner_id>0 AND isnew=1", null, null);
        HashSet<Integer> codes = new HashSet<Integer>();
        while (cursor.moveToNext()) {
            codes.add(cursor.getInt(0));
        }
        cursor.close();
        assertEquals(new HashSet<Integer>(Arrays.asList(901, 902)), codes);
        TextView badge = (TextView) main.findViewById(R.id.notification_badge);
        // The badge text can update after the first settle, so the loop settles up to 50 more
        // times. If it still does not read "2", the assertion below fails.
        for (int i = 0; i < 50 && !badge.getText().toString().equals("2"); i++) {
            Host.settle();
        }
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void withoutNetworkEveryQueryAnswersErrorConnectionAndStartUpRetriesOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network info is kept so that it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type = 1; type <= 8; type++) {
            Host.listen("q" + type);
            // Each query type from 1 to 8 gets its own action, so its reply is recorded under its
            // own key "q" plus the type.
            Intent intent = SymposiumService_.intent(app).get().putExtra("type", type).putExtra("action", "q" + type);
            Robolectric.buildIntentService(SymposiumService_.class, intent).create().handleIntent();
        }
        Host.listen("broadcast_language_validation");
        Robolectric.buildActivity(MainActivity_.class).setup();
        Host.settle();
        for (int type = 1; type <= 8; type++) {
            // Every query answers exactly once, with status 404.
            assertEquals(Arrays.asList(404), Host.statuses("q" + type));
        }
        assertEquals(Arrays.asList(404), Host.statuses("broadcast_language_validation"));
        assertFalse(prefs.languageValidation().exists());

        // The first connectivity broadcast is handled while online, but the network is removed
        // again before the work settles. So that retry also answers 404, and only the second
        // reconnect succeeds, giving the statuses 404, 404, 1.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.settle();
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(Arrays.asList(404, 404, 1), Host.statuses("broadcast_language_validation"));
        assertEquals("en", prefs.languageValidation().get());
        assertTrue(prefs.isPushRegister().get());
    }

    @Test
    public void genericWelcomeStoresTheUserOfTheToken() {
        Host.listen("welcome");
        // The unknown token answers -5 and stores no name; the known token answers 1 and stores
        // the name and user id 102.
        for (String token : new String[] {"nobody", "tok-ben"}) {
            Intent intent = SymposiumService_.intent(app).get().putExtra("type", 4).putExtra("action", "welcome")
                    .putExtra("token", token);
            Robolectric.buildIntentService(SymposiumService_.class, intent).create().handleIntent();
            Host.settle();
            if (token.equals("nobody")) {
                assertFalse(prefs.fullName().exists());
            }
        }
        assertEquals(Arrays.asList(-5, 1), Host.statuses("welcome"));
        assertEquals("Ben Ruiz", prefs.fullName().get());
        assertEquals(102, (int) prefs.userId().get());
    }
}
