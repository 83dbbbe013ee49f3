package start;

import android.app.Activity;

import com.calteto.symposium.MainActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.api.ApiServer;
import support.Host;

/**
 * Starts the generic app from its launcher with the stand-in server, and prints and saves its first
 * screen, the next-events page. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGenericApp {

    private final ApiServer server = Host.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Host.settle();
        Host.print(main);
        Host.shot(main, "target/generic-app.png");
    }
}
