/*
 * Starts the app the way the launcher would and prints each screen it passes through. It prints
 * the Application class, then turns the package's launch intent into an activity class and creates
 * that activity, printing its title and first status text. A watcher on the status label echoes
 * every later status change. The code then follows the activity the splash starts and prints every
 * visible, non-empty text on that screen. The watcher is attached between create and start, so
 * status updates caused by start, resume and visible are all printed.
 */
package com.velbeto.kheladhulabd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): starts the app as Android does, its Application and then the
 * manifest's launcher activity, against the server stand-in, and prints each screen it passes
 * through with what it shows. Not a test: surefire runs it only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        System.out.println("Application: " + context().getClass().getName());
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Only create runs here, so the first status line and the watcher can be set up before the
        // rest of the lifecycle drives the splash.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityOf(launcher), launcher).create();
        Activity splash = controller.get();
        TextView status = splash.findViewById(R.id.status_text);
        System.out.println("== " + splash.getClass().getSimpleName() + " ==");
        System.out.println("   status: " + status.getText());
        // Only afterTextChanged prints, so one status change produces one line with the label's
        // full new text.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("   status: " + s);
            }
        });
        controller.start().resume().visible();
        // The next screen is built with setup(), which runs create, start and resume and makes it
        // visible before its texts are collected.
        Intent next = nextStarted(splash);

        show(Robolectric.buildActivity(activityOf(next), next).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        // The launch intent's component names the activity class. A missing class is rethrown
        // unchecked, so start needs no throws clause.
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gathers texts from the window's decor view, so the action bar and the content layout are
     * both included, and prints them on one line joined by " | ".
     */
    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println("   " + String.join(" | ", texts));
    }

    /**
     * Walks the view tree depth-first, parent before children, so texts come out in layout order.
     * A hidden or gone view ends the walk for its whole subtree. EditText contents and empty
     * labels are left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
