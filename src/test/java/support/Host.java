/*
 * Test support shared by the app tests. start resets the static singletons and the kept replies
 * before handing out an ApiServer, so it must run at the top of each test. listen and statuses
 * record local broadcasts. settle repeatedly runs queued IntentServices, waits on the database
 * executors and the loader and AsyncTask pools, and idles the main looper until five quiet rounds
 * pass. texts, print and shot describe a finished screen.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.api.ApiServer;

/**
 * Does the host's part that Robolectric leaves out: it runs the IntentServices the app starts,
 * waits for the database executors and the loaders' threads, and idles the main looper.
 */
public final class Host {

    private static final List<Intent> REPLIES = new ArrayList<Intent>();

    private Host() {
    }

    /**
     * A fresh stand-in server, database and local broadcast manager for each test (the app's and
     * support-v4's singletons outlive Robolectric's per-test application).
     */
    public static ApiServer start() {
        // Nulling both fields makes the next getInstance build a fresh object. Receivers that
        // listen registered in an earlier test go away with the old manager.
        clear(de.elnelor.database.Database.class, "INSTANCE");
        clear(LocalBroadcastManager.class, "mInstance");
        REPLIES.clear();
        return ApiServer.start();
    }

    private static void clear(Class<?> type, String singleton) {
        try {
            Field field = type.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps every local broadcast sent on action from now on, in replies(). */
    public static void listen(String action) {
        // Each call adds another receiver, so listening twice on one action records each of its
        // broadcasts twice.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                REPLIES.add(intent);
            }
        }, new IntentFilter(action));
    }

    public static List<Intent> replies() {
        return REPLIES;
    }

    /** The broadcast_status of each kept reply on action, in order. */
    public static List<Integer> statuses(String action) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (Intent reply : REPLIES) {
            // Replies for other actions are skipped, and a reply without broadcast_status counts
            // as 0.
            if (reply.getAction().equals(action)) {
                statuses.add(reply.getIntExtra("broadcast_status", 0));
            }
        }
        return statuses;
    }

    /** Runs the next service intent the app started, or returns null when there is none. */
    public static Intent runNextService() {
        // Robolectric only records startService calls. This pops the oldest recorded intent and
        // runs it synchronously through onHandleIntent, so any services that run starts are queued
        // for the next call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<IntentService> service = (Class<IntentService>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService(service, intent).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return intent;
    }

    /** Runs started services and background work until nothing is left for a few rounds. */
    public static void settle() {
        // Five rounds in a row must find nothing to do. A single busy round resets the count,
        // because work done in one place, e.g. a service's broadcast handled on the looper, can
        // queue more work elsewhere.
        int quiet = 0;
        while (quiet < 5) {
            boolean busy = false;
            while (runNextService() != null) {
                busy = true;
            }
            // The helpers of both apps are drained, so settle works for either app under test.
            drainExecutor(com.calteto.symposium.database.DatabaseHelper.class);
            drainExecutor(com.obvara.omt.DatabaseHelper.class);
            // Loader and AsyncTask threads cannot be joined, so a busy pool only costs a short
            // sleep and marks the round busy.
            if (busy(loaders()) || busy(AsyncTask.THREAD_POOL_EXECUTOR)) {
                sleep(10);
                busy = true;
            }
            // Idling runs the work posted to the main looper, such as results that those pools
            // deliver back.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                // The short pause gives background threads a moment to queue work before the next
                // quiet round is counted.
                sleep(20);
            }
        }
    }

    private static boolean busy(Executor executor) {
        // A pool counts as busy while a thread is running or anything is still queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** The pool of support-v4's loaders (CursorLoader). */
    private static Executor loaders() {
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            return (Executor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drainExecutor(Class<?> helper) {
        try {
            Field field = helper.getDeclaredField("EXECUTOR_SERVICE");
            field.setAccessible(true);
            ((ExecutorService) field.get(null)).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since Thread.sleep cleared it, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of a view tree that show on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or off-screen view is skipped together with its whole subtree, so texts lists
        // only what a user could see.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the activity, its action-bar title and the visible texts. */
    public static void print(Activity activity) {
        CharSequence title = activity.getTitle();
        // Sherlock activities keep their title on the support action bar, so that title replaces
        // the window title when present.
        if (activity instanceof SherlockFragmentActivity) {
            title = ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle();
        } else if (activity instanceof SherlockActivity) {
            title = ((SherlockActivity) activity).getSupportActionBar().getTitle();
        }
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Title: " + title);
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }

    /** Saves a PNG of the window (needs the native graphics mode). */
    public static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the last layout, so the activity must already be set up and laid
        // out. A zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG ignores the quality value 100. try-with-resources closes the file even if compress
        // fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
