/*
 * Base class for the Robolectric tests. Before each test it takes the application, starts a
 * StubServer with the app's api_key string, calls routeOutsideHosts, and registers
 * CalendarProvider for the calendar authority. Subclasses call startMain to register a member and
 * open MainActivity. They then use idle, waitFor and shown to let the main looper run its queued
 * and delayed work before they check which fragment is on screen.
 */
package com.solmetia.leocalendar;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.solmetia.leocalendar.utils.SHA1;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.CalendarProvider;
import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's host for every test: the stand-in server, calendar and outside hosts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StubServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started anew for each test with the api_key resource, the same string that hash() puts
        // in front of the mid.
        server = StubServer.start(app.getString(R.string.api_key));
        StubServer.routeOutsideHosts();
        // com.android.calendar is the authority behind the Events URIs, so the tests' inserts and
        // queries go to CalendarProvider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    protected String hash(String mid) throws Exception {
        // Example: mid "device-1" gives the SHA-1 of the API key followed at once by "device-1",
        // with no separator between them.
        return SHA1.getSHA1(app.getString(R.string.api_key) + mid);
    }

    /** MainActivity as the age gate starts it, for a device that the server registered. */
    protected MainActivity startMain(String mid) throws Exception {
        // Registered before the activity is built, because setup() runs its whole start-up
        // lifecycle at once.
        server.addMember(mid);
        Intent intent = new Intent(app, MainActivity.class).putExtra("mid", mid).putExtra("hash", hash(mid));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work queued during start-up before the caller inspects the screen.
        idle();
        return main;
    }

    protected static void idle() {
        // Runs only the main-looper tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the clock until the condition holds, for ten seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass moves the looper clock 20 ms and also sleeps 20 ms of real time, so work on
        // other threads can progress; 500 passes bound the wait.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that never held fails the test with
        // "timed out".
        assertTrue("timed out", condition.call());
    }

    protected static Fragment shown(Activity activity) {
        // Idles first so that pending fragment transactions are committed before the lookup.
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }
}
