/*
 * Drives SplashActivity under Robolectric against an ApiServer started for each test, and checks
 * which event the splash opens next or which retry dialog it shows when the network is off. Each
 * test builds the activity, then settleUntil alternates Host.settle with five-second jumps of the
 * main looper until the wanted result appears. openedEvent reads the MainActivity_ intent that the
 * splash started and returns the code of its MyEvent extra. The tests differ only in the stored
 * user token and the network state.
 */
package com.obvara.omt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calteto.symposium.datatypes.UserPrefs_;

import de.elnelor.model.MyEvent;

import events.symposium.omt.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.api.ApiServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Created in a field initializer, so each test instance gets a fresh server, database and
     * broadcast manager before its body runs; stop releases the server afterwards.
     */
    private final ApiServer server = Host.start();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        server.stop();
    }

    /** Settles, lets the splash's wait pass, and repeats while a loader's query may still be out. */
    private static <T> T settleUntil(Supplier<T> result) {
        T value = null;
        // The loop runs at most 50 rounds. If the result never appears, null comes back and the
        // caller's first use of it fails.
        for (int i = 0; i < 50 && value == null; i++) {
            Host.settle();
            // Advancing the main looper's clock by five seconds each round lets a delayed post
            // from the splash fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            value = result.get();
        }
        return value;
    }

    private int openedEvent(SplashActivity splash) {
        Intent next = settleUntil(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return ((MyEvent) next.getParcelableExtra("myEvent")).getCode();
    }

    @Test
    public void splashOpensTheConfiguredEvent() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(12, openedEvent(splash));
    }

    @Test
    public void withoutTheConfiguredEventTheSplashOpensTheFirstRow() {
        // Storing this user token before the activity starts changes what the server returns, so
        // the expected code moves from 12 to 13.
        new UserPrefs_(app).userToken().put("tok-ben");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(13, openedEvent(splash));
    }

    @Test
    public void withNoRowsTheSplashOffersToTryAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the splash's load fail, and the splash then shows the
        // connection-error dialog. The earlier network info is kept in network so it can be
        // restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = settleUntil(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(app.getString(R.string.error_connection), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.try_again), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(12, openedEvent(splash));
    }
}
