/*
 * Robolectric tests of the start flow: the splash's device-ban, update and saved-token steps and
 * where each leads, then login, the main screen's navigation, and the maintenance and update
 * screens. Full-flow tests launch the splash against the server state kept by the base class and
 * read the intent it started. Single-step tests use createdSplash and call the splash's response
 * or error callbacks directly, so one branch runs at a time. Retry dialogs are answered through
 * clickRetryDialog, which idles the main looper so the click's follow-up work finishes before the
 * assertions run.
 */
package com.velbeto.kheladhulabd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.onesignal.OneSignal;
import com.velbeto.kheladhulabd.Activity.AddMoneyPage;
import com.velbeto.kheladhulabd.Activity.AllHistory;
import com.velbeto.kheladhulabd.Activity.AppMaintenance;
import com.velbeto.kheladhulabd.Activity.DownloadNewActivity;
import com.velbeto.kheladhulabd.Activity.LoginPage;
import com.velbeto.kheladhulabd.Activity.MainActivity;
import com.velbeto.kheladhulabd.Activity.ReferandEarn;
import com.velbeto.kheladhulabd.Activity.SplashScreen;
import com.velbeto.kheladhulabd.Activity.TopPlayers;

import app.home.HomeFragment;
import app.home.MyMatchesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestSupport {

    /**
     * Screens are compared by fully qualified class name, matching Class.getName in the
     * assertions.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * The status label shows which step the splash has reached, for example "Checking for
     * updates..." once the ban check passes.
     */
    private static String status(SplashScreen splash) {
        return ((TextView) splash.findViewById(R.id.status_text)).getText().toString();
    }

    /** A splash whose own first request is withdrawn, so each step is driven by the test. */
    private static SplashScreen createdSplash() {
        // Only create runs. The request it queued under REQUEST_TAG is cancelled at once, so no
        // server reply can race the callbacks the test calls itself.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        splash.requestQueue.cancelAll(SplashScreen.REQUEST_TAG);
        return splash;
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, pressed on the most recently
     * shown dialog. Idling the main looper lets the work the click posts, such as a new request or
     * a navigation, run before the test goes on.
     */
    private static void clickRetryDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartRunsTheSplashStepsToLogin() {
        // The manifest's Application subclass must be the running context, and it must already
        // have initialised the push SDK before any activity starts.
        assertTrue(context() instanceof KDApplication);
        assertTrue(OneSignal.isInitialized());
        SplashScreen splash = launch(SplashScreen.class);
        assertEquals(LoginPage.class.getName(), screen(nextStarted(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannedDeviceSeesTheServersMessageAndTheSplashCloses() {
        // The device id is set before launch, so the ban check runs for it. The server's message
        // must appear as a toast, the splash must finish, and no next screen may start.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "banned-device-001");
        SplashScreen splash = launch(SplashScreen.class);
        waitUntil(splash::isFinishing);
        assertEquals("This device is banned from using the app.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void banReplyWithoutSuccessCountsAsNotBanned() throws Exception {
        SplashScreen splash = createdSplash();
        // An empty reply has no success field. The splash treats it as not banned and moves on to
        // the update step, as the status text shows.
        splash.onDeviceCheckResponse(new JSONObject());
        assertFalse(splash.isFinishing());
        assertEquals("Checking for updates...", status(splash));
    }

    @Test
    public void banCheckErrorOffersRetryAndCancelCloses() {
        SplashScreen splash = createdSplash();
        // A failed ban check shows a retry dialog. Cancel finishes the splash. On a second splash,
        // Retry repeats the check, and with the default server state the flow reaches login.
        splash.onDeviceCheckError(new VolleyError());
        clickRetryDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        SplashScreen retried = createdSplash();
        retried.onDeviceCheckError(new VolleyError());
        clickRetryDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginPage.class.getName(), screen(nextStarted(retried)));
    }

    @Test
    public void maintenanceWinsOverAVersionChange() throws Exception {
        // Both the maintenance flag and a new version are set in the release data. The maintenance
        // screen must still win and carry the server's text under the "Message" extra.
        server.state().getJSONObject("release").put("appmaintenance", true).put("appversion", "2.0");
        Intent next = nextStarted(launch(SplashScreen.class));
        assertEquals(AppMaintenance.class.getName(), screen(next));
        assertEquals("We are upgrading the servers. Please come back in an hour.", next.getStringExtra("Message"));
    }

    @Test
    public void anotherVersionOpensTheDownloadScreen() throws Exception {
        // A version other than the installed one opens the download screen, with the release's
        // version, link, date and changelog passed as extras.
        server.state().getJSONObject("release").put("appversion", "2.0");
        Intent next = nextStarted(launch(SplashScreen.class));
        assertEquals(DownloadNewActivity.class.getName(), screen(next));
        assertEquals("2.0", next.getStringExtra("version"));
        assertEquals("https://example.com/download", next.getStringExtra("link"));
        assertEquals("2026-12-01 10:00", next.getStringExtra("date"));
        assertEquals("Faster match lists and a new payment history.", next.getStringExtra("changelogs"));
    }

    @Test
    public void failedOrUnreachableUpdateCheckGoesOnToLogin() throws Exception {
        // The update step gives up and heads to login in three ways: success false, success true
        // without release info, or an error whose retry dialog is cancelled. The first two are
        // seen in the status text and the last in the started activity.
        SplashScreen refused = createdSplash();
        refused.onUpdateResponse(new JSONObject().put("success", false));
        assertEquals("Ready to login", status(refused));

        SplashScreen withoutInfo = createdSplash();
        withoutInfo.onUpdateResponse(new JSONObject().put("success", true));
        assertEquals("Ready to login", status(withoutInfo));

        SplashScreen unreachable = createdSplash();
        unreachable.onUpdateError(new VolleyError());
        clickRetryDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginPage.class.getName(), screen(nextStarted(unreachable)));
    }

    @Test
    public void savedTokenIsCheckedOnlyWithRememberMe() throws Exception {
        // The token is registered in the server's token table. Three launches then share one
        // preferences file. With remember_me and a known token, the flow reaches the main screen.
        // An unknown token falls back to login. With remember_me off, the token is never checked,
        // even when it is known.
        server.state().getJSONObject("tokens").put("good-token", 1);
        SharedPreferences prefs = context().getSharedPreferences("MyAppPrefs", 0);

        prefs.edit().putBoolean("remember_me", true).putString("token", "good-token").apply();
        assertEquals(MainActivity.class.getName(), screen(nextStarted(launch(SplashScreen.class))));

        prefs.edit().putString("token", "stale-token").apply();
        assertEquals(LoginPage.class.getName(), screen(nextStarted(launch(SplashScreen.class))));

        prefs.edit().putBoolean("remember_me", false).putString("token", "good-token").apply();
        assertEquals(LoginPage.class.getName(), screen(nextStarted(launch(SplashScreen.class))));
    }

    @Test
    public void tokenCheckErrorCancelGoesToLogin() {
        SplashScreen splash = createdSplash();
        // When the token check fails and its retry is cancelled, the flow goes to login rather
        // than closing the app, unlike the ban-check error.
        splash.onValidateError(new VolleyError());
        clickRetryDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginPage.class.getName(), screen(nextStarted(splash)));
    }

    @Test
    public void onlyTheFirstNavigationHappens() {
        SplashScreen splash = createdSplash();
        // Three navigations are requested in a row. Only the first, login, may start an activity.
        // After the base class's wait, no second intent may be queued, so the later two calls must
        // be ignored.
        splash.goToLogin();
        splash.openMaintenance("later");
        splash.openDownloadScreen("link", "changes", "9.9", "message", "date");
        assertEquals(LoginPage.class.getName(), screen(nextStarted(splash)));
        waitUntil(() -> true);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginChecksFieldsAndSavesTheUser() {
        LoginPage login = launch(LoginPage.class);
        EditText name = login.findViewById(R.id.name_input);
        EditText password = login.findViewById(R.id.password_input);

        // With both fields empty, each gets the required-field error.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("This field is required", name.getError().toString());
        assertEquals("This field is required", password.getError().toString());

        name.setText("rahim");
        // A wrong password gives a toast and keeps the login screen open.
        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> "Wrong name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The right password with remember-me checked opens the main screen. It also saves the
        // user id, name, password, the remember flag and a token that the server has on record.
        password.setText("rahim123");
        ((CheckBox) login.findViewById(R.id.remember_me_check)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), screen(nextStarted(login)));

        SharedPreferences prefs = context().getSharedPreferences("MyAppPrefs", 0);
        assertEquals(1, prefs.getInt("user_id", -1));
        assertEquals("rahim123", prefs.getString("password", null));
        assertEquals("rahim", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("remember_me", false));
        assertTrue(server.state().optJSONObject("tokens").has(prefs.getString("token", "")));
    }

    @Test
    public void mainScreenSwitchesFragmentsAndOpensTheOtherScreens() {
        // The name is stored separately because the main screen passes it to the refer screen as
        // an extra.
        signIn(1, "rahim123");
        context().getSharedPreferences("MyAppPrefs", 0).edit().putString("name", "rahim").apply();
        MainActivity main = launch(MainActivity.class);
        assertTrue(current(main) instanceof HomeFragment);

        // Fragment swaps are waited for rather than asserted at once, because fragment
        // transactions may commit after the click returns.
        main.findViewById(R.id.nav_my_matches).performClick();
        waitUntil(() -> current(main) instanceof MyMatchesFragment);
        main.findViewById(R.id.nav_home).performClick();
        waitUntil(() -> current(main) instanceof HomeFragment);

        main.findViewById(R.id.btn_refer).performClick();
        // getNextStartedActivity hands out started intents one at a time, so each assertion reads
        // the intent from the click just before it.
        Intent refer = shadowOf(main).getNextStartedActivity();
        assertEquals(ReferandEarn.class.getName(), screen(refer));
        assertEquals("rahim", refer.getStringExtra("name"));
        main.findViewById(R.id.btn_add_money).performClick();
        assertEquals(AddMoneyPage.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.btn_top_players).performClick();
        assertEquals(TopPlayers.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.btn_history).performClick();
        assertEquals(AllHistory.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
    }

    private static Fragment current(MainActivity main) {
        // The fragment in fragment_container is the one the bottom navigation currently shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void maintenanceScreenShowsTheMessage() {
        // The "Message" extra must appear unchanged in the maintenance text view.
        Intent intent = new Intent(context(), AppMaintenance.class).putExtra("Message", "Back at noon");
        AppMaintenance maintenance = launch(AppMaintenance.class, intent);
        assertEquals("Back at noon", ((TextView) maintenance.findViewById(R.id.maintenance_message)).getText().toString());
    }

    @Test
    public void updateScreenShowsTheReleaseAndOpensItsLink() {
        // The version text gets a "Version " prefix, while changelog and date are shown as given.
        // The download button fires ACTION_VIEW with the link as its data.
        Intent intent = new Intent(context(), DownloadNewActivity.class).putExtra("version", "2.0")
                .putExtra("changelogs", "New lists").putExtra("date", "2026-12-01").putExtra("link", "https://example.com/app");
        DownloadNewActivity update = launch(DownloadNewActivity.class, intent);
        assertEquals("Version 2.0", ((TextView) update.findViewById(R.id.new_version_text)).getText().toString());
        assertEquals("New lists", ((TextView) update.findViewById(R.id.changelog_text)).getText().toString());
        assertEquals("2026-12-01", ((TextView) update.findViewById(R.id.release_date_text)).getText().toString());
        update.findViewById(R.id.download_button).performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
    }
}
