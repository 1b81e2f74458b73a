/*
 * Shows the signed-in user's referral screen: the code passed in by the caller, referral count,
 * total earnings, a message and three how-it-works steps. onCreate binds every view and fills them
 * with built-in defaults first, then loadReferInfo starts an asynchronous GET. Its reply goes to
 * handleReferResponse, which overwrites the defaults and picks between the active and inactive
 * layouts. A failed request goes to handleReferError, which leaves the defaults in place. The
 * share button reads whatever code the refer-code view holds at click time and builds a plain-text
 * share intent from it.
 */
package com.velbeto.kheladhulabd.Activity;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import androidx.core.graphics.Insets;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.AppResources;
import androidx.core.content.ContextCompat;

public class ReferandEarn extends AppCompatActivity {

    /**
     * Shown before the server replies, and again when an active referral's server message is
     * empty.
     */
    public static final String DEFAULT_REFER_MESSAGE =
            "\u0986\u09aa\u09a8\u09be\u09b0 \u09b0\u09c7\u09ab\u09be\u09b0 \u0995\u09cb\u09a1 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c7 \u0995\u09c7\u0989 \u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u0995\u09b0\u09b2\u09c7, \u09b8\u09c7\u0987 \u0987\u0989\u099c\u09be\u09b0 \u09af\u09a4\u09ac\u09be\u09b0 \u09aa\u09c7\u0987\u09a1 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09df\u09c7\u09a8 \u0995\u09b0\u09ac\u09c7 \u0986\u09aa\u09a8\u09bf \u09aa\u09cd\u09b0\u09a4\u09bf\u09ac\u09be\u09b0 \u09a4\u09be\u09b0 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09ab\u09bf-\u098f\u09b0 \u09e7\u09e6% \u0986\u09aa\u09a8\u09be\u09b0 \u0993\u09df\u09be\u09b2\u09c7\u099f\u09c7 \u09aa\u09be\u09ac\u09c7\u09a8\u0964";

    /**
     * Default step titles, where index i feeds the step i+1 views; showSteps clones these shared
     * static arrays, so server overrides never change them for later screens.
     */
    public static final String[] stepTitles = {
            "\u0995\u09cb\u09a1 \u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8",
            "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u0993 \u099c\u09df\u09c7\u09a8",
            "\u0995\u09ae\u09bf\u09b6\u09a8 \u0989\u09aa\u09be\u09b0\u09cd\u099c\u09a8 \u0995\u09b0\u09c1\u09a8"
    };

    /**
     * Default step descriptions, indexed the same way as stepTitles.
     */
    public static final String[] stepDescriptions = {
            "\u09ac\u09a8\u09cd\u09a7\u09c1\u09a6\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 \u0987\u0989\u09a8\u09bf\u0995 \u09b0\u09c7\u09ab\u09be\u09b0 \u0995\u09cb\u09a1\u099f\u09bf \u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964",
            "\u09ac\u09a8\u09cd\u09a7\u09c1 \u0986\u09aa\u09a8\u09be\u09b0 \u0995\u09cb\u09a1 \u09a6\u09bf\u09df\u09c7 \u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u0995\u09b0\u09ac\u09c7 \u098f\u09ac\u0982 \u09aa\u09c7\u0987\u09a1 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09df\u09c7\u09a8 \u0995\u09b0\u09ac\u09c7\u0964",
            "\u09b8\u09c7 \u09af\u09a4\u09ac\u09be\u09b0 \u09aa\u09c7\u0987\u09a1 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09df\u09c7\u09a8 \u0995\u09b0\u09ac\u09c7, \u0986\u09aa\u09a8\u09bf \u09a4\u09be\u09b0 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09ab\u09bf\u09b0 \u09e7\u09e6% \u09aa\u09be\u09ac\u09c7\u09a8\u0964"
    };

    public TextView referCodeText, referCountText, earnAmountText, messageText;
    public Button shareButton;
    public LinearLayout inactiveLayout, activeLayout;
    public Toolbar toolbar;
    /**
     * The four step arrays each hold exactly three views in step order; showSteps loops to a fixed
     * 3, so their lengths must stay 3.
     */
    public LinearLayout[] stepLayouts;
    public TextView[] stepNumberViews;
    public TextView[] stepTitleViews;
    public TextView[] stepDescriptionViews;

    /**
     * Set to -1 when no id is stored, and that -1 is still sent in the request URL.
     */
    public int userId;
    /**
     * Read from the "name" extra; may be null when the caller passes nothing.
     */
    public String initialReferCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.activity_refer_and_earn);


        // Pads the root view so content sits clear of the system bars once edge-to-edge drawing is
        // on.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(AppResources.Id.main),
                (v, insets) -> applyWindowInsets(v, insets)
        );

        toolbar = findViewById(AppResources.Id.toolbar);
        messageText = findViewById(AppResources.Id.refer_message_text);
        shareButton = findViewById(AppResources.Id.share_button);
        referCodeText = findViewById(AppResources.Id.refer_code_text);
        referCountText = findViewById(AppResources.Id.refer_count_text);
        earnAmountText = findViewById(AppResources.Id.earn_amount_text);
        inactiveLayout = findViewById(AppResources.Id.inactive_layout);
        activeLayout = findViewById(AppResources.Id.active_layout);
        stepLayouts = new LinearLayout[]{
                findViewById(AppResources.Id.step1_layout),
                findViewById(AppResources.Id.step2_layout),
                findViewById(AppResources.Id.step3_layout)
        };
        stepNumberViews = new TextView[]{
                findViewById(AppResources.Id.step1_number),
                findViewById(AppResources.Id.step2_number),
                findViewById(AppResources.Id.step3_number)
        };
        stepTitleViews = new TextView[]{
                findViewById(AppResources.Id.step1_title),
                findViewById(AppResources.Id.step2_title),
                findViewById(AppResources.Id.step3_title)
        };
        stepDescriptionViews = new TextView[]{
                findViewById(AppResources.Id.step1_description),
                findViewById(AppResources.Id.step2_description),
                findViewById(AppResources.Id.step3_description)
        };

        SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        userId = sharedPreferences.getInt("user_id", -1);
        initialReferCode = getIntent().getStringExtra("name");
        setSupportActionBar(toolbar);
        // Runs after the toolbar becomes the action bar, once the window exists.
        setupStatusBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("\u09b0\u09c7\u09ab\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09a8\u09cd\u09a1 \u0986\u09b0\u09cd\u09a8");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's up arrow only closes this screen.
        toolbar.setNavigationOnClickListener(this::closeScreen);

        // The message and steps are filled before the network call so the screen is complete even
        // if the request fails.
        messageText.setText(DEFAULT_REFER_MESSAGE);
        showSteps(null);

        // Only a non-blank extra replaces the refer-code text; otherwise the layout's own text
        // stays and is what the share button sends.
        if (initialReferCode != null && !initialReferCode.trim().isEmpty()) {
            referCodeText.setText(initialReferCode);
        }

        // Returns at once; the views are updated later by the response or error handler.
        loadReferInfo();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on every click, so the shared text carries the refer code shown at that
                // moment, whether from the extra or the layout.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,getApplicationContext().getResources().getString(AppResources.Strings.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "\u099f\u09c1\u09b0\u09cd\u09a8\u09be\u09ae\u09c7\u09a8\u09cd\u099f \u0996\u09c7\u09b2\u09c1\u09a8 \u0986\u09b0 \u099c\u09bf\u09a4\u09c1\u09a8 " + getApplicationContext().getResources().getString(AppResources.Strings.app_name) +
                                " \u0985\u09cd\u09af\u09be\u09aa\u09c7\u0964\n\n" +
                                "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u0995\u09b0\u09be\u09b0 \u09b8\u09ae\u09df \u0986\u09ae\u09be\u09b0 \u09b0\u09c7\u09ab\u09be\u09b0 \u0995\u09cb\u09a1 \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964 \u0986\u09aa\u09a8\u09bf \u09af\u09a4\u09ac\u09be\u09b0 \u09aa\u09c7\u0987\u09a1 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09df\u09c7\u09a8 \u0995\u09b0\u09ac\u09c7\u09a8, \u0986\u09ae\u09bf \u0986\u09aa\u09a8\u09be\u09b0 \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09ab\u09bf\u09b0 \u09e7\u09e6% \u0995\u09ae\u09bf\u09b6\u09a8 \u09aa\u09be\u09ac\u09cb\u0964\n\n"+
                                "\u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u09b2\u09bf\u0982\u0995: "+getApplicationContext().getResources().getString(AppResources.Strings.download_link)+
                                "\n\u09b0\u09c7\u09ab\u09be\u09b0 \u0995\u09cb\u09a1: " + referCodeText.getText().toString()
                );


                // Wrapping in a chooser makes the system ask the user which app to share through
                // each time.
                Intent shareIntent = Intent.createChooser(sendIntent, "\u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8");
                startActivity(shareIntent);
            }
        });

    }

    /**
     * The base URL and the API key header value both come from NativeUtils through
     * StringEncryptionUtil.decrypt, so each request decodes them afresh.
     */
    private void loadReferInfo() {
        // The user id is added as a raw query value; with no stored id this asks for user_id=-1.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+ "/referinformation.php?user_id=" + userId;
        JsonObjectRequest referRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> handleReferResponse(response),
                error -> handleReferError(error)
        ){
            // Volley calls getHeaders for the request, so the API-Key header is attached at send
            // time.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        RequestQueueProvider.getInstance(this).addToRequestQueue(referRequest);
    }

    private void closeScreen(View view) {
        finish();
    }

    /**
     * Starts from copies of the defaults and lets a JSON array of {title, description} objects
     * override them one field at a time. For example, [{"title":"A"},{}] sets step 1's title to A
     * and keeps every other text at its default. Entries past the third are ignored, non-object
     * entries are skipped, and blank fields keep their default. Malformed JSON is caught silently,
     * leaving all defaults.
     */
    public final void showSteps(String referSteps) {
        String[] titles = stepTitles.clone();
        String[] descriptions = stepDescriptions.clone();

        if (referSteps != null && !referSteps.trim().isEmpty()) {
            try {
                JSONArray stepsArray = new JSONArray(referSteps);
                for (int i = 0; i < Math.min(stepsArray.length(), 3); i++) {
                    JSONObject stepObject = stepsArray.optJSONObject(i);
                    if (stepObject != null) {
                        String title = stepObject.optString("title", "").trim();
                        String description = stepObject.optString("description", "").trim();
                        if (!title.isEmpty()) {
                            titles[i] = title;
                        }
                        if (!description.isEmpty()) {
                            descriptions[i] = description;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // All three steps are always made visible and renumbered 1 to 3, whatever the JSON held.
        for (int i = 0; i < 3; i++) {
            stepLayouts[i].setVisibility(View.VISIBLE);
            stepNumberViews[i].setText(String.valueOf(i + 1));
            stepTitleViews[i].setText(titles[i]);
            stepDescriptionViews[i].setText(descriptions[i]);
        }
    }

    /**
     * Returns the insets unconsumed so child views can still read them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    public final void handleReferResponse(JSONObject response) {
        try {
            // A missing summary leaves the count and earnings views as they were; missing fields
            // inside it show 0.
            JSONObject summaryObj = response.optJSONObject("summary");
            if (summaryObj != null) {
                referCountText.setText(String.valueOf(summaryObj.optInt("total_refer_count", 0)));
                int totalCommission = summaryObj.optInt("total_refer_earn", 0);
                // The whole-number total is shown after a fixed currency prefix, e.g. 150 becomes
                // the prefix, a space, then 150.
                earnAmountText.setText("\u09f3 " + totalCommission);
            }

            // Only the first element of data is read; any others are ignored.
            JSONArray dataArray = response.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject referInfo = dataArray.getJSONObject(0);
                String status = referInfo.optString("status", "inactive");
                String referMessage = referInfo.optString("refersystemmessage", DEFAULT_REFER_MESSAGE);
                // The steps are refreshed from the server whatever the status; an absent
                // refersteps passes "", which keeps the defaults.
                showSteps(referInfo.optString("refersteps", ""));

                // The status is matched without regard to case, so "Active" counts. Any other
                // value, including a missing one, shows the inactive layout.
                if ("active".equalsIgnoreCase(status)) {
                    inactiveLayout.setVisibility(View.GONE);
                    activeLayout.setVisibility(View.VISIBLE);
                    // The message changes only in the active case, and an empty server message
                    // falls back to the default. The inactive branch keeps whatever message was
                    // already shown.
                    messageText.setText(referMessage.isEmpty() ? DEFAULT_REFER_MESSAGE : referMessage);
                } else {
                    inactiveLayout.setVisibility(View.VISIBLE);
                    activeLayout.setVisibility(View.GONE);
                }
            } else {
                // A missing or empty data array shows the active layout without touching the
                // message or steps.
                inactiveLayout.setVisibility(View.GONE);
                activeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing response", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a toast is shown; the defaults set in onCreate stay on screen.
     */
    public final void handleReferError(VolleyError error) {
        Toast.makeText(this, "Error fetching refer information", Toast.LENGTH_SHORT).show();
    }
    /**
     * Colours the status bar and turns off the light appearance, so its icons are drawn for a dark
     * bar.
     */
    public final void setupStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, AppResources.Color.status_bar_color));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(false);
        }
    }
}
