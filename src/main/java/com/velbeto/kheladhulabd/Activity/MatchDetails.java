/*
 * Shows one match's details from intent extras, then loads its participants and its rules from two
 * POST endpoints without waiting on either. onCreate fills the header texts, sets up the
 * participant list, opens the room details dialog when a room id and game type id are present, and
 * starts both requests. Participant failures, whether they come in a success=false body or in an
 * HTTP error body, pass through showErrorFromMessage. That method maps known server messages to a
 * typed dialog, and showErrorDialog then picks the icon, button labels and actions by that type.
 * Rule failures only show a toast. Retry reloads the participants, while Join and Go Back close
 * the screen.
 */
package com.velbeto.kheladhulabd.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.AppResources;

import match.RoomDetailsDialogHelper;

import app.matches.adapter.ParticipantAdapter;

import model.Participant;
import z4.Rule;

public class MatchDetails extends AppCompatActivity {

    public TextView rulesText,emptyParticipantsText,titleText,entryTypeText,versionText,mapText,
            entryFeeText,timeText,winPrizeText,perKillText;
    public LinearLayout rulesLayout,progressLayout;

    public String title,entryType,map,version,gameType,roomId;
    /**
     * Int extras default to -1 when absent, so a missing fee shows as -1 TK.
     */
    public int entryFee,perKill,matchNo,gameTypeId,winPrize;
    public String matchStatus;
    public String timeAndDate;
    public androidx.recyclerview.widget.RecyclerView participantsRecycler;
    public ParticipantAdapter participantAdapter;
    public List<Participant> participants = new ArrayList<>();

    /**
     * The literal-first equalsIgnoreCase returns false for a null gameType, which then falls
     * through to the entry type from the intent.
     */
    private String getDisplayEntryType() {
        // For freefirecs, label as Squad Entry; others keep original
        if ("freefirecs".equalsIgnoreCase(gameType)) {
            return "Squad Entry";
        }
        return entryType;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.ACTIVITY_MATCH_DETAILS);
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(AppResources.Id.ROOT_VIEW),
                (v, insets) -> applyInsets(v, insets));

        rulesText = findViewById(AppResources.Id.RULES_TEXT);
        rulesLayout = findViewById(AppResources.Id.RULES_LAYOUT);
        progressLayout = findViewById(AppResources.Id.PROGRESS_LAYOUT);
        emptyParticipantsText = findViewById(AppResources.Id.EMPTY_PARTICIPANTS_TEXT);
        titleText = findViewById(AppResources.Id.MATCH_TITLE_TEXT);
        entryTypeText = findViewById(AppResources.Id.ENTRY_TYPE_TEXT);
        versionText = findViewById(AppResources.Id.VERSION_TEXT);
        mapText = findViewById(AppResources.Id.MAP_TEXT);
        entryFeeText = findViewById(AppResources.Id.ENTRY_FEE_TEXT);
        timeText = findViewById(AppResources.Id.TIME_TEXT);
        winPrizeText = findViewById(AppResources.Id.WIN_PRIZE_TEXT);
        perKillText = findViewById(AppResources.Id.PER_KILL_TEXT);

        // Getting MatchData from intent
        title = getIntent().getStringExtra("Title");
        map = getIntent().getStringExtra("map");
        version = getIntent().getStringExtra("version");
        entryFee = getIntent().getIntExtra("entry",-1);
        perKill = getIntent().getIntExtra("perkill",-1);
        matchNo = getIntent().getIntExtra("matchno",-1);
        gameType = getIntent().getStringExtra("type");
        roomId = getIntent().getStringExtra("roomid");
        gameTypeId = getIntent().getIntExtra("gametype_id", -1);
        matchStatus = getIntent().getStringExtra("match_status");
        entryType = getIntent().getStringExtra("entrytype");
        timeAndDate = getIntent().getStringExtra("timeanddate");
        winPrize = getIntent().getIntExtra("winprize",-1);

        titleText.setText(title);
        entryTypeText.setText(getDisplayEntryType());
        // A null or empty version leaves the layout's own text in place instead of blanking it.
        if (version != null && !version.isEmpty()) {
            versionText.setText(version);
        }
        mapText.setText(map);
        // Amounts are shown as the raw integer plus a TK suffix, so an entry of 50 becomes 50 TK.
        entryFeeText.setText(entryFee + " TK");
        timeText.setText(timeAndDate);
        winPrizeText.setText(winPrize + " TK");
        perKillText.setText(perKill + " TK");

        participantsRecycler = findViewById(AppResources.Id.PARTICIPANTS_RECYCLER);
        participantsRecycler.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        participantAdapter = new ParticipantAdapter(participants);
        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setAdapter(participantAdapter);

        // SHOW ROOMDETAILS IF REALLY REQUIRED
        if (roomId != null && !roomId.isEmpty() && gameTypeId >= 0) {
            // Only reached with a non-empty room id and a gametype_id extra that was present,
            // since an absent int reads as -1. The room id itself is not passed to the helper; the
            // match number is.
            RoomDetailsDialogHelper.showRoomDetailsDialog(
                    this,
                    matchNo,
                    gameTypeId,
                    title,
                    matchStatus
            );
        }

        // LOAD PARTICIPANTS
        loadParticipants(matchNo);
        // LOAD RULES
        loadRules(gameType);

    }



    public final void loadParticipants(int matchno) {
        // Posts a JSON body holding matchno and user_id. The user id is re-read from the same
        // preferences file that MatchActivity uses.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_participants_new.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("matchno", matchno);
            jsonBody.put("user_id", getSavedUserId());
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body fails, the generic dialog is shown and nothing is sent.
            showAccessAwareError(
                    "Error",
                    "Failed to create request data",
                    false
            );
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                url,
                jsonBody,
                response -> handleParticipantsResponse(response),
                error -> onParticipantsError(error)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    private static WindowInsetsCompat applyInsets(android.view.View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Reads the stored user id on each call. When nothing has been saved it returns -1, and the
     * server receives that value as it is.
     */
    public final int getSavedUserId() {
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        return prefs.getInt("user_id", -1);
    }

    /**
     * Matches by substring, checking each known server message in order so the first hit decides
     * the dialog. Example: "Invalid match number or user ID" opens the Invalid Match dialog with a
     * single Go Back button. A text that matches none shows the generic dialog with the raw
     * message appended. Both callers pass optString results that are non-null.
     */
    public final void showErrorFromMessage(String message) {
        if (message.contains("Not Joined")) {
            showErrorDialog("Match Access Restricted",
                    "\u0986\u09aa\u09a8\u09bf \u098f\u0987 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09af\u09bc\u09c7\u09a8 \u0995\u09b0\u09c7\u09a8 \u09a8\u09bf \u09a4\u09be\u0987 \u09b8\u09ac\u09be\u09b0 \u09a8\u09be\u09ae \u09a6\u09c7\u0996\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8 \u09a8\u09be",
                    "ACCESS_RESTRICTED");
        } else if (message.contains("Unauthorized request: Invalid API Key")) {
            showErrorDialog("Authentication Error",
                    "There was an authentication issue with the server. Please try again later or contact support if the problem persists.",
                    "AUTH_ERROR");
        } else if (message.contains("Database connection failed")) {
            showErrorDialog("Server Error",
                    "The server is currently experiencing technical difficulties. Please try again in a few minutes.",
                    "SERVER_ERROR");
        } else if (message.contains("Invalid JSON input")) {
            showErrorDialog("Request Error",
                    "There was an issue with your request. Please try again.", "REQUEST_ERROR");
        } else if (message.contains("Invalid match number or user ID")) {
            showErrorDialog("Invalid Match",
                    "This match appears to be invalid or has been removed. Please check the match details and try again.",
                    "INVALID_MATCH");
        } else {
            showErrorDialog("Error",
                    "An unexpected error occurred: " + message, "GENERIC_ERROR");
        }
    }

    public final void handleParticipantsResponse(JSONObject response) {
        // Only an explicit true success flag counts. A missing flag is treated as failure, and its
        // error text, or a fixed fallback, is mapped to a dialog.
        if (response.optBoolean("success", false)) {
            JSONArray playersArray = response.optJSONArray("participants");
            // A success body without a participants array changes nothing on screen.
            if (playersArray != null) {
                parseParticipants(playersArray);
            }
        } else {
            String errorMessage = response.optString("error", "Failed to fetch participants");
            showErrorFromMessage(errorMessage);
        }
    }

    public final void onParticipantsError(com.android.volley.VolleyError error) {

        // Try to parse error response body which may contain descriptive message from backend
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, java.nio.charset.StandardCharsets.UTF_8);
                JSONObject obj = new JSONObject(body);
                String serverError = obj.optString("error", "");
                if (!serverError.isEmpty()) {
                    // Map known server messages to their matching dialog
                    showErrorFromMessage(serverError);
                    return;
                }
            } catch (Exception ignored) {
                // If parsing fails, fall back to generic connection error
            }
        }

        // Use unified style for network/connection issues
        showAccessAwareError("Connection Error",
                "Failed to load participants. Please check your internet connection and try again.", false);
    }

    public final void showErrorDialog(String title, String message, String errorType) {
        // Inflated without a parent because the dialog, not a layout, becomes its container.
        View dialogView = getLayoutInflater().inflate(
                AppResources.Layout.DIALOG_ERROR,
                null
        );

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(
                        this,
                        AppResources.Style.DIALOG_THEME
                );

        builder.setView(dialogView);
        // Created before the listeners are wired, so each button's lambda can capture this dialog
        // and dismiss it.
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Views
        ImageView errorIcon = dialogView.findViewById(AppResources.Id.ERROR_ICON);
        TextView errorTitle = dialogView.findViewById(AppResources.Id.ERROR_TITLE);
        TextView errorMessage = dialogView.findViewById(AppResources.Id.ERROR_MESSAGE);
        Button primaryButton = dialogView.findViewById(AppResources.Id.BUTTON_PRIMARY);
        Button secondaryButton = dialogView.findViewById(AppResources.Id.BUTTON_SECONDARY);

        // Set text
        errorTitle.setText(title);
        errorMessage.setText(message);

        // Setup buttons
        switch (errorType) {
            case "ACCESS_RESTRICTED":
                errorIcon.setImageResource(AppResources.Drawable.ICON_ACCESS_RESTRICTED);

                primaryButton.setText("Join");
                // Each branch sets the secondary button's visibility, so the layout's own setting
                // for it never decides.
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText("Cancel");

                primaryButton.setOnClickListener(v ->
                        onJoinClicked(dialog, primaryButton)
                );

                secondaryButton.setOnClickListener(v ->
                        dismissRestrictedDialog(dialog, secondaryButton)
                );
                break;

            case "AUTH_ERROR":
            case "SERVER_ERROR":
                errorIcon.setImageResource(AppResources.Drawable.ICON_SERVER_ERROR);

                primaryButton.setText("Retry");
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText("Cancel");

                primaryButton.setOnClickListener(v ->
                        onRetryClicked(dialog, primaryButton)
                );

                secondaryButton.setOnClickListener(v ->
                        dismissRetryDialog(dialog, secondaryButton)
                );
                break;

            case "INVALID_MATCH":
                errorIcon.setImageResource(AppResources.Drawable.ICON_INVALID_MATCH);

                primaryButton.setText("Go Back");
                secondaryButton.setVisibility(View.GONE);

                primaryButton.setOnClickListener(v ->
                        onGoBackClicked(dialog, primaryButton)
                );
                break;

            default:
                errorIcon.setImageResource(AppResources.Drawable.ICON_GENERIC_ERROR);

                primaryButton.setText("OK");
                secondaryButton.setVisibility(View.GONE);

                primaryButton.setOnClickListener(v ->
                        dismissOkDialog(dialog, primaryButton)
                );
                break;
        }

        dialog.show();
    }

    // Shows the restricted dialog when the error may be an access issue, otherwise a generic one
    public final void showAccessAwareError(String title,
                                      String message,
                                      boolean maybeAccessIssue) {
        // With maybeAccessIssue set, the dialog offers Join and Cancel. Otherwise it has a single
        // OK button that only closes it.
        if (maybeAccessIssue) {
            // If possible joining context, show restricted dialog which prompts to Join
            showErrorDialog(title, message, "ACCESS_RESTRICTED");
        } else {
            showErrorDialog(title, message, "GENERIC_ERROR");
        }
    }

    /**
     * Closes the dialog only; the screen and any loaded data stay as they are.
     */
    public static void dismissOkDialog(
            androidx.appcompat.app.AlertDialog dialog,
            View button) {
        dialog.dismiss();
    }

    /**
     * Cancel on the retry dialog closes it without reloading anything.
     */
    public static void dismissRetryDialog(
            androidx.appcompat.app.AlertDialog dialog,
            View button) {
        dialog.dismiss();
    }
    /**
     * Cancel on the restricted dialog closes it and leaves the screen open, unlike Join.
     */
    public static void dismissRestrictedDialog(
            androidx.appcompat.app.AlertDialog dialog,
            View button) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before finishing, so its window is not still attached when the
     * activity goes away.
     */
    public final void onJoinClicked(androidx.appcompat.app.AlertDialog dialog, View button) {
        dialog.dismiss();
        finish(); // Go back to previous screen
    }

    /**
     * Sends the participant request again with the same match number. The rules request is not
     * repeated.
     */
    public final void onRetryClicked(androidx.appcompat.app.AlertDialog dialog, View button) {
        dialog.dismiss();
        loadParticipants(matchNo);
    }

    public final void onGoBackClicked(androidx.appcompat.app.AlertDialog dialog, View button) {
        dialog.dismiss();
        finish();
    }

    public final void parseParticipants(JSONArray playersArray) {
        // An empty array only changes the empty-state text. The recycler keeps the visibility that
        // the layout gives it.
        if(playersArray.length() == 0){
            emptyParticipantsText.setText("No Participants Registered");
        }else {
            for (int i = 0; i < playersArray.length(); i++) {
                JSONObject playerObject = playersArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped. Missing fields read as empty
                // strings or 0.
                if (playerObject == null) continue;

                String playerName = playerObject.optString("player_name");
                int userId = playerObject.optInt("user_id");
                String status = playerObject.optString("status");
                int wonAmount = playerObject.optInt("wonamount");
                int totalKill = playerObject.optInt("totalkill");

                participantsRecycler.setVisibility(View.VISIBLE);
                Participant participant = new Participant(playerName, userId,status,wonAmount,totalKill);
                participants.add(participant);
            }
        }
        if (!participants.isEmpty()) {
            // Announces the whole list as inserted from position 0. With three parsed players this
            // is notifyItemRangeInserted(0, 3).
            participantAdapter.notifyItemRangeInserted(0, participants.size());
        }

    }

    /**
     * Every non-null rule is shown in order, one per line, each rendered as legacy HTML.
     * The rules layout appears only if such a rule exists.
     */
    public final void parseRules(JSONArray rulesArray) {
        // Rule objects are collected here, and the list is used only to know whether any entry was
        // an object before the text is replaced.
        List<Rule> rules = new ArrayList<>();
        android.text.SpannableStringBuilder shownRules = new android.text.SpannableStringBuilder();
        for (int i = 0; i < rulesArray.length(); i++) {
            JSONObject ruleObject = rulesArray.optJSONObject(i);
            if (ruleObject == null) continue;

            int id = ruleObject.optInt("id");
            String ruleText = ruleObject.optString("rule_text");
            String category = ruleObject.optString("rule_category");
            String createdAt = ruleObject.optString("created_at");
            String updatedAt = ruleObject.optString("updated_at");

            rulesLayout.setVisibility(View.VISIBLE);
            Rule rule = new Rule(id, ruleText, category, createdAt, updatedAt);
            rules.add(rule);
            // A newline goes between rules but not before the first, so rules A and B read as A, a
            // newline, then B.
            if (shownRules.length() > 0) shownRules.append("\n");
            shownRules.append(android.text.Html.fromHtml(ruleText, Html.FROM_HTML_MODE_LEGACY));
        }
        // If no entry was an object, the text keeps what the layout shows.
        if (!rules.isEmpty()) rulesText.setText(shownRules);
    }

    /**
     * With a null gameType, JSONObject.put removes the key, so the body is sent without
     * "game_type".
     */
    public final void loadRules(String gameType) {

        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_rules.php";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("game_type", gameType);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                url,
                jsonBody,
                response -> handleRulesResponse(response),
                error -> onRulesError(error)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    public final void handleRulesResponse(org.json.JSONObject response) {
        if (response.optBoolean("success", false)) {
            // The spinner is hidden only once a rules array arrives. The participants path never
            // hides it.
            JSONArray rulesArray = response.optJSONArray("rules");
            if (rulesArray != null) {
                progressLayout.setVisibility(View.GONE);
                parseRules(rulesArray);
            }
        } else {
            String errorMessage = response.optString("error", "Failed to fetch rules");
            // A success=false answer shows the server's text, or a fixed fallback, in a long
            // toast, with no dialog and no retry.
            Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public final void onRulesError(com.android.volley.VolleyError error) {
        // The error's details are not shown, and the spinner is left as it is.
        Toast.makeText(this, "Failed to load rules. Check your connection.", Toast.LENGTH_SHORT).show();
    }

}
