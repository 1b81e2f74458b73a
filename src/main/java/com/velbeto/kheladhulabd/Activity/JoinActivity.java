/*
 * Shows one match and lets the signed-in user book it for one, two or four players. onCreate reads
 * the match id and game type from the launching intent and wires the views and listeners. It then
 * calls fetchMatchDetails, whose GET response goes through handleMatchResponse to
 * showMatchDetails; that method fills the header and picks which player-count chips appear from
 * the spots still free. Chip changes go through applyPlayerCount, which keeps selectedPlayers and
 * totalFee in step. The join button checks the visible name fields and swaps in a confirm panel,
 * and the confirm button posts the names through sendJoinRequest, whose callbacks open
 * ConfirmedBookingDisplay or report the failure.
 */
package com.velbeto.kheladhulabd.Activity;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.AppResources;

/**
 * Screen state lives in fields that are shared by the Volley callbacks and the click listeners;
 * Volley delivers its callbacks on the main thread, so both read and write these fields without
 * locking.
 */
public class JoinActivity extends AppCompatActivity {
    private TextView matchTitleView, subtitleView, prizeView, feeView, player1Label, player2Label, player3Label, player4Label;
    private EditText player1Field, player2Field, player3Field, player4Field;
    private ChipGroup chipGroup;
    private Chip chipSolo, chipDuo, chipSquad;
    private Button joinButton, confirmButton, editButton;
    private LinearLayout progressLayout, optionsLayout, confirmLayout;
    private RelativeLayout detailsLayout;

    /**
     * How many name fields count for validation and for the request; it starts at 1, and 0 marks a
     * screen where joining has been closed.
     */
    private int selectedPlayers = 1;
    /**
     * Both come from the match details response and are whole amounts that the header shows with a
     * TK suffix.
     */
    private int entryFee, winPrize;
    /**
     * Read from shared preferences in onCreate; it is -1 when nothing is stored there.
     */
    private int userId;
    private int matchId, gameType;
    private SharedPreferences prefs;
    private String matchTitle, matchType, matchTime, matchDate;
    private String whatsappLink;
    private String password;
    private String placeholderText1, placeholderText2, placeholderText3, placeholderText4;
    private ProgressDialog progressDialog;
    /**
     * feePerPlayer copies entryFee in showMatchDetails, and totalFee is feePerPlayer times the
     * chosen player count. totalFee is written only by applyPlayerCount, and the confirm button
     * sends it on.
     */
    int feePerPlayer = 0;
    int totalFee = 0;
    /**
     * Filled from the details response; spotsLeft is limit minus joined, so a limit of 48 with 45
     * joined leaves 3.
     */
    int joinedCount;
    int playerLimit;
    int spotsLeft;
    /**
     * Edge-to-edge lets content draw under the system bars, so the root view is padded by their
     * insets; the insets are returned, not consumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }
    /**
     * Handler for the edit button, undoing the swap the join button made: the options panel, the
     * chips and the join button come back, and the typed names and checked chip stay as they were.
     */
    private void showOptions(View view) {
        // Hide confirm layout
        optionsLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);

        chipGroup.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
    }

    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    /**
     * totalEntryFee is not put in the request body; it is only passed through to
     * handleJoinResponse for the confirmation screen. The endpoint is the decrypted base address
     * with the join path appended.
     */
    private void sendJoinRequest(int userId, int totalEntryFee, int matchId) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/new_match_join.php";

        // Names come from the first selectedPlayers fields that are not empty, in field order.
        JSONArray playerNames = new JSONArray();
        // Example: with selectedPlayers 2 and player 2 left blank, the array holds one name; with
        // selectedPlayers 0 it stays empty.
        if (selectedPlayers >= 1 && !player1Field.getText().toString().trim().isEmpty()) {
            playerNames.put(player1Field.getText().toString().trim());
        }
        if (selectedPlayers >= 2 && !player2Field.getText().toString().trim().isEmpty()) {
            playerNames.put(player2Field.getText().toString().trim());
        }
        if (selectedPlayers >= 3 && !player3Field.getText().toString().trim().isEmpty()) {
            playerNames.put(player3Field.getText().toString().trim());
        }
        if (selectedPlayers >= 4 && !player4Field.getText().toString().trim().isEmpty()) {
            playerNames.put(player4Field.getText().toString().trim());
        }


        JSONObject payload =  new JSONObject();
        // JSONObject.put declares a checked JSONException; if building the body fails, the method
        // returns without queueing any request.
        try {
            payload.put("user_id", userId);
            payload.put("matchno", matchId);
            payload.put("player_names", playerNames);
            payload.put("password", password);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Volley parses the reply as JSON and passes it to handleJoinResponse; network failures
        // and HTTP error statuses go to handleJoinError instead.
        JsonObjectRequest joinrequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                payload,
                response -> handleJoinResponse(totalEntryFee, response),
                this::handleJoinError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content_Type", "applications/json");
                return headers;
            }
        };
        // The request goes on the app-wide queue from RequestQueueProvider, tied to this
        // activity's context.
        RequestQueueProvider.getInstance(this).addToRequestQueue(joinrequest);
    }


    /**
     * Hides all three chips, puts the reason on both buttons, disables them and hides the edit
     * button. Setting selectedPlayers to 0 means no name field counts afterwards.
     */
    private void disableJoining(String type) {
        chipSolo.setVisibility(View.GONE);
        chipDuo.setVisibility(View.GONE);
        chipSquad.setVisibility(View.GONE);
        joinButton.setText(type);
        confirmButton.setText(type);
        confirmButton.setEnabled(false);
        editButton.setVisibility(View.GONE);
        joinButton.setEnabled(false);
        selectedPlayers = 0;
    }

    /**
     * getString and getInt throw when a key is missing or has the wrong type; the catch only logs
     * it, so every read and view update after the failing key is skipped.
     */
    private void showMatchDetails(JSONObject matchdetails) {
        try {
            matchTitle = matchdetails.getString("matchtitle");
            entryFee = matchdetails.getInt("matchentryfee");
            winPrize = matchdetails.getInt("winprize");
            joinedCount = matchdetails.getInt("joined");
            playerLimit = matchdetails.getInt("limit_players");
            // Can be zero or negative when the match is full or overbooked, and each branch below
            // treats any value under 1 as full.
            spotsLeft = playerLimit - joinedCount;
            matchType = matchdetails.getString("matchtype");
            matchTime = matchdetails.getString("time");
            matchDate = matchdetails.getString("date");
            whatsappLink = matchdetails.getString("whatsapplink");

            matchTitleView.setText(matchTitle);
            // Set before any chip is chosen so that applyPlayerCount has a per-player fee to
            // multiply.
            feePerPlayer = entryFee;
            feeView.setText("Entry Fee: " + entryFee + "TK");
            prizeView.setText("Win Prize: " + winPrize + "TK");

            // Game type 2 takes precedence over matchType and allows only a full squad entry.
            if (isGameTypeTwo()) {
                showSquadOnly();
            }else if (matchType.equalsIgnoreCase("solo")) {
                // A solo match needs only one free spot, so any positive count offers the solo
                // chip.
                if (spotsLeft >= 1) {
                    chipSolo.setVisibility(View.VISIBLE);
                    selectedPlayers = 1;
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                    // Solo: Single player
                } else {
                    chipSolo.setVisibility(View.GONE);
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                    joinButton.setText("MATCH IS FULL");
                    confirmButton.setText("MATCH IS FULL");
                    confirmButton.setEnabled(false);
                    editButton.setVisibility(View.GONE);
                    joinButton.setEnabled(false);
                    selectedPlayers = 0;
                }
            } else if (matchType.equalsIgnoreCase("duo")) {
                // A duo match with one spot left offers only solo; with two or more, solo and duo
                // show and the default count is 2.
                if (spotsLeft == 1) {
                    chipSolo.setVisibility(View.VISIBLE);
                    selectedPlayers = 1;
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                }else if (spotsLeft >= 1) {
                    chipSolo.setVisibility(View.VISIBLE);
                    chipDuo.setVisibility(View.VISIBLE);
                    selectedPlayers = 2;
                    chipSquad.setVisibility(View.GONE);
                }else {
                    chipSolo.setVisibility(View.GONE);
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                    joinButton.setText("MATCH IS FULL");
                    confirmButton.setText("MATCH IS FULL");
                    confirmButton.setEnabled(false);
                    editButton.setVisibility(View.GONE);
                    joinButton.setEnabled(false);
                    selectedPlayers = 0;
                }
            } else if (matchType.equalsIgnoreCase("squad")) {
                // In a squad match the chips offered grow with the free spots: 1 gives solo, 2 or
                // 3 give solo and duo, 4 or more add squad. For example, 3 spots left gives solo
                // and duo with selectedPlayers 2.
                if (spotsLeft == 1) {
                    chipSolo.setVisibility(View.VISIBLE);
                    selectedPlayers = 1;
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                }else if (spotsLeft == 2){
                    chipSolo.setVisibility(View.VISIBLE);
                    chipDuo.setVisibility(View.VISIBLE);
                    selectedPlayers = 2;
                    chipSquad.setVisibility(View.GONE);
                }else if (spotsLeft == 3) {
                    chipSolo.setVisibility(View.VISIBLE);
                    chipDuo.setVisibility(View.VISIBLE);
                    selectedPlayers = 2;
                    chipSquad.setVisibility(View.GONE);
                }else if (spotsLeft >= 4) {
                    chipSolo.setVisibility(View.VISIBLE);
                    chipDuo.setVisibility(View.VISIBLE);
                    chipSquad.setVisibility(View.VISIBLE);
                    // Squad: 4 players
                    selectedPlayers = 4;
                }else {
                    chipSolo.setVisibility(View.GONE);
                    chipDuo.setVisibility(View.GONE);
                    chipSquad.setVisibility(View.GONE);
                    joinButton.setText("MATCH IS FULL");
                    confirmButton.setText("MATCH IS FULL");
                    confirmButton.setEnabled(false);
                    editButton.setVisibility(View.GONE);
                    joinButton.setEnabled(false);
                    selectedPlayers = 0;
                }
            } else {
                // A matchType other than solo, duo or squad closes joining the same way, but
                // selectedPlayers keeps its previous value here.
                chipSolo.setVisibility(View.GONE);
                chipDuo.setVisibility(View.GONE);
                chipSquad.setVisibility(View.GONE);
                joinButton.setText("MATCH IS FULL");
                joinButton.setEnabled(false);
                confirmButton.setText("MATCH IS FULL");
                confirmButton.setEnabled(false);
                editButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims first, so a field holding only spaces counts as empty.
     */
    private boolean isFieldEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    /**
     * gameType comes from the "gametype" intent extra read in onCreate.
     */
    private boolean isGameTypeTwo() {
        return gameType == 2;
    }

    // Handle response from join API
    private void handleJoinResponse(int totalEntryFee, JSONObject response) {
        try {
                // Success is decided by whether a "message" key is present, not by its value; an
                // "error" key is checked next, and a reply with neither gets the generic toast.
                if (response.has("message")) {
                    ArrayList<String> playerList = new ArrayList<>();

                    // Add players from the first selectedPlayers input fields, as sent
                    if (selectedPlayers >= 1 && !player1Field.getText().toString().isEmpty()) {
                        // The list is rebuilt from the fields rather than from the array that was
                        // sent; it matches that array as long as the fields were not edited while
                        // the request ran.
                        playerList.add(player1Field.getText().toString().trim());
                    }
                    if (selectedPlayers >= 2 && !player2Field.getText().toString().trim().isEmpty()) {
                        playerList.add(player2Field.getText().toString().trim());
                    }
                    if (selectedPlayers >= 3 && !player3Field.getText().toString().trim().isEmpty()) {
                        playerList.add(player3Field.getText().toString().trim());
                    }
                    if (selectedPlayers >= 4 && !player4Field.getText().toString().trim().isEmpty()) {
                        playerList.add(player4Field.getText().toString().trim());
                    }

                    Toast.makeText(this, "Successfully Joined", Toast.LENGTH_SHORT).show();

                    // Every extra is passed as a String: the prize and total fee go through
                    // String.valueOf, the time becomes the date followed by " at " and the time,
                    // and both "link" and "group" carry the WhatsApp link.
                    Intent intent = new Intent(JoinActivity.this,  ConfirmedBookingDisplay.class);
                    intent.putStringArrayListExtra("playerList", playerList);
                    intent.putExtra("title", matchTitle);
                    intent.putExtra("win", String.valueOf(winPrize));
                    intent.putExtra("time", matchDate + " at " + matchTime);
                    intent.putExtra("link", whatsappLink);
                    intent.putExtra("totalentry", String.valueOf(totalEntryFee));
                    intent.putExtra("group", whatsappLink);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so going back from the
                    // confirmation screen skips it.
                    finish();
                    progressDialog.dismiss();

                } else if (response.has("error")) {
                    // Extract the error message from the server response
                    String apiMessage = response.getString("error");
                    Toast.makeText(this, apiMessage, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else {
                  Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                  progressDialog.dismiss();
                }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing response", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }
    /**
     * Any Volley failure lands here, including HTTP error statuses, and the server's reply body is
     * not read.
     */
    private void handleJoinError(VolleyError err) {
        Toast.makeText(this, "Error checking balance", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }


    // Handle response from match details API
    private void handleMatchResponse(JSONObject response) {
        try {
            // A "match" object hides the loading layout and shows the details; an "error" key
            // closes the screen. With neither key, the loading layout stays visible.
            if (response.has("match")) {
                progressLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                JSONObject matchdetails = response.getJSONObject("match");
                showMatchDetails(matchdetails);
            } else if (response.has("error")) {
                Toast.makeText(this, response.getString("error"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing match details", Toast.LENGTH_SHORT).show();
        }
    }
    // Handle error from match details API: with no details to book against, the screen closes
    private void handleMatchError(VolleyError error) {
        Toast.makeText(this, "Error fetching match details", Toast.LENGTH_SHORT).show();
        finish();
    }
    /**
     * Both query values are ints, so they are appended without URL encoding; this request sends
     * only the API key header.
     */
    private void fetchMatchDetails(int matchid, int gametype) {
        String matchdetailurl = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/get_single_match.php?matchno=" + matchid+"&gametype="+gametype;
        JsonObjectRequest matchdetailrequest = new JsonObjectRequest(
                Request.Method.GET,
                matchdetailurl,
                null,
                response -> handleMatchResponse(response),
                error -> handleMatchError(error)
        ){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueueProvider.getInstance(this).addToRequestQueue(matchdetailrequest);
    }

    /**
     * Used for game type 2: only the squad chip shows, relabelled. With 4 or more spots free it is
     * checked and locked, and applyPlayerCount(4) sets the total, so a fee of 20 gives 80. With
     * fewer spots it is hidden and joining is closed.
     */
    private void showSquadOnly(){
        chipSolo.setVisibility(View.GONE);
        chipDuo.setVisibility(View.GONE);
        chipSquad.setVisibility(View.VISIBLE);
        chipSquad.setText("Squad Entry");
        if (spotsLeft >= 4) {
            chipSquad.setChecked(true);
            applyPlayerCount(4);
            chipSquad.setEnabled(false);
        }else {
            chipSquad.setChecked(false);
            chipSquad.setEnabled(false);
            chipSquad.setVisibility(View.GONE);
            disableJoining("SQUAD ENTRY CLOSED");
        }
    }

    /**
     * Only the first count labels stay visible. This runs from the join button, not on chip
     * changes, so the labels follow the count that was validated.
     */
    private void updatePlayerLabelVisibility(int count) {
        player1Label.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        player2Label.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
        player3Label.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);
        player4Label.setVisibility(count >= 4 ? View.VISIBLE : View.GONE);
    }
    /**
     * The only method that writes totalFee, and the header then shows the total rather than the
     * per-player fee; for example, a fee of 25 with duo chosen shows 50.
     */
    private void applyPlayerCount(int count) {
        selectedPlayers = count;

        // Show/hide editText fields
        player1Field.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
        player2Field.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
        player3Field.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);
        player4Field.setVisibility(count >= 4 ? View.VISIBLE : View.GONE);

        totalFee = feePerPlayer * count;
        feeView.setText("Entry Fee: " + totalFee +"TK");
    }
    /**
     * Every field is checked without stopping at the first blank one, so each blank field among
     * the first count gets its own error mark in one pass.
     */
    private boolean validateSelectedFields(int count) {
        boolean isValid = true;

        if (count >= 1 && isFieldEmpty(player1Field)) {
            player1Field.setError("This field is required");
            isValid = false;
        }
        if (count >= 2 && isFieldEmpty(player2Field)) {
            player2Field.setError("This field is required");
            isValid = false;
        }
        if (count >= 3 && isFieldEmpty(player3Field)) {
            player3Field.setError("This field is required");
            isValid = false;
        }
        if (count >= 4 && isFieldEmpty(player4Field)) {
            player4Field.setError("This field is required");
            isValid = false;
        }

        return isValid;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups happen only after the intent extras pass their check, and the early
        // return after finish keeps the listeners and the fetch from running on a closing screen.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.activity_join);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(AppResources.Id.main), JoinActivity::applyWindowInsets);

        // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Confirming your joining...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        matchId = intent.getIntExtra("id", -1);
        gameType = intent.getIntExtra("gametype", -1);
        // -1 is the default that getIntExtra returns when an extra is missing, so either id being
        // absent closes the screen.
        if (matchId == -1 || gameType == -1) {
            Toast.makeText(this, "Invalid Match details", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initialize views
        editButton = findViewById(AppResources.Id.edit_button);
        confirmLayout = findViewById(AppResources.Id.confirm_layout);
        optionsLayout = findViewById(AppResources.Id.options_layout);
        progressLayout = findViewById(AppResources.Id.progress_layout);
        detailsLayout = findViewById(AppResources.Id.details_layout);
        joinButton = findViewById(AppResources.Id.join_button);
        matchTitleView = findViewById(AppResources.Id.match_title);
        subtitleView = findViewById(AppResources.Id.match_subtitle);
        prizeView = findViewById(AppResources.Id.win_prize);
        feeView = findViewById(AppResources.Id.entry_fee);
        player1Field = findViewById(AppResources.Id.player1_input);
        player2Field = findViewById(AppResources.Id.player2_input);
        player3Field = findViewById(AppResources.Id.player3_input);
        player4Field = findViewById(AppResources.Id.player4_input);
        player1Label = findViewById(AppResources.Id.player1_label);
        player2Label = findViewById(AppResources.Id.player2_label);
        player3Label = findViewById(AppResources.Id.player3_label);
        player4Label = findViewById(AppResources.Id.player4_label);
        chipGroup = findViewById(AppResources.Id.chip_group);
        chipSolo = findViewById(AppResources.Id.chip_solo);
        chipDuo = findViewById(AppResources.Id.chip_duo);
        chipSquad = findViewById(AppResources.Id.chip_squad);
        confirmButton = findViewById(AppResources.Id.confirm_button);
        prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        // When nothing is stored, the user id is -1 and the password is an empty string, and these
        // values are still sent with the join request.
        userId = prefs.getInt("user_id", -1);
        password = prefs.getString("password", "");
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
                // In single selection, unchecking the current chip reports NO_ID; returning here
                // keeps the previous count and fee.
                if (checkedId == View.NO_ID) return; // Nothing selected

                if (checkedId == chipSolo.getId()) {
                    applyPlayerCount(1);
                } else if (checkedId == chipDuo.getId()) {
                    applyPlayerCount(2);
                } else if (checkedId == chipSquad.getId()) {
                    applyPlayerCount(4);
                }
            }
        });





        // Game type 2 always forces four players whatever chip is checked; otherwise the count
        // comes from the checked chip. If the form passes validation, the names are copied into
        // the labels and the confirm panel replaces the options.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean validForm = false;

                if (isGameTypeTwo()) {
                     selectedPlayers = 4;
                     updatePlayerLabelVisibility(selectedPlayers);
                     validForm = validateSelectedFields(selectedPlayers);
                } else if (chipSolo.isChecked()) {
                     selectedPlayers = 1;
                     updatePlayerLabelVisibility(selectedPlayers);
                     validForm = validateSelectedFields(selectedPlayers);
                } else if (chipDuo.isChecked()) {
                     selectedPlayers = 2;
                     updatePlayerLabelVisibility(selectedPlayers);
                     validForm = validateSelectedFields(selectedPlayers);
                } else if (chipSquad.isChecked()) {
                     selectedPlayers = 4;
                     updatePlayerLabelVisibility(selectedPlayers);
                     validForm = validateSelectedFields(selectedPlayers);
                } else {
                    Toast.makeText(JoinActivity.this, "Please Choose a valid option", Toast.LENGTH_SHORT).show();
                    validForm = false;
                }

                if (validForm) {
                    // All four labels get text, but only the first selectedPlayers are visible
                    // because updatePlayerLabelVisibility ran just before.
                    player1Label.setText("Player 1: " + player1Field.getText().toString().trim());
                    player2Label.setText("Player 2: " + player2Field.getText().toString().trim());
                    player3Label.setText("Player 3: " + player3Field.getText().toString().trim());
                    player4Label.setText("Player 4: " + player4Field.getText().toString().trim());
                    confirmLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setVisibility(View.GONE);
                    chipGroup.setVisibility(View.GONE);
                    joinButton.setVisibility(View.GONE);
                }
            }
        });

        editButton.setOnClickListener(v -> showOptions(v));

        // The dialog appears before the request is queued so it covers the whole wait; it cannot
        // be cancelled, and the join callbacks dismiss it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show(); // Show progress dialog
                sendJoinRequest(userId, totalFee, matchId);
            }
        });
        // The fetch runs last, so every view and listener is in place before its response can
        // arrive.
        fetchMatchDetails(matchId, gameType);
    }
}
