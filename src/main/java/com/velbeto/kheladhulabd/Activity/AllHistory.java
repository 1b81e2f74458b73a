/*
 * Shows the signed-in user's payment history as a list. onCreate sets up a RecyclerView over the
 * shared items list and calls loadHistory with the user_id from preferences. loadHistory sends a
 * GET carrying an API-Key header, and onHistoryLoaded then refills items from the response's
 * history array and tells the adapter to redraw.
 */
package com.velbeto.kheladhulabd.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.Insets;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;
import com.velbeto.kheladhulabd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.matches.adapter.HistoryAdapter;
import model.PaymentItem;
import network.RequestQueueProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the saved user's money records: top-ups, withdrawals and match fees.
 */
public class AllHistory extends AppCompatActivity {

    /**
     * The adapter is given this same list, so changes made here appear once notifyDataSetChanged
     * is called.
     */
    public final List<PaymentItem> items = new ArrayList<>();
    public HistoryAdapter historyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.kd_activity_all_history);
        View v = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(v, AllHistory::applyWindowInsets);

        RecyclerView recyclerView = findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter(items);
        recyclerView.setAdapter(historyAdapter);
        // A missing user id falls back to -1, which is still placed in the query string.
        loadHistory(getSharedPreferences("MyAppPrefs", MODE_PRIVATE).getInt("user_id", -1));
    }

    public final void loadHistory(int userId) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_payment_history.php?user_id=" + userId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::onHistoryLoaded,
                error -> Toast.makeText(this, "Failed to load history", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    public final void onHistoryLoaded(JSONObject response) {
        JSONArray history = response.optJSONArray("history");
        // When the array is missing or empty, the list is left as it was and only a toast is
        // shown.
        if (history == null || history.length() == 0) {
            Toast.makeText(this, "No history found", Toast.LENGTH_SHORT).show();
            return;
        }
        items.clear();
        for (int i = 0; i < history.length(); i++) {
            JSONObject record = history.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (record != null) {
                items.add(PaymentItem.fromJson(record));
            }
        }
        // notifyDataSetChanged redraws every row, because the whole list was replaced.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Pads the root view by the system-bar insets so edge-to-edge content clears the status and
     * navigation bars.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

}
