/*
 * Builds the home screen. It inflates the layout, wires each tile to open MatchActivity with a
 * type key, and loads banners, per-type match counts and a notice text over Volley. Banners go
 * into a list shared with the pager adapter, and a runnable on the main-looper handler advances
 * them every 3 seconds. A second self-reposting runnable refetches the counts every 5 seconds.
 * onResume starts both loops and onPause removes them, so they run only while the fragment is
 * resumed. A failed banner or notice request opens a retry dialog, whose listener calls back into
 * fetchBanners or fetchNotice.
 */
package app.home;

import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.matches.adapter.BannerAdapter;

import dialog.RetryDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Activity.MatchActivity;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v4.AppResources;

import model.Banner;

public class HomeFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public List<Banner> banners;
    public CircleIndicator3 bannerIndicator;
    public Handler sliderHandler;
    public TextView freeFireCountText, freeFireCsCountText, pubgCountText, pubgTdmCountText, efootballCountText, tournamentCountText, noticeText;
    /**
     * Built once when the fragment object is constructed, from the same decrypted base URL that
     * fetchBanners and fetchNotice build on.
     */
    public String matchCountUrl = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_total_match_count.php";
    /**
     * Sent as the API-Key header on every match count request.
     */
    public String apiKey = StringEncryptionUtil.decrypt(NativeUtils.getApiKey());
    /**
     * No looper is passed, so this handler binds to the looper of the thread that constructs the
     * fragment.
     */
    public final Handler countRefreshHandler = new Handler();
    public final int REFRESH_INTERVAL_MS = 5000;
    /**
     * Fetches the counts, then posts itself again 5000 ms later, looping until onPause removes it.
     * onResume posts the first run, which is why onCreateView also fetches the counts once
     * directly.
     */
    public final Runnable refreshCountsRunnable = new Runnable() {
        @Override
        public void run() {
            fetchMatchCounts();
            countRefreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };


    public LinearLayout freeFireCsLayout, freeFireLayout, pubgLayout, pubgTdmLayout, efootballLayout, tournamentLayout,valorantLayout;
    public String argParam1;
    public String argParam2;
    public BannerAdapter bannerAdapter;
    public ViewPager2 bannerPager;
    public View rootView;

    /**
     * Moves the pager one page forward and schedules itself 3000 ms later. The modulo wraps the
     * last page back to the first: with 3 banners and page 2 showing, (2 + 1) % 3 gives 0. If the
     * guard returns early or an exception is swallowed, it does not repost, so the loop stays
     * stopped until onResume or a page change posts it again.
     */
    public final Runnable bannerSlideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The list is empty until the first banner response arrives, and the view may be
                // gone after detaching. Either case ends the loop without touching the pager.
                if (bannerPager == null || banners == null || banners.isEmpty() || getContext() == null || !isAdded()) {
                    return;
                }

                int nextItem = (bannerPager.getCurrentItem() + 1) % banners.size();
                bannerPager.setCurrentItem(nextItem, true);
                sliderHandler.postDelayed(this, 3000);
            } catch (Exception e) {
            }
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two string parameters into the arguments bundle, which Android keeps across
     * fragment recreation; onCreate reads them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Lets the notice retry listener reload the notice
    public static void requestNotice(HomeFragment homeFragment) {
        // fetchNotice is private, so this static method is how code outside the class starts a
        // notice reload.
        homeFragment.fetchNotice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor instead of
        // newInstance, which leaves both fields null.
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.fragmentHome, container, false);
        noticeText = rootView.findViewById(AppResources.Id.noticeText);
        // Marks the notice view selected, since a TextView runs a marquee only while it is
        // selected.
        noticeText.setSelected(true);

        bannerPager = rootView.findViewById(AppResources.Id.bannerPager);
        bannerIndicator = rootView.findViewById(AppResources.Id.bannerIndicator);
        // The adapter receives this same list instance, so onBannersLoaded fills it in place and
        // only has to notify the adapter. Assigning a new list to the field would disconnect it
        // from the pager.
        banners = new ArrayList<>();
        bannerAdapter = new BannerAdapter(getContext(), banners);
        // Lets the dot indicator update its dot count whenever the adapter reports a data change,
        // such as after banners load.
        bannerAdapter.registerAdapterDataObserver(bannerIndicator.getAdapterDataObserver());
        bannerPager.setAdapter(bannerAdapter);
        // Bound to the main looper so the slide runnable changes the pager on the UI thread. It is
        // created here, before onResume first posts to it.
        sliderHandler = new Handler(Looper.getMainLooper());
        freeFireCsLayout = rootView.findViewById(AppResources.Id.freeFireCsLayout);
        freeFireLayout = rootView.findViewById(AppResources.Id.freeFireLayout);
        valorantLayout=rootView.findViewById(AppResources.Id.valorantLayout);

        freeFireCountText = rootView.findViewById(AppResources.Id.freeFireCount);
        freeFireCsCountText = rootView.findViewById(AppResources.Id.freeFireCsCount);
        pubgCountText = rootView.findViewById(AppResources.Id.pubgCount);
        pubgTdmCountText = rootView.findViewById(AppResources.Id.pubgTdmCount);
        efootballCountText = rootView.findViewById(AppResources.Id.efootballCount);
        tournamentCountText = rootView.findViewById(AppResources.Id.tournamentCount);

        // First count fetch. The periodic refresh only begins 5 seconds after onResume.
        fetchMatchCounts();

        // Each tile opens MatchActivity with a type extra. The values match the keys read from the
        // count response, except valorant, which has no count view here.
        freeFireLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "freefire");
            startActivity(intent);
        });

        freeFireCsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "freefirecs");
            startActivity(intent);
        });

        valorantLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "valorant");
            startActivity(intent);
        });

        pubgLayout = rootView.findViewById(AppResources.Id.pubgLayout);
        pubgLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "pubg");
            startActivity(intent);
        });

        pubgTdmLayout = rootView.findViewById(AppResources.Id.pubgTdmLayout);
        pubgTdmLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "pubgtdm");
            startActivity(intent);
        });

        efootballLayout = rootView.findViewById(AppResources.Id.efootballLayout);
        efootballLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "efootball");
            startActivity(intent);
        });

        tournamentLayout = rootView.findViewById(AppResources.Id.tournamentLayout);
        tournamentLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MatchActivity.class);
            intent.putExtra("type", "tournament");
            startActivity(intent);
        });

        // Both requests are asynchronous, and their callbacks check isAdded because the view may
        // be gone when a response returns.
        fetchBanners();
        fetchNotice();

        // Runs after setAdapter, so the indicator finds the adapter already on the pager.
        bannerIndicator.setViewPager(bannerPager);

        // Any page change, manual or automatic, clears pending slide posts and schedules one 3
        // seconds out. A user swipe therefore restarts the countdown rather than adding a second
        // timer.
        bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                sliderHandler.removeCallbacks(bannerSlideRunnable);
                sliderHandler.postDelayed(bannerSlideRunnable, 3000);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both loops while the fragment is not in the foreground; removeCallbacks drops
        // every pending post of the given runnable.
        sliderHandler.removeCallbacks(bannerSlideRunnable);
        countRefreshHandler.removeCallbacks(refreshCountsRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts both loops, each with its usual delay before the first run.
        sliderHandler.postDelayed(bannerSlideRunnable, 3000);
        countRefreshHandler.postDelayed(refreshCountsRunnable, REFRESH_INTERVAL_MS);
    }

    /**
     * requireContext below throws when the fragment is detached, so the guard returns quietly
     * first. Success goes to onBannersLoaded and failure to onBannersError.
     */
    public final void fetchBanners() {
        if (getContext() == null || !isAdded()) {
            return;
        }

        // This request sends no API-Key header, unlike the count request.
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_banners.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                this::onBannersLoaded, this::onBannersError);

        RequestQueueProvider.getInstance(requireContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Must run while the fragment is attached, because requireContext at the end throws
     * IllegalStateException otherwise. Its callers here are onCreateView and the refresh loop,
     * which onPause stops.
     */
    public final void fetchMatchCounts() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, matchCountUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only checks that "status" is present, not its value. A missing
                            // "matches" object throws, and the catch leaves the displayed counts
                            // unchanged. The toast is skipped once the fragment has been detached.
                            if (response.has("status")) {
                                JSONObject matches = response.getJSONObject("matches");

                                setMatchCount(freeFireCountText, matches, "freefire");
                                setMatchCount(freeFireCsCountText, matches, "freefirecs");
                                setMatchCount(pubgCountText, matches, "pubg");
                                setMatchCount(pubgTdmCountText, matches, "pubgtdm");
                                setMatchCount(efootballCountText, matches, "efootball");
                                setMatchCount(tournamentCountText, matches, "tournament");
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), "Error Fetching Match", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP failure shows zero on all six count views instead of
                        // leaving the previous numbers.
                        freeFireCountText.setText("0 matches found");
                        freeFireCsCountText.setText("0 matches found");
                        pubgCountText.setText("0 matches found");
                        pubgTdmCountText.setText("0 matches found");
                        efootballCountText.setText("0 matches found");
                        tournamentCountText.setText("0 matches found");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so each count request carries
                // the API-Key header.
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", apiKey);
                return headers;
            }
        };

        RequestQueueProvider.getInstance(requireContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Writes one count into its view. With matches {"pubg": 4} and key "pubg", the view shows "4
     * matches found". If the key is absent it shows "No Matches Found", and if the value is not
     * numeric getInt throws and it shows "pubg: Error". A present key outside the six listed
     * leaves the view unchanged.
     */
    public final void setMatchCount(TextView countView, JSONObject matches, String key) {
        try {
            if (matches.has(key)) {
                if (key.equals("freefire")) {
                    countView.setText(matches.getInt(key) + " matches found");
                } else if (key.equals("freefirecs")) {
                    countView.setText(matches.getInt(key) + " matches found");
                } else if (key.equals("pubg")) {
                    countView.setText(matches.getInt(key) + " matches found");
                } else if (key.equals("pubgtdm")) {
                    countView.setText(matches.getInt(key) + " matches found");
                } else if (key.equals("efootball")) {
                    countView.setText(matches.getInt(key) + " matches found");
                } else if (key.equals("tournament")) {
                    countView.setText(matches.getInt(key) + " matches found");
                }
            } else {
                countView.setText("No Matches Found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            countView.setText(key + ": Error");
        }
    }

    public final void onBannersLoaded(JSONObject response) {
        if (getContext() == null || !isAdded()) {
            return;
        }

        try {
            // A missing banners array throws before clear runs, so the list keeps its previous
            // entries.
            JSONArray bannersArray = response.getJSONArray("banners");
            // Clearing first makes a reload replace the banners instead of appending to them.
            banners.clear();

            // Each entry needs "id", "imagelink" and "menuID". If one is missing, the loop stops;
            // entries added before it stay in the list, and the catch still notifies the adapter.
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject bannerObject = bannersArray.getJSONObject(i);
                int id = bannerObject.getInt("id");
                String imageLink = bannerObject.getString("imagelink");
                String menuId = bannerObject.getString("menuID");
                banners.add(new Banner(id, imageLink, menuId));
            }

            // Notify adapter of data changes
            if (bannerAdapter != null) {
                bannerAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (bannerAdapter != null) {
                bannerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Offers a retry through BannersRetryListener. Retry calls fetchBanners again, and a second
     * failure opens another dialog.
     */
    public final void onBannersError(VolleyError error) {
        if (getContext() != null && isAdded()) {
            RetryDialog.show(getContext(), new BannersRetryListener(this));
        }
    }

    /**
     * Same attached guard as fetchBanners, and likewise no API-Key header. Success goes to
     * onNoticeLoaded and failure to onNoticeError.
     */
    private void fetchNotice() {
        if (getContext() == null || !isAdded()) {
            return;
        }

        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_notice.php";
        JsonObjectRequest noticeRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                this::onNoticeLoaded,
                this::onNoticeError
        );
        RequestQueueProvider.getInstance(getContext()).addToRequestQueue(noticeRequest);
    }

    /**
     * Shows the server notice when notice_text is present. If the key is missing, or reading it
     * throws, it falls back to the fixed welcome text, the same text NoticeRetryListener writes on
     * cancel.
     */
    public final void onNoticeLoaded(JSONObject response) {
        if (getContext() == null || !isAdded()) {
            return;
        }

        try {
            if (response.has("notice_text")) {
                String noticeTextValue = response.getString("notice_text");

                if (noticeText != null) {
                    noticeText.setText(noticeTextValue);
                }
            } else {
                if (noticeText != null) {
                    noticeText.setText("Welcome to Arena Hub - Stay tuned for updates!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (noticeText != null) {
                noticeText.setText("Welcome to Arena Hub - Stay tuned for updates!");
            }
        }
    }

    /**
     * Offers a retry through NoticeRetryListener; cancelling writes the default welcome text
     * instead.
     */
    public final void onNoticeError(VolleyError error) {
        if (getContext() != null && isAdded()) {
            RetryDialog.show(getContext(), new NoticeRetryListener(this));
        }
    }
}
