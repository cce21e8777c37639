/*
 * Drives the whole app under Robolectric against a local HTTP server that every URL connection is
 * routed to, then checks the views the pages fill in. A counting executor sits between the app's
 * AsyncTasks and the thread pool, so settle can run the main looper until no download is left and
 * no callback waits; while held is set, downloads are parked instead, so a test can let them
 * finish after the activity has changed. The static site, running and held are shared by all
 * tests.
 */
package com.cyrino.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import trainphotos.PhotoSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Flattened as comments() returns it: the name, date and text of each row in turn, for two
     * rows.
     */
    static final List<String> COMMENTS = Arrays.asList(
            "Peter", "02.11.2026 14:05", "Tolles Licht!", "Maria", "03.11.2026 09:12", "Schöne Perspektive.");

    static PhotoSite site;
    /**
     * Downloads handed to the pool and not yet finished.
     */
    static final AtomicInteger running = new AtomicInteger();
    /** While not null, downloads wait here instead of starting. */
    static List<Runnable> held;

    /** The tasks still run on background threads; this only counts them, or holds them back. */
    static final Executor COUNTING = task -> {
        // A held task is neither counted nor started, so settle does not wait for it.
        if (held != null) {
            held.add(task);
            return;
        }
        // Counted before submitting, so settle never sees zero between submit and start.
        running.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                // In finally, so a download that throws still lowers the count and settle does not
                // wait out its limit.
                running.decrementAndGet();
            }
        });
    };

    @BeforeClass
    public static void startSite() throws IOException {
        site = new PhotoSite(Paths.get("stubs/site"));
        // Sets JVM-wide proxy properties before any test opens a connection, so every http URL the
        // app builds reaches this server.
        site.useAsProxy();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    /** Launches the app with an image id, as its launcher Intent does, and waits for the downloads. */
    static ActivityController<MainActivity> launch(String id) {
        // Put in place before setup, so the first download already goes through COUNTING.
        ShadowPausedAsyncTask.overrideExecutor(COUNTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", id);
        // setup drives the activity through create, start and resume, and onCreate starts the
        // image page's download.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main thread until no download is running and nothing waits to be handled. */
    static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ten-second cap: if something never finishes, the loop stops and the assertions fail on
        // whatever is shown.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // Runs posted main-thread messages, among them each task's onPostExecute; a callback
            // that starts a further download keeps the loop going.
            main.idle();
            Thread.yield();
        } while ((running.get() > 0 || !main.isIdle()) && System.currentTimeMillis() < end);
    }

    /** Starts the downloads held back so far, and waits for them. */
    static void release() {
        List<Runnable> tasks = held;
        // Cleared first, or COUNTING would put the tasks straight back into the list; held must be
        // set when this is called.
        held = null;
        tasks.forEach(COUNTING::execute);
        settle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> comments(MainActivity activity) {
        // Each row of listkommentare adds its name, date and text, so n rows give 3n strings and
        // an empty list gives none.
        ViewGroup list = activity.findViewById(R.id.listkommentare);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.cname, R.id.datum, R.id.kommentar}) {
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    static void assertImagePage(MainActivity activity) {
        assertEquals("218 456 mit dem Regionalexpress bei Hamm", text(activity, R.id.imagetext));
        assertEquals("Anna Schmidt", text(activity, R.id.buttonProfil));
        // The photographer's id that the profile button passes on, giving /fotografen/42.json.
        assertEquals("42", activity.findViewById(R.id.buttonProfil).getTag());
        assertEquals(COMMENTS, comments(activity));
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable();
        assertEquals(64, picture.getBitmap().getWidth());
    }

    static void assertProfilePage(MainActivity activity) {
        assertEquals("Anna Schmidt", text(activity, R.id.name));
        assertEquals("Fotografiert seit 2010 Züge im Ruhrgebiet.", text(activity, R.id.beschreibung));
        assertEquals("Bilder von Anna Schmidt aus der Umgebung", text(activity, R.id.buttonBilderFromNear));
        assertEquals("42", activity.findViewById(R.id.buttonBilderFromNear).getTag());
        assertEquals("Neue Bilder von Anna Schmidt", text(activity, R.id.buttonBilderFrom));
        assertEquals("42", activity.findViewById(R.id.buttonBilderFrom).getTag());
    }

    static MainActivity tapPhotographer(MainActivity activity) {
        activity.findViewById(R.id.buttonProfil).performClick();
        settle();
        return activity;
    }

    @Test
    public void startWithAnIdShowsThatImagePage() {
        assertImagePage(launch("4711").get());
    }

    @Test
    public void recreatingRebuildsTheImagePageWithoutNewDownload() {
        ActivityController<MainActivity> controller = launch("4711");
        site.requests.clear();
        controller.recreate();
        settle();
        assertImagePage(controller.get());
        // The page must come back from saved state, not from a fresh JSON download.
        assertFalse(site.requests.contains("/bilder/4711.json"));
    }

    @Test
    public void unknownIdLeavesTheAppRunningAndThePageEmpty() {
        MainActivity activity = launch("999").get();
        // The request was made; no such file exists, so the server answered 404.
        assertTrue(site.requests.contains("/bilder/999.json"));
        assertFalse(activity.isFinishing());
        // Nothing was filled in: the text stays empty and the comment list has no rows.
        assertEquals("", text(activity, R.id.imagetext));
        assertEquals(0, comments(activity).size());
    }

    @Test
    public void photographerButtonOpensTheProfile() {
        assertProfilePage(tapPhotographer(launch("4711").get()));
    }

    @Test
    public void recreatingRebuildsTheProfileWithoutNewDownload() {
        ActivityController<MainActivity> controller = launch("4711");
        tapPhotographer(controller.get());
        site.requests.clear();
        controller.recreate();
        settle();
        assertProfilePage(controller.get());
        assertFalse(site.requests.contains("/fotografen/42.json"));
    }

    @Test
    public void backAfterTheProfileShowsTheImagePageAgain() {
        MainActivity activity = tapPhotographer(launch("4711").get());
        activity.onBackPressed();
        settle();
        assertImagePage(activity);
    }

    @Test
    public void pauseAndResumeKeepTheImagePageAsItWas() {
        ActivityController<MainActivity> controller = launch("4711");
        site.requests.clear();
        controller.pause().resume();
        settle();
        assertImagePage(controller.get());
        // Pausing and resuming must not fetch the picture again.
        assertFalse(site.requests.contains("/bilder/4711.jpg"));
    }

    @Test
    public void leavingAPageBeforeItsDownloadEndsKeepsTheAppRunning() {
        // Downloads are held so they run only after the activity has been recreated.
        held = new ArrayList<>();
        ActivityController<MainActivity> controller = launch("4711");
        controller.recreate();
        // The held downloads now finish for the activity that was torn down.
        release();
        assertFalse(controller.get().isFinishing());

        // held is null again, so this launch downloads normally.
        MainActivity activity = launch("4711").get();
        activity.findViewById(R.id.buttonProfil).performClick();
        // Back without settling, so the profile download ends after its fragment was popped.
        activity.onBackPressed();
        settle();
        assertImagePage(activity);
    }
}
