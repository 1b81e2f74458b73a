/*
 * Shows a leaderboard of players. onCreate binds a RecyclerView to an adapter built on the users
 * list, then sends one GET to the top-users endpoint through the shared request queue. A
 * successful response clears and refills that same list instance and calls the adapter's refresh.
 * Failures, empty results and parse errors are reported as toasts.
 */
package com.velbeto.kheladhulabd.Activity;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.AppResources;

import adapter.UsersAdapter;

import model.UserItem;

public class TopPlayers extends AppCompatActivity {

    public RecyclerView usersList;
    public UsersAdapter usersAdapter;
    /**
     * The same instance is handed to UsersAdapter in onCreate and is mutated in place on each
     * response.
     */
    public List<UserItem> users = new ArrayList<>();

    public static final String TOP_USERS_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL())+"/topusers.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.activity_top_players);

        // Pads the root by the system bar insets, since edge-to-edge lets content draw under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(AppResources.Id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        usersList = findViewById(AppResources.Id.users_recycler_view);
        usersList.setLayoutManager(new LinearLayoutManager(this));
        usersAdapter = new UsersAdapter(users);
        usersList.setAdapter(usersAdapter);

        fetchTopUsers();
    }

    public final void fetchTopUsers() {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                TOP_USERS_URL,
                null,
                this::onTopUsersResponse,
                this::onTopUsersError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    public final void onTopUsersResponse(JSONObject response) {
        try {
            boolean success = response.optBoolean("success", false);

            if (success) {
                JSONArray userArray = response.optJSONArray("top_users");
                // A missing or empty array leaves the current list untouched and only shows a
                // toast; the list is cleared only when replacement data is present.
                if (userArray != null && userArray.length() > 0) {
                    users.clear();
                    for (int i = 0; i < userArray.length(); i++) {
                        // getJSONObject throws JSONException for a non-object element, and the
                        // catch below turns that into a toast.
                        JSONObject userObj = userArray.getJSONObject(i);
                        // Missing fields fall back to "Unknown" and 0 rather than skipping the
                        // entry.
                        String username = userObj.optString("username", "Unknown");
                        int amountWon = userObj.optInt("amount_won", 0);
                        users.add(new UserItem(username, amountWon));
                    }
                    usersAdapter.refresh();
                } else {
                    Toast.makeText(this, "No users found", Toast.LENGTH_SHORT).show();
                }
            } else {
                String message = response.optString("message", "Failed to fetch data");
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error parsing response: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final void onTopUsersError(VolleyError error) {
        // Covers timeouts, connection failures and error HTTP statuses reported by Volley.
        Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
