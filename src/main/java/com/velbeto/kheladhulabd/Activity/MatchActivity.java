/*
 * Shows a paged list of matches for the game type passed in the intent, loading more pages from a
 * server endpoint as the user scrolls. onCreate wires the list, title and buttons, then
 * fetchMatches sends a GET request tagged with the activity. handleMatchesResponse appends the
 * parsed rows, and onRequestError takes the page number back. The loading flag, page counter and
 * matches list are shared by the scroll listener, the refresh button and both response callbacks,
 * all of which run on the main thread. Refresh cancels tagged requests before it resets the page
 * and the list, so an older page cannot land in the new list.
 */
package com.velbeto.kheladhulabd.Activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import match.MatchInfo;

import app.matches.adapter.MatchAdapter;

public class MatchActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public MatchAdapter adapter;
    /**
     * The same list object is handed to the adapter in onCreate. Rows are added and cleared here
     * in place, and each change is followed by a notify call so the adapter redraws.
     */
    public List<MatchInfo> matches = new ArrayList<>();
    /**
     * True from the moment a request is sent until its response or error is handled. The scroll
     * listener does nothing while it is set, so scrolling never starts a second request while one
     * is pending.
     */
    public boolean loading = false;
    /**
     * Page number sent to the server, starting at 1. It moves up before each scroll request and
     * down again on a network error.
     */
    public int page = 1;
    /**
     * Rows asked for per page. It is also used as the view cache size, so one page's worth of
     * off-screen rows is kept without rebinding.
     */
    public final int pageLimit = 20;
    public String type;
    public TextView titleView;
    public ImageView backButton,refreshButton;
    public LinearLayout progressLayout;
    public LinearLayoutManager layoutManager;
    public SharedPreferences prefs;



    /**
     * Time of the last scroll-triggered request, in epoch milliseconds. Together with
     * loadDelayMillis it keeps scroll requests more than 500 ms apart, even after loading has
     * cleared.
     */
    public long lastLoadTime = 0;
    public final long loadDelayMillis = 500;


    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(AppResources.Layout.ACTIVITY_MATCH);

        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(AppResources.Id.ROOT_VIEW),
                (v, insets) -> applyInsets(v, insets)
        );

        // The game type chosen by the caller drives the title, the adapter and the gametype
        // parameter of every request.
        type = getIntent().getStringExtra("type");
        progressLayout = findViewById(AppResources.Id.PROGRESS_LAYOUT);
        layoutManager = new LinearLayoutManager(this);
        recyclerView  = findViewById(AppResources.Id.RECYCLER_VIEW);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(pageLimit);
        layoutManager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MatchAdapter(matches, this,type);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        titleView = findViewById(AppResources.Id.TITLE_TEXT);
        refreshButton = findViewById(AppResources.Id.REFRESH_BUTTON);

        // The user id is read once here and captured by the refresh and scroll listeners. When
        // none has been stored, -1 is sent.
        prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        int userId = prefs.getInt("user_id", -1);

        // Each known type picks a fixed title. Any other type leaves the title that the layout
        // already shows.
        if (type.equals("freefire")) {
            titleView.setText("FreeFire FullMap Matches");
        } else if (type.equals("pubg")) {
            titleView.setText("Lone Wolf");
        }

        else if (type.equals("freefirecs")){
            titleView.setText("ProLeague Matches");
        } else if (type.equals("pubgtdm")){
            titleView.setText("CS 1v1 2v2");
        } else if (type.equals("efootball")){
            titleView.setText("Grand Match");
        } else if (type.equals("tournament")){

            titleView.setText("Free Matches");
        }

        else if (type.equals("valorant")){
            titleView.setText("Valorant");

        }



        backButton = findViewById(AppResources.Id.BACK_BUTTON);
        backButton.setOnClickListener(v -> finish());


        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page counter and the list are reset before refetching, so the new page 1
                // replaces the old rows instead of being appended after them. A page still
                // pending is cancelled, so its answer is not appended either.
                RequestQueueProvider.getInstance(MatchActivity.this).getRequestQueue().cancelAll(MatchActivity.this);
                page = 1 ;
                matches.clear();
                adapter.notifyDataSetChanged();
                fetchMatches(userId, page, pageLimit, type);

            }
        });



        // Initial load
        fetchMatches(userId, page, pageLimit, type);

        // Infinite scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                if (loading) return;

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();
                long currentTime = System.currentTimeMillis();

                // Fires when the last visible row is within three of the end. Example: with 20
                // rows, first visible 15 and 3 visible, 18 >= 17, so the next page is requested.
                // With first visible 12, 15 < 17 and nothing happens.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && visibleItemCount >= 0
                        && (currentTime - lastLoadTime) > loadDelayMillis) {
                    lastLoadTime = currentTime;
                    // The page is advanced before the request goes out; a failed request takes
                    // it back.
                    page++;
                    fetchMatches(userId, page, pageLimit, type);
                }
            }


        });
    }

    public final void fetchMatches(int userId, int page, int limit, String type) {
        loading = true;

        // The base address is decrypted on each call. The query carries user, type, page and
        // limit, so for page 2 it ends in &page=2&limit=20.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_matches.php?user_id=" + userId + "&gametype=" + type + "&page=" + page + "&limit=" + limit;

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null,
                response -> {
                    handleMatchesResponse(response);
                },
                error -> {
                    onRequestError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Headers are built when Volley asks for them, so the key is decrypted per request
                // rather than held in a field.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        // Tagging the request with the activity is what lets the refresh button's cancelAll find
        // and drop it.
        request.setTag(this);
        RequestQueueProvider.getInstance(this).addToRequestQueue(request);
    }

    public final void handleMatchesResponse(JSONObject response) {
        try {
            JSONArray matchArray = response.getJSONArray("matches");

            // For an empty page, a toast is shown, the spinner is hidden and the list stays as it
            // was.
            if (matchArray.length() == 0) {
                Toast.makeText(this, "No More Matches to load", Toast.LENGTH_SHORT).show();
                loading = false;
                progressLayout.setVisibility(View.GONE);
                return;
            }

            for (int i = 0; i < matchArray.length(); i++) {

                JSONObject matchJson = matchArray.getJSONObject(i);
                MatchInfo mi = MatchInfo.fromJson(matchJson);


                matches.add(mi);
                // The list is shown and the spinner is hidden as soon as one row has been parsed.
                recyclerView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

            }
            // A single full refresh after the loop redraws all the appended rows at once.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
        } finally {
            // Cleared in finally, so a parse failure also lets later scrolls request again.
            loading = false;
        }
    }

    /**
     * Clears loading so a later scroll can trigger another request. The page number that failed
     * is taken back, so that request asks for it again.
     */
    public final void onRequestError(com.android.volley.VolleyError error) {
        error.printStackTrace();
        Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();

        loading = false;
        page--;
    }

    @Override
    protected void onDestroy() {
        // Letting the list go recycles every row, which stops its countdown timer.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Pads the root by the system bar insets, because edge-to-edge drawing would otherwise place
     * content under the status and navigation bars. The insets are returned unchanged.
     */
    private static WindowInsetsCompat applyInsets(android.view.View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }


}
