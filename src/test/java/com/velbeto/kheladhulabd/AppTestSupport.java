/*
 * Base for Robolectric tests that talk to a local stub server. Before each test it starts the
 * server and resets its state. Helpers launch screens, store a signed-in user and run the main
 * looper until the server's answers have been handled.
 */
package com.velbeto.kheladhulabd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.net.URI;
import java.util.function.BooleanSupplier;

import kdstub.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server stand-in on the address the app's setting names, puts its state back to the
 * seed before each test, and waits for the app's requests by running the main looper.
 */
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Listens on the port of the app's base-URL setting; reset then restores the seed data, so
        // every test starts from the same state.
        server = StubServer.start(URI.create(NativeUtils.getWebsiteURL()).getPort());
        server.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves a signed-in user as LoginPage does. */
    protected static void signIn(int userId, String password) {
        // apply updates the in-memory preferences at once, so a screen launched right after this
        // reads the signed-in user.
        context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit()
                .putInt("user_id", userId).putString("password", password).apply();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // setup takes the activity through create, start and resume to a visible state before it
        // is returned.
        return controller.setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(context(), screen));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because answers come from the server's own threads;
        // each pass runs whatever the main looper has queued, delivered responses included, then
        // checks the condition.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** The screen the app started last, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        // A one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes each intent as it returns it.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
