/*
 * Runs the launch sequence as a chain of Volley requests, each started only from the success path
 * of the one before: a device ban check that posts the Android ID, an update and maintenance
 * check, and, when remember-me holds a stored token, a token validation. Every response handler
 * first checks isActiveScreen, so callbacks arriving after finish or destroy do nothing. Network
 * errors open a RetryDialog that either repeats the step or falls through to the next outcome.
 * Hand-offs to another activity are gated by tryBeginNavigation. Entry animations run on the same
 * main-thread handler alongside the requests.
 */
package com.velbeto.kheladhulabd.Activity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dialog.RetryDialog;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import v4.AppResources;

public class SplashScreen extends AppCompatActivity {

    // ==================== CONSTANTS ====================
    public static final String VALIDATE_TOKEN_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/validate_token.php";
    public static final String CHECK_BAN_URL      = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/check_ban.php";
    /**
     * Set on every request this screen queues, so onDestroy can cancel them all with one cancelAll
     * call.
     */
    public static final Object REQUEST_TAG        = "splash_requests";
    // ==================== FIELDS ====================
    public TextView statusText;
    public ProgressBar progressBar;
    public SharedPreferences prefs;
    public String androidId;
    /**
     * Main-looper handler shared by the animation delays, the status message sequence and the
     * navigation posts; onDestroy clears everything pending on it at once.
     */
    public Handler handler;
    public RequestQueue requestQueue;
    // Views for animation
    public View logoView;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout;
    public ImageView splashImage;
    /**
     * Makes startAnimations a one-shot.
     */
    public boolean animationsStarted = false;
    /**
     * Cleared in onDestroy; isActiveScreen combines it with isFinishing and isDestroyed.
     */
    public boolean active = true;
    /**
     * Set once by tryBeginNavigation and never reset, so at most one of the login, main, download
     * or maintenance screens is launched.
     */
    public boolean navigationStarted = false;

    // ==================== LIFECYCLE ====================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.activity_splash_screen);

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs     = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);

        findViews();

        // Both objects must exist before startAnimations and the posted device check, because both
        // use them.
        handler      = new Handler(Looper.getMainLooper());
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        startAnimations();
        // Posting defers the first network step until after onCreate returns; startDeviceCheck
        // re-checks that the screen is still active when it runs.
        handler.post(this::startDeviceCheck);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so any runnable or callback that still reaches this instance sees the
        // screen as inactive.
        active = false;

        if (handler != null) {
            // A null token removes every pending runnable, including the delayed animations,
            // status messages and posted navigation.
            handler.removeCallbacksAndMessages(null);
        }

        if (requestQueue != null) {
            // Cancelled Volley requests do not have their responses delivered, so no listener of
            // this screen runs afterwards.
            requestQueue.cancelAll(REQUEST_TAG);
        }

        if (logoView != null) {
            logoView.animate().cancel();
        }

        if (footerLayout != null) {
            footerLayout.animate().cancel();
        }

        if (headerLayout != null) {
            headerLayout.animate().cancel();
        }

        if (statusText != null) {
            statusText.animate().cancel();
        }

        super.onDestroy();
    }

    // ==================== INIT VIEWS ====================
    public final void findViews() {
        logoView     = findViewById(AppResources.Id.splash_logo);
        footerLayout = findViewById(AppResources.Id.footer_layout);
        headerLayout = findViewById(AppResources.Id.header_layout);
        splashImage  = findViewById(AppResources.Id.splash_image);
        statusText   = findViewById(AppResources.Id.status_text);
        progressBar  = findViewById(AppResources.Id.progress_bar);
    }

    public final boolean isActiveScreen() {
        return active && !isFinishing() && !isDestroyed();
    }

    /**
     * Returns true only to the first caller while the screen is active. For example, if a token
     * check has already succeeded, a later login path gets false and does nothing.
     */
    public final boolean tryBeginNavigation() {
        if (!isActiveScreen() || navigationStarted) {
            return false;
        }

        navigationStarted = true;
        return true;
    }


    // ==================== STEP 1: Check Device Ban ====================
    private void startDeviceCheck() {
        if (!isActiveScreen()) return;
        checkDeviceStatus();
    }
    public final void checkDeviceStatus() {
        if (!isActiveScreen()) {
            return;
        }

        // Progress targets advance through 20, 40, 60, 80, 90 and 100 as the chain proceeds.
        updateStatus("Checking device status...", 20);

        JSONObject payload = new JSONObject();
        try {
            payload.put("android_id", androidId);
        } catch (JSONException e) {
            // If the payload cannot be built, the chain stops here with no request and no dialog.
            e.printStackTrace();
            return;
        }

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                CHECK_BAN_URL,
                payload,
                this::onDeviceCheckResponse,
                this::onDeviceCheckError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The key is decoded again on each getHeaders call rather than cached.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        request.setTag(REQUEST_TAG);
        requestQueue.add(request);
    }

    public final void onDeviceCheckResponse(JSONObject response) {
        if (!isActiveScreen()) {
            return;
        }

        // The default is true, so a response without a success field counts as a pass. Only an
        // explicit false shows the server message, or the fallback text, and closes the app
        // screen.
        if (!response.optBoolean("success", true)) {
            String message = response.optString("message", "Your device is banned from using this app.");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
        } else {
            updateStatus("Device verified", 40);
            checkForUpdate();
        }
    }

    public final void onDeviceCheckError(VolleyError error) {
        if (!isActiveScreen()) {
            return;
        }

        // Retry repeats only this step; cancel closes the screen without navigating anywhere.
        RetryDialog.show(this, new RetryDialog.RetryDialogListener() {
            @Override
            public void onRetry() {
                checkDeviceStatus();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    // ==================== STEP 2: Check for App Update ====================
    public final void checkForUpdate() {
        if (!isActiveScreen()) {
            return;
        }

        updateStatus("Checking for updates...", 60);

        // Unlike the other two endpoints, this URL is rebuilt on every call.
        String updateUrl = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_app_update.php";

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.GET,
                updateUrl,
                null,
                this::onUpdateResponse,
                this::onUpdateError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        request.setTag(REQUEST_TAG);
        requestQueue.add(request);
    }

    public final void onUpdateResponse(JSONObject response) {
        if (!isActiveScreen()) {
            return;
        }

        // Here a missing "success" counts as failure and goes straight to login, as does a
        // success without "update_info".
        boolean success = response.optBoolean("success", false);
        if (success) {
            JSONObject updateInfo = response.optJSONObject("update_info");
            if (updateInfo != null) {
                String fetchedAppLink    = updateInfo.optString("applink");
                String fetchedChangelogs = updateInfo.optString("changes");
                String fetchedAppVersion = updateInfo.optString("appversion");
                boolean appMaintenance   = updateInfo.optBoolean("appmaintenance", false);
                String fetchedMessage    = updateInfo.optString("message");
                String fetchedTimeAndDate = updateInfo.optString("timeanddate");
                // Compared with the server's appversion by plain string equality.
                String currentVersion    = getString(AppResources.Strings.app_version);

                // Maintenance takes precedence over a version mismatch. Any string difference
                // opens the download screen, including "1.2" against "1.2.0" or a server version
                // lower than the local one.
                if (appMaintenance) {
                    openMaintenance(fetchedMessage);
                } else if (!currentVersion.equals(fetchedAppVersion)) {
                    openDownloadScreen(fetchedAppLink, fetchedChangelogs,
                            fetchedAppVersion, fetchedMessage, fetchedTimeAndDate);
                } else {
                    updateStatus("App is up to date", 80);
                    startLogin();
                }
            } else {
                startLogin();
            }
        } else {
            startLogin();
        }
    }

    public final void onUpdateError(VolleyError error) {
        if (!isActiveScreen()) {
            return;
        }

        // Cancel here still proceeds to login, so an unreachable update endpoint does not block
        // the user.
        RetryDialog.show(this, new RetryDialog.RetryDialogListener() {
            @Override
            public void onRetry() {
                checkForUpdate();
            }

            @Override
            public void onCancel() {
                startLogin();
            }
        });
    }

    // ==================== STEP 3: Start Login Flow ====================
    public final void startLogin() {
        updateStatus("Preparing login...", 90);

        // A token is validated only when remember_me is true and a token is stored; every other
        // case goes straight to goToLogin.
        boolean rememberMe = prefs.getBoolean("remember_me", false);
        if (rememberMe) {
            String token = prefs.getString("token", null);

            if (token != null) {
                validateToken(token);
                return;
            }
        }
        goToLogin();
    }

    private void validateToken(String token) {
        if (!isActiveScreen()) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("token", token);
            payload.put("api_key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                VALIDATE_TOKEN_URL,
                payload,
                this::onValidateResponse,
                this::onValidateError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        request.setTag(REQUEST_TAG);
        requestQueue.add(request);
    }

    public final void onValidateResponse(JSONObject response) {
        if (!isActiveScreen()) {
            return;
        }

        // A missing valid field counts as invalid and sends the user to login.
        boolean isValid = response.optBoolean("valid", false);
        if (isValid) {
            handleValidToken();
        } else {
            goToLogin();
        }
    }

    public final void onValidateError(VolleyError error) {
        if (!isActiveScreen()) {
            return;
        }

        RetryDialog.show(this, new RetryDialog.RetryDialogListener() {
            @Override
            public void onRetry() {
                // Retry re-reads the token from preferences rather than reusing the one first
                // sent, and falls back to login if it is gone.
                String token = prefs.getString("token", null);
                if (token != null) {
                    validateToken(token);
                } else {
                    goToLogin();
                }
            }

            @Override
            public void onCancel() {
                goToLogin();
            }
        });
    }

    private void handleValidToken() {
        if (!tryBeginNavigation()) {
            return;
        }

        updateStatus("Welcome back!", 100);
        // Posting defers the switch to a later main-loop turn; openMainPage then re-checks the
        // lifecycle, because navigation is already claimed.
        handler.post(this::openMainPage);
    }

    public final void goToLogin() {
        if (!tryBeginNavigation()) {
            return;
        }

        updateStatus("Ready to login", 100);
        handler.post(this::openLoginPage);
    }

    // ==================== ANIMATIONS ====================
    public final void startAnimations() {
        if (animationsStarted) return;
        animationsStarted = true;

        // Start animations with slight delays
        animateLogo();
        // Footer at 800 ms, header at 1200 ms and progress at 1500 ms after the logo starts; all
        // are dropped if onDestroy clears the handler first.
        handler.postDelayed(this::animateFooter, 800);
        handler.postDelayed(this::animateHeader, 1200);
        handler.postDelayed(this::animateProgress, 1500);
    }

    public final void animateLogo() {
        if (logoView == null) return;

        // Start small and transparent
        logoView.setAlpha(0f);
        // Starts at 30% size and rotated 30 degrees back, then grows, turns upright and fades in
        // over 1000 ms with a bounce.
        logoView.setScaleX(0.3f);
        logoView.setScaleY(0.3f);
        logoView.setRotation(-30f);

        logoView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .rotation(0f)
                .setDuration(1000)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.bounce))
                .start();
    }

    public final void animateHeader() {
        if (headerLayout == null) return;

        headerLayout.setAlpha(0f);
        headerLayout.setTranslationY(30f);

        headerLayout.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(600)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_quad))
                .start();
    }

    public final void animateFooter() {
        if (footerLayout == null) return;

        footerLayout.setAlpha(0f);
        footerLayout.setTranslationY(50f);

        footerLayout.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(700)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_quad))
                .start();
    }

    public final void animateProgress() {
        if (progressBar == null || statusText == null) return;

        // Animate progress bar smoothly
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_quad));
        progressAnimator.start();

        // Cycle through status messages
        showStatusSequence();
    }

    public final void showStatusSequence() {
        if (statusText == null || !isActiveScreen()) return;

        String[] statuses = {
                "Initializing...",
                "Loading resources...",
                "Connecting...",
                "Almost ready..."
        };

        for (int i = 0; i < statuses.length; i++) {
            final int index = i;
            // Each message lands i*400 ms after this call, that is 1500, 1900, 2300 and 2700 ms
            // after startAnimations, and can replace text set by updateStatus.
            handler.postDelayed(() -> {
                setStatusMessage(statuses, index);
            }, i * 400);
        }
    }

    public final void setStatusMessage(String[] statuses, int index) {
        if (statusText != null && isActiveScreen()) {
            statusText.setText(statuses[index]);
            // Dims to 0.6 alpha over 100 ms, then showStatusText restores full alpha over 200 ms.
            statusText.animate()
                    .alpha(0.6f)
                    .setDuration(100)
                    .withEndAction(this::showStatusText)
                    .start();
        }
    }

    public final void showStatusText() {
        if (statusText != null) {
            statusText.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
        }
    }

    public final void updateStatus(String message, int progress) {
        if (!isActiveScreen()) {
            return;
        }

        if (statusText != null) {
            statusText.setText(message);
        }

        // A negative progress leaves the bar alone. Otherwise the bar animates from its current
        // value, for example from 40 to 60 over 300 ms when the update check starts.
        if (progressBar != null && progress >= 0) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), progress);
            progressAnimator.setDuration(300);
            progressAnimator.start();
        }
    }

    // ==================== NAVIGATION ====================
    public final void openLoginPage() {
        // Navigation was already claimed by goToLogin, so only the lifecycle is re-checked here.
        if (!isActiveScreen()) {
            return;
        }

        Intent intent = new Intent(this, LoginPage.class);
        startActivity(intent);
        // finish removes the splash screen from the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }

    public final void openDownloadScreen(String appLink, String changes, String version, String message, String timeanddate) {
        // Called directly from the update response rather than posted, so it claims navigation
        // itself.
        if (!tryBeginNavigation()) {
            return;
        }

        Intent intent = new Intent(this, DownloadNewActivity.class);
        intent.putExtra("version", version);
        intent.putExtra("changelogs", changes);
        intent.putExtra("link", appLink);
        intent.putExtra("date", timeanddate);
        startActivity(intent);
        finish();
    }

    public final void openMainPage() {
        if (!isActiveScreen()) {
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public final void openMaintenance(String message) {
        if (!tryBeginNavigation()) {
            return;
        }

        Intent intent = new Intent(this, AppMaintenance.class);
        intent.putExtra("Message", message);
        startActivity(intent);
        finish();
    }
}
