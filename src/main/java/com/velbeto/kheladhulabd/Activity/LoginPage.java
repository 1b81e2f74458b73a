/*
 * Checks the two fields, then posts them as JSON to login.php on the configured server with an
 * API-Key header. Volley hands the reply to onLoginResponse or onLoginError. The login button is
 * disabled while a request is in flight, and both callbacks enable it again. On success, the
 * reply's fields and the typed password go into MyAppPrefs, then MainActivity starts and this
 * screen finishes.
 */
package com.velbeto.kheladhulabd.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;
import com.velbeto.kheladhulabd.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import network.RequestQueueProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in and saves in "MyAppPrefs" what the other screens read: user_id, password,
 * token, remember_me and name.
 */
public class LoginPage extends AppCompatActivity {

    public EditText nameInput, passwordInput;
    public CheckBox rememberMeCheck;
    public Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        nameInput = findViewById(R.id.name_input);
        passwordInput = findViewById(R.id.password_input);
        rememberMeCheck = findViewById(R.id.remember_me_check);
        loginButton = findViewById(R.id.login_button);

        loginButton.setOnClickListener(v -> attemptLogin());
    }

    public final void attemptLogin() {
        // Both values are trimmed before they are checked and sent, so surrounding spaces never
        // reach the server.
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // Both fields are checked, so each empty one shows its error at once.
        boolean valid = true;
        if (name.isEmpty()) {
            nameInput.setError("This field is required");
            valid = false;
        }
        if (password.isEmpty()) {
            passwordInput.setError("This field is required");
            valid = false;
        }
        if (!valid) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("name", name);
            payload.put("password", password);
        } catch (JSONException e) {
            // JSONObject.put only throws for a null name or a non-finite number, so this branch is
            // not reached with two strings; if it were, the attempt would end silently.
            return;
        }

        // The stored base is decrypted on each attempt, and the endpoint path is appended to it.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/login.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, payload,
                response -> onLoginResponse(password, response),
                this::onLoginError) {
            // Volley asks for headers each time it sends the request, so the key is decrypted
            // then, not when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        // Disabled just before queueing; both callbacks enable it again, so a double tap cannot
        // send two logins.
        loginButton.setEnabled(false);
        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Volley delivers the parsed JSON reply on the main thread. The password comes from
     * attemptLogin because the reply does not carry it.
     */
    public final void onLoginResponse(String password, JSONObject response) {
        loginButton.setEnabled(true);
        // A missing or false success flag counts as failure; the toast shows the server's error
        // text, or a default when that is missing.
        if (!response.optBoolean("success", false)) {
            Toast.makeText(this, response.optString("error", "Login failed"), Toast.LENGTH_LONG).show();
            return;
        }

        // user_id falls back to -1 when the reply omits it. apply writes to disk in the
        // background, but the in-memory preferences update at once, so MainActivity already reads
        // the new values.
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        prefs.edit()
                .putInt("user_id", response.optInt("user_id", -1))
                .putString("password", password)
                .putString("token", response.optString("token"))
                .putString("name", response.optString("name"))
                .putBoolean("remember_me", rememberMeCheck.isChecked())
                .apply();

        startActivity(new Intent(this, MainActivity.class));
        // Removes the login screen from the task, so Back from MainActivity does not return here.
        finish();
    }

    /** A refusal sent with an HTTP error status still carries the server's "error" text. */
    public final void onLoginError(VolleyError error) {
        loginButton.setEnabled(true);
        // Kept for timeouts and for any error that carries no readable body.
        String message = "Network error, please try again";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                // The body is decoded as UTF-8; a JSON body without "error" keeps the generic
                // text.
                message = new JSONObject(body).optString("error", message);
            } catch (JSONException ignored) {
                // Not JSON: keep the generic message
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
