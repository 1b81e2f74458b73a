/*
 * Lists the current user's matches page by page. loadPage requests one page of ten for the user id
 * kept in shared preferences, and onMatchesLoaded appends the results to a list shared with the
 * adapter. A scroll listener asks for the next page when the end of the list is near, with
 * isLoading blocking overlapping requests and at least 500 ms between triggers. The page counter
 * moves forward before each scroll-driven request and back on failure, and the loading, empty and
 * list views switch according to what the first page returns.
 */
package app.home;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.matches.adapter.WonMatchAdapter;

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

import model.Match;

public class MyMatchesFragment extends Fragment {

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Computed once when the class loads; loadPage appends the query string to it.
     */
    public static final String MATCHES_URL = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_my_matches.php";

    public String argParam1, argParam2;
    /**
     * Read once in onCreate. It is -1 when no id is stored, and that value is then sent unchanged
     * in the query.
     */
    public int userId;

    /**
     * Shared by reference with the adapter, so appended matches appear after notifyDataSetChanged.
     */
    public List<Match> matches = new ArrayList<>();

    public WonMatchAdapter matchAdapter;
    public RecyclerView recyclerView;
    public LinearLayout loadingLayout;
    public TextView emptyText;
    public View rootView;

    /**
     * Page most recently requested; it starts at 1 for the initial load.
     */
    public int currentPage = 1;
    public final int PAGE_LIMIT = 10;
    /**
     * Set by loadPage and cleared by either callback; the scroll listener requests nothing while
     * it is true.
     */
    public boolean isLoading = false;
    /**
     * Time of the last scroll-triggered request, compared with SCROLL_DELAY_MS so triggers are
     * more than 500 ms apart.
     */
    public long lastLoadTime = 0;
    public final long SCROLL_DELAY_MS = 500;

    public static MyMatchesFragment newInstance(String param1, String param2) {
        MyMatchesFragment fragment = new MyMatchesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available here, because onCreate runs only after the fragment is
        // attached.
        userId = getUserId();
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.fragmentMyMatches, container, false);
        recyclerView = rootView.findViewById(AppResources.Id.matchesRecyclerView);

        matchAdapter = new WonMatchAdapter(matches);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(matchAdapter);

        loadingLayout = rootView.findViewById(AppResources.Id.loadingLayout);
        // Stays visible until the first page returns either items or an empty result.
        loadingLayout.setVisibility(View.VISIBLE);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setHasFixedSize(true);

        emptyText = rootView.findViewById(AppResources.Id.emptyText);

        // Initial load
        loadPage(currentPage);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && !isLoading) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.getChildCount();
                    long now = System.currentTimeMillis();

                    // Fires when the last visible row is within three of the end. With first
                    // visible 5 and 6 visible, the sum is 11; with 12 items, 11 >= 9 so the next
                    // page loads, but with 30 items it does not.
                    if ((firstVisibleItemPosition + visibleItemCount >= totalItemCount - 3)
                            && visibleItemCount >= 0
                            && (now - lastLoadTime) > SCROLL_DELAY_MS) {

                        lastLoadTime = now;
                        // The page number is advanced before the request is sent, so the callback
                        // gets the page it asked for; a failed request takes it back.
                        currentPage++;
                        loadPage(currentPage);
                    }
                }
            }
        });

        return rootView;
    }

    public final void loadPage(int page) {
        isLoading = true;
        // For user 42 asking for page 3, this gives MATCHES_URL followed by
        // ?user_id=42&page=3&limit=10.
        String url = MATCHES_URL + "?user_id=" + userId + "&page=" + page + "&limit=" + PAGE_LIMIT;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> onMatchesLoaded(page, response),
                error -> onMatchesError(error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The key is decrypted again for every request.
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueueProvider.getInstance(getContext()).addToRequestQueue(request);
    }

    public final int getUserId() {
        // Reads user_id from the private MyAppPrefs file, or -1 when it is missing.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyAppPrefs", getActivity().MODE_PRIVATE);
        return sharedPreferences.getInt("user_id", -1);
    }

    public final void onMatchesLoaded(int page, JSONObject response) {
        try {
            JSONArray matchesArray = response.optJSONArray("matches");

            if (matchesArray != null && matchesArray.length() > 0) {
                for (int i = 0; i < matchesArray.length(); i++) {
                    JSONObject matchObject = matchesArray.getJSONObject(i);
                    Match match = Match.fromJson(matchObject);
                    matches.add(match);

                    // These visibility changes run for each item, with the same result as running
                    // once after the first item is added.
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }
            } else {
                // Only an empty first page shows the empty text. An empty later page changes no
                // views, and currentPage stays advanced.
                if (page == 1) {
                    emptyText.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // Also runs on an empty page, where it has nothing new to show.
            matchAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Malformed responses are ignored
        } finally {
            // Runs even when parsing throws, as it does on a malformed entry, so the scroll
            // listener can load again.
            isLoading = false;
        }
    }

    public final void onMatchesError(VolleyError error) {
        if (getContext() != null) {
            Toast.makeText(getContext(), "Failed to load matches", Toast.LENGTH_SHORT).show();
        }
        // This must be cleared here too, because an error never reaches onMatchesLoaded. Only one
        // page is loading at a time, so stepping back lets the next scroll ask for it again.
        isLoading = false;
        currentPage--;
    }
}
