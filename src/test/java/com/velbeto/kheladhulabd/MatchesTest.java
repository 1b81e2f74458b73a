/*
 * Robolectric end-to-end tests of the match screens against the stub server: the home dashboard,
 * the paged match list and its cards, match details with its error dialogs, the room-details
 * dialog, and the join flow through to the booking confirmation. Each test signs in a seeded user,
 * launches a screen and waits on the main looper for the server's answers. Some tests edit the
 * server's live state partway through to make endpoints fail or change data. Several call screen
 * methods directly to reach error and edge paths without a server round trip.
 */
package com.velbeto.kheladhulabd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.chip.Chip;
import com.velbeto.kheladhulabd.Activity.ConfirmedBookingDisplay;
import com.velbeto.kheladhulabd.Activity.JoinActivity;
import com.velbeto.kheladhulabd.Activity.MainActivity;
import com.velbeto.kheladhulabd.Activity.MatchActivity;
import com.velbeto.kheladhulabd.Activity.MatchDetails;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.home.HomeFragment;
import app.matches.adapter.MatchAdapter;
import match.MatchInfo;
import match.RoomDetailsBottomSheet;
import match.RoomDetailsDialogHelper;
import network.RequestQueueProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends AppTestSupport {

    /**
     * Moves the main looper's fake clock forward and runs every task that falls due, which drives
     * timed work such as the banner carousel and the periodic reloads; Duration.ZERO runs only
     * what is already due.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns the JSON object held inside the server state, not a copy, so a put on it changes
     * what the server answers from then on; an unknown match number fails the test.
     */
    private JSONObject seededMatch(int matchNo) throws Exception {
        JSONArray matches = server.state().getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            if (matches.getJSONObject(i).getInt("matchno") == matchNo) {
                return matches.getJSONObject(i);
            }
        }
        throw new AssertionError("no match " + matchNo);
    }

    // ---------- home ----------

    @Test
    public void homeShowsBannersNoticeAndCountsAndOpensGameLists() throws Exception {
        signIn(1, "rahim123");
        MainActivity main = launch(MainActivity.class);
        // The home screen is the fragment MainActivity places in fragment_container on launch.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View root = home.getView();
        // Waits for the three separate loads (banners, notice and one game count) because their
        // answers can arrive in any order.
        waitUntil(() -> home.bannerAdapter.getItemCount() == 2
                && text(root, R.id.noticeText).equals("Weekend cup registration closes on Friday at 8 PM.")
                && text(root, R.id.freeFireCount).equals("2 matches found"));
        // Counts keep the plural wording for one and for zero alike.
        assertEquals("1 matches found", text(root, R.id.freeFireCsCount));
        assertEquals("0 matches found", text(root, R.id.efootballCount));
        assertTrue(home.banners.get(0).getImageLink().endsWith("/banner/1.png"));

        // The carousel moves on every 3 s, wrapping after the last banner.
        int shown = home.bannerPager.getCurrentItem();
        idleFor(Duration.ofSeconds(3));
        // With two banners the index wraps: from 0 it moves to 1, and from 1 back to 0.
        assertEquals((shown + 1) % 2, home.bannerPager.getCurrentItem());

        // Moving match 102 into another category on the live state shows that counts are fetched
        // again within five seconds of looper time, without reopening the screen.
        seededMatch(102).put("category", "efootball");
        idleFor(Duration.ofSeconds(5));
        waitUntil(() -> text(root, R.id.efootballCount).equals("1 matches found"));

        // Each game tile opens the match list with its own type key in the "type" extra.
        root.findViewById(R.id.pubgTdmLayout).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("pubgtdm", list.getStringExtra("type"));
    }

    @Test
    public void homeFallsBackWhenNoticeOrCountsFail() throws Exception {
        signIn(1, "rahim123");
        MainActivity main = launch(MainActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> text(home.getView(), R.id.freeFireCount).equals("2 matches found"));

        // Calling the error handler directly shows a dialog; its negative button leaves the
        // built-in welcome text in the notice area.
        home.onNoticeError(new com.android.volley.VolleyError());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the tasks posted by the button click.
        idleFor(Duration.ZERO);
        assertEquals("Welcome to Arena Hub - Stay tuned for updates!", text(home.getView(), R.id.noticeText));

        // A banner entry missing a field ends the list there, and the indicator follows the list.
        home.onBannersLoaded(new JSONObject().put("banners", new JSONArray()
                .put(new JSONObject().put("id", 1).put("imagelink", "x").put("menuID", "home")).put(new JSONObject().put("id", 2))));
        // Of the two entries only the first has every field, so one indicator dot is drawn.
        idleFor(Duration.ZERO);
        assertEquals(1, home.bannerIndicator.getChildCount());

        // A string in place of the matches array makes the count endpoint fail; after the next
        // reload every count falls back to zero.
        server.state().put("matches", "unavailable");
        idleFor(Duration.ofSeconds(5));
        waitUntil(() -> text(home.getView(), R.id.freeFireCount).equals("0 matches found"));
        assertEquals("0 matches found", text(home.getView(), R.id.tournamentCount));

        // A count answer without "status" that comes after the user left home is dropped quietly.
        RequestQueue queue = RequestQueueProvider.getInstance(context()).getRequestQueue();
        // The finished-request listener flags only the request whose URL ends in "?counts",
        // marking the moment its answer has been handled.
        boolean[] answered = new boolean[1];
        RequestQueue.RequestFinishedListener<Object> done = request -> answered[0] |= request.getUrl().endsWith("?counts");
        queue.addRequestFinishedListener(done);
        // Points the count request at the notice endpoint, whose answer has no "status"; the
        // "?counts" suffix makes that one request easy to pick out.
        home.matchCountUrl = home.matchCountUrl.replace("get_total_match_count.php", "get_notice.php?counts");
        home.fetchMatchCounts();
        // Switching tabs removes the home fragment before the answer comes back.
        main.findViewById(R.id.nav_my_matches).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Getting past this wait without an exception is the check; the listener is removed
        // afterwards so it does not outlive the test.
        waitUntil(() -> answered[0]);
        queue.removeRequestFinishedListener(done);
    }

    // ---------- match list ----------

    private static MatchActivity matchList(String type) {
        // Opens the match list for one game type, passed in the "type" extra.
        return launch(MatchActivity.class, new Intent(context(), MatchActivity.class).putExtra("type", type));
    }

    /**
     * Binds one MatchInfo through a fresh adapter, with the activity's RecyclerView as parent, and
     * returns the card, so a test can check any made-up match state without the server; idling
     * lets posted view work finish.
     */
    private static View bound(MatchActivity activity, MatchInfo match) {
        List<MatchInfo> one = new ArrayList<>();
        one.add(match);
        MatchAdapter adapter = new MatchAdapter(one, activity, activity.type);
        MatchAdapter.MatchViewHolder holder = adapter.onCreateViewHolder(activity.recyclerView, 0);
        adapter.onBindViewHolder(holder, 0);
        idleFor(Duration.ZERO);
        return holder.itemView;
    }

    @Test
    public void matchListLoadsAPageAndBindsEachCard() {
        signIn(1, "rahim123");
        // The controller is kept so the screen can be recreated and destroyed later in the test.
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class,
                new Intent(context(), MatchActivity.class).putExtra("type", "freefire")).setup();
        MatchActivity activity = controller.get();
        // The title is chosen from the type extra.
        assertEquals("FreeFire FullMap Matches", activity.titleView.getText().toString());
        // The seed holds two matches of this type.
        waitUntil(() -> activity.matches.size() == 2);

        View card = bound(activity, activity.matches.get(0));
        assertEquals("Evening Solo Clash", text(card, R.id.match_title));
        assertEquals("500 TK", text(card, R.id.winPrize));
        assertEquals("2027-01-10 at 08:30 PM", text(card, R.id.timeanddate));
        assertEquals("Bermuda", text(card, R.id.matchMap));
        assertEquals("#101", text(card, R.id.matchId));
        assertEquals("20 TK", text(card, R.id.entry_fee));
        assertEquals("5 TK", text(card, R.id.perkill_txt));
        assertEquals("Solo", text(card, R.id.matchType));
        // One player joined out of 48 gives 47 spots left, the slot text 1/48 and a progress of 1.
        assertEquals("Only 47 spots are left", text(card, R.id.spotsLeftText));
        assertEquals("1/48", text(card, R.id.matchslot));
        assertEquals(1, ((ProgressBar) card.findViewById(R.id.matchPlayers)).getProgress());
        // User 1 is already in this match, so the button reads Joined.
        assertEquals("Joined", text(card, R.id.btnJoin));
        // For a match still ahead, the status shows a running countdown with days and two-digit
        // hours, minutes and seconds.
        assertTrue(Pattern.matches("\\d+d \\d\\dh:\\d\\dm:\\d\\ds", text(card, R.id.status)));

        // Tapping the card opens the details screen and passes the match number and title as
        // extras.
        card.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra("matchno", -1));
        assertEquals("Evening Solo Clash", details.getStringExtra("Title"));

        // The prize area opens the prize bottom sheet under the tag that is looked up again after
        // recreation.
        card.findViewById(R.id.WinPrizelayoutJoin).performClick();
        idleFor(Duration.ZERO);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet"));

        // The join area opens the room-details dialog.
        card.findViewById(R.id.joinLayout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_room_details_match_name));

        // Re-created, the screen shows the open prize sheet again with its texts.
        controller.recreate();
        // Runs the tasks queued while the activity was rebuilt, including restoring the sheet.
        idleFor(Duration.ZERO);
        MatchActivity again = controller.get();
        RoomDetailsBottomSheet sheet = (RoomDetailsBottomSheet) again.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        assertEquals("Evening Solo Clash", sheet.titleText.getText().toString());
        // The restored sheet shows this match's title and its 800 TK figure.
        assertEquals("800 TK", sheet.statusText.getText().toString());

        // Closing the screen stops the countdown of each row it showed.
        waitUntil(() -> again.recyclerView.getChildCount() > 0);
        // Keeps the status view of one row so it can still be read after the screen is gone.
        TextView status = again.recyclerView.getChildAt(0).findViewById(R.id.status);
        String shown = status.getText().toString();
        controller.pause().stop().destroy();
        // Three seconds of looper time would move a live countdown, so an unchanged text shows
        // that each row's timer stopped when the screen closed.
        idleFor(Duration.ofSeconds(3));
        assertEquals(shown, status.getText().toString());
    }

    @Test
    public void joinButtonAndCountdownFollowTheMatchState() throws Exception {
        // User 4 is not among the seeded players of these matches, unlike user 1.
        signIn(4, "nadia123");
        MatchActivity activity = matchList("freefire");
        waitUntil(() -> activity.matches.size() == 2);
        JSONObject base = server.state().getJSONArray("matches").getJSONObject(0);
        // The copy is made through toString, so the variants below leave the server state
        // untouched; each variant copies again from this base.
        base = new JSONObject(base.toString()).put("joined", 1);

        assertEquals("Join", text(bound(activity, MatchInfo.fromJson(base)), R.id.btnJoin));
        View open = bound(activity, MatchInfo.fromJson(base));
        // Join starts JoinActivity with the match number as "id" and with the game type.
        open.findViewById(R.id.btnJoin).performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(101, join.getIntExtra("id", -1));
        assertEquals(1, join.getIntExtra("gametype", -1));

        // With registration 0 the button reads Registration Closed, but the status Already joined
        // still takes priority and shows Joined.
        assertEquals("Registration Closed", text(bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("registration", 0))), R.id.btnJoin));
        assertEquals("Joined", text(bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("registration", 0).put("status", "Already joined"))), R.id.btnJoin));
        // Game type 2 with a limit of 4 and one player joined leaves 3 spots, and the card reads
        // Squad Closed.
        assertEquals("Squad Closed", text(bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("gametype", 2).put("limit_players", 4))), R.id.btnJoin));
        // A limit of 1 with one player joined leaves no spot, so the button says Match Full and is
        // disabled.
        View full = bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("limit_players", 1)));
        assertEquals("Match Full", text(full, R.id.btnJoin));
        assertFalse(full.findViewById(R.id.btnJoin).isEnabled());

        // A date already past shows Match Started, and a time that cannot be parsed shows Invalid
        // Time instead of a countdown.
        assertEquals("Match Started", text(bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("date", "2020-01-01"))), R.id.status));
        assertEquals("Invalid Time", text(bound(activity, MatchInfo.fromJson(new JSONObject(base.toString()).put("time", "soon"))), R.id.status));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pagingWaitsForThePendingPageAndRefreshStartsOver() throws Exception {
        signIn(1, "rahim123");
        // The server answers nothing while the test holds its lock, so refresh is tapped while the
        // first page is pending; that page's answer is dropped, so the rows come once.
        final MatchActivity activity;
        synchronized (server) {
            activity = matchList("freefire");
            activity.refreshButton.performClick();
        }
        // Waits until both rows are in and no page is loading.
        waitUntil(() -> activity.matches.size() == 2 && !activity.loading);
        // RecyclerView keeps its scroll listeners in a private list, read here by reflection; the
        // first entry is the screen's own listener, so scrolling can be simulated without any
        // layout.
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = ((List<RecyclerView.OnScrollListener>) field.get(activity.recyclerView)).get(0);

        int page = activity.page;
        // With loading set and lastLoadTime zeroed, only the loading flag can hold this scroll
        // back, and the page number must not move.
        activity.loading = true;
        activity.lastLoadTime = 0;
        listener.onScrolled(activity.recyclerView, 0, 10);
        assertEquals(page, activity.page);

        // A page that fails is asked for again by the next scroll.
        Object seeded = server.state().get("matches");
        server.state().put("matches", "unavailable");
        activity.loading = false;
        listener.onScrolled(activity.recyclerView, 0, 10);
        // A scroll while nothing is loading raises the page at once and sets loading before any
        // answer arrives.
        assertEquals(page + 1, activity.page);
        assertTrue(activity.loading);
        waitUntil(() -> !activity.loading);
        // The failed answer puts the page number back, so the next scroll asks for the same page
        // again.
        assertEquals(page, activity.page);

        server.state().put("matches", seeded);
        activity.lastLoadTime = 0;
        // With the seed restored, the next page holds no rows: the screen shows the no-more toast
        // and the list keeps its two matches.
        listener.onScrolled(activity.recyclerView, 0, 10);
        assertEquals(page + 1, activity.page);
        waitUntil(() -> "No More Matches to load".equals(ShadowToast.getTextOfLatestToast()) && !activity.loading);
        assertEquals(2, activity.matches.size());

        activity.refreshButton.performClick();
        // Refresh sets the page back to 1 before its request runs, then loads the first page
        // again.
        assertEquals(1, activity.page);
        waitUntil(() -> activity.matches.size() == 2);
    }

    // ---------- match details ----------

    private static Intent detailsOf(int matchNo, String roomId) {
        // Extras as the list passes them; an empty room string means the room is not known yet.
        return new Intent(context(), MatchDetails.class).putExtra("Title", "Night Duo Rush").putExtra("entry", 30)
                .putExtra("perkill", 10).putExtra("map", "Purgatory").putExtra("matchno", matchNo).putExtra("type", "freefire")
                .putExtra("roomid", roomId).putExtra("gametype_id", 1).putExtra("match_status", "Already joined")
                .putExtra("version", "Mobile").putExtra("winprize", 700).putExtra("entrytype", "Duo")
                .putExtra("timeanddate", "2027-01-11 at 09:00 PM");
    }

    @Test
    public void matchDetailsShowsTheMatchParticipantsAndEveryRule() {
        signIn(1, "rahim123");
        // The header fields come from the extras, with TK added to the amounts.
        MatchDetails details = launch(MatchDetails.class, detailsOf(102, ""));
        assertEquals("Night Duo Rush", details.titleText.getText().toString());
        assertEquals("30 TK", details.entryFeeText.getText().toString());
        assertEquals("700 TK", details.winPrizeText.getText().toString());
        assertEquals("Duo", details.entryTypeText.getText().toString());
        // Participants and rules load separately; match 102 has three participants in the seed.
        waitUntil(() -> details.participants.size() == 3 && details.rulesLayout.getVisibility() == View.VISIBLE);
        assertEquals("SalmaPro", details.participants.get(0).getPlayerName());
        assertEquals(View.VISIBLE, details.participantsRecycler.getVisibility());
        // The rules are shown one per line, and trim drops the whitespace around them.
        assertEquals("No emulators. Mobile players only.\nJoin the room 10 minutes before the start.",
                details.rulesText.getText().toString().trim());
        // The progress area is hidden once loading has finished.
        assertEquals(View.GONE, details.progressLayout.getVisibility());
    }

    @Test
    public void matchDetailsWithARoomOpensTheRoomDialog() {
        signIn(1, "rahim123");
        // A non-empty room extra makes the launch open the room dialog at once, and the dialog
        // then fills in the room id from the server.
        launch(MatchDetails.class, detailsOf(102, "Room ID: 8812345\nPassword: duo99"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> text(dialog.getWindow().getDecorView(), R.id.tv_room_id).equals("8812345"));
    }

    private static AlertDialog errorDialogFor(MatchDetails details, String message) {
        // Feeds a server message straight into the screen's error mapping and returns the dialog
        // it opened.
        details.showErrorFromMessage(message);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverErrorTextsOpenTheMatchingDialog() {
        // User 4 is not in match 102, so the participant request is refused and the
        // restricted-access dialog offers Join.
        signIn(4, "nadia123");
        MatchDetails details = launch(MatchDetails.class, detailsOf(102, ""));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View restricted = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Match Access Restricted", text(restricted, R.id.error_title));
        assertEquals("Join", text(restricted, R.id.button_primary));

        // Each known server message maps to its own title and primary button: a bad key gives the
        // authentication title with Retry, a database failure the server title, bad input the
        // request title with OK, and a bad match or user Go Back with no secondary button.
        View auth = errorDialogFor(details, "Unauthorized request: Invalid API Key").getWindow().getDecorView();
        assertEquals("Authentication Error", text(auth, R.id.error_title));
        assertEquals("Retry", text(auth, R.id.button_primary));
        assertEquals("Server Error", text(errorDialogFor(details, "Database connection failed").getWindow().getDecorView(), R.id.error_title));
        View request = errorDialogFor(details, "Invalid JSON input").getWindow().getDecorView();
        assertEquals("Request Error", text(request, R.id.error_title));
        assertEquals("OK", text(request, R.id.button_primary));
        View invalid = errorDialogFor(details, "Invalid match number or user ID").getWindow().getDecorView();
        assertEquals("Go Back", text(invalid, R.id.button_primary));
        assertEquals(View.GONE, invalid.findViewById(R.id.button_secondary).getVisibility());
        // An unknown message is shown after a generic prefix.
        assertEquals("An unexpected error occurred: Disk full",
                text(errorDialogFor(details, "Disk full").getWindow().getDecorView(), R.id.error_message));

        // An empty participant array shows the empty-list text instead of a list.
        details.parseParticipants(new JSONArray());
        assertEquals("No Participants Registered", details.emptyParticipantsText.getText().toString());

        // The restricted dialog's Join button finishes the details screen.
        restricted.findViewById(R.id.button_primary).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void retryInTheErrorDialogReloadsParticipants() throws Exception {
        signIn(1, "rahim123");
        JSONArray matches = server.state().getJSONArray("matches");
        // A string where the match list should be makes the participant request end in a server
        // error.
        server.state().put("matches", "down");
        MatchDetails details = launch(MatchDetails.class, detailsOf(102, ""));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Server Error", text(dialog, R.id.error_title));

        server.state().put("matches", matches);
        // Retry on the same dialog repeats the request, which now returns the three seeded
        // participants.
        dialog.findViewById(R.id.button_primary).performClick();
        waitUntil(() -> details.participants.size() == 3);
    }

    // ---------- room details ----------

    private static View roomDialog(int matchNo, int gameType, String status) {
        // The dialog needs a live activity, so a booking screen is launched as its host; the
        // fallback title shows until the server's answer replaces it.
        ConfirmedBookingDisplay host = launch(ConfirmedBookingDisplay.class);
        RoomDetailsDialogHelper.showRoomDetailsDialog(host, matchNo, gameType, "Fallback title", status);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void roomDetailsLoadRefreshAndCopy() throws Exception {
        View dialog = roomDialog(102, 1, "Already joined");
        Button refresh = dialog.findViewById(R.id.btn_refresh_room_details);
        // Before the answer arrives, the dialog shows a checking message and keeps refresh
        // disabled.
        assertEquals("Checking latest room details...", text(dialog, R.id.tv_room_details_message));
        assertFalse(refresh.isEnabled());
        waitUntil(() -> text(dialog, R.id.tv_room_id).equals("8812345"));
        assertEquals("Room details are now available:", text(dialog, R.id.tv_room_details_message));
        // The server's match name replaces the fallback title.
        assertEquals("Night Duo Rush", text(dialog, R.id.tv_room_details_match_name));
        assertEquals("duo99", text(dialog, R.id.tv_room_password));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_room_details).getVisibility());

        // Each copy icon puts its value on the clipboard; copying the password also shows a toast.
        dialog.findViewById(R.id.iv_copy_password).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("duo99", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Password copied!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.iv_copy_room_id).performClick();
        assertEquals("8812345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Changing the room id in the live state and tapping refresh shows that the dialog fetches
        // again rather than reusing the first answer.
        seededMatch(102).put("roomid", "9900001");
        refresh.performClick();
        waitUntil(() -> text(dialog, R.id.tv_room_id).equals("9900001"));
    }

    @Test
    public void roomDetailsShowErrorPendingAndNotJoinedStates() {
        // A match number absent from the seed shows the server's not-found message and enables
        // refresh again.
        View missing = roomDialog(999, 1, "Already joined");
        waitUntil(() -> text(missing, R.id.tv_room_details_message).equals("Match not found"));
        assertTrue(missing.findViewById(R.id.btn_refresh_room_details).isEnabled());

        // Match 101 has no room yet: the dialog shows a waiting message, checked only by its
        // opening characters, and keeps the detail rows hidden.
        View pending = roomDialog(101, 1, "Already joined");
        waitUntil(() -> text(pending, R.id.tv_room_details_message).startsWith("\u09ae\u09cd\u09af\u09be\u099a"));
        assertEquals(View.GONE, pending.findViewById(R.id.ll_room_details).getVisibility());

        // A status other than Already joined shows a different message, again with the details
        // hidden.
        View notJoined = roomDialog(102, 1, "Join in a match");
        waitUntil(() -> text(notJoined, R.id.tv_room_details_message).startsWith("\u0986\u09aa\u09a8\u09bf"));
        assertEquals(View.GONE, notJoined.findViewById(R.id.ll_room_details).getVisibility());
    }

    // ---------- join and booking ----------

    private static JoinActivity join(int matchNo, int gameType) {
        // Launches the join screen for one match number and game type, then waits until the match
        // details are shown.
        JoinActivity join = launch(JoinActivity.class, new Intent(context(), JoinActivity.class)
                .putExtra("id", matchNo).putExtra("gametype", gameType));
        waitUntil(() -> join.findViewById(R.id.details_layout).getVisibility() == View.VISIBLE);
        return join;
    }

    private static boolean shown(JoinActivity join, int id) {
        return join.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void joiningAMatchBooksThePlayersAndConfirms() throws Exception {
        signIn(1, "rahim123");
        // Making match 101 a Duo match offers solo and duo entries but no squad.
        seededMatch(101).put("matchtype", "Duo");
        JoinActivity join = join(101, 1);
        assertEquals("Evening Solo Clash", text(join.findViewById(R.id.main), R.id.match_title));
        assertTrue(shown(join, R.id.chip_solo));
        assertTrue(shown(join, R.id.chip_duo));
        assertFalse(shown(join, R.id.chip_squad));

        ((Chip) join.findViewById(R.id.chip_solo)).setChecked(true);
        // With solo chosen and no name typed, joining marks player 1 as required and never reaches
        // the confirm step.
        join.findViewById(R.id.join_button).performClick();
        assertEquals("This field is required", ((EditText) join.findViewById(R.id.player1_input)).getError().toString());
        assertFalse(shown(join, R.id.confirm_layout));

        ((Chip) join.findViewById(R.id.chip_duo)).setChecked(true);
        ((EditText) join.findViewById(R.id.player1_input)).setText("RahimAlt");
        ((EditText) join.findViewById(R.id.player2_input)).setText("Bo");
        ((Chip) join.findViewById(R.id.chip_solo)).setChecked(true);
        // Names were typed under duo and the choice then went back to solo, so the fee covers one
        // player, 20 TK, and only the first name is booked.
        assertEquals("Entry Fee: 20TK", text(join.findViewById(R.id.main), R.id.entry_fee));
        join.findViewById(R.id.join_button).performClick();
        assertTrue(shown(join, R.id.confirm_layout));
        assertEquals("Player 1: RahimAlt", text(join.findViewById(R.id.main), R.id.player1_label));
        // Confirming books the entry on the server and, on success, opens the booking screen with
        // the booking's details.
        join.findViewById(R.id.confirm_button).performClick();

        Intent booked = nextStarted(join);
        assertEquals(ConfirmedBookingDisplay.class.getName(), booked.getComponent().getClassName());
        assertEquals(java.util.List.of("RahimAlt"), booked.getStringArrayListExtra("playerList"));
        assertEquals("Evening Solo Clash", booked.getStringExtra("title"));
        assertEquals("500", booked.getStringExtra("win"));
        assertEquals("2027-01-10 at 08:30 PM", booked.getStringExtra("time"));
        assertEquals("20", booked.getStringExtra("totalentry"));
        assertEquals("https://example.com/group/101", booked.getStringExtra("group"));
        // The server took the 20 TK entry from user 1, leaving 480, and the match now lists two
        // participants.
        assertEquals(480, server.state().getJSONArray("users").getJSONObject(0).getInt("balance"));
        assertEquals(2, seededMatch(101).getJSONArray("participants").length());
    }

    @Test
    public void entryChoicesFollowSpotsLeftAndGameType() throws Exception {
        signIn(1, "rahim123");
        // Match 101 as seeded is solo only, so there is no duo chip.
        assertFalse(shown(join(101, 1), R.id.chip_duo));
        // Match 102 offers a solo entry but not a duo one.
        JoinActivity duoOneSpot = join(102, 1);
        assertTrue(shown(duoOneSpot, R.id.chip_solo));
        assertFalse(shown(duoOneSpot, R.id.chip_duo));

        // For game type 2 the squad chip is checked from the start, solo is hidden, the fee covers
        // the squad and a fourth player field appears.
        JoinActivity squadOnly = join(201, 2);
        Chip squad = squadOnly.findViewById(R.id.chip_squad);
        assertTrue(squad.isChecked());
        assertFalse(shown(squadOnly, R.id.chip_solo));
        assertEquals("Entry Fee: 100TK", text(squadOnly.findViewById(R.id.main), R.id.entry_fee));
        assertTrue(shown(squadOnly, R.id.player4_input));

        // A squad match with a limit of 3 offers duo but hides squad.
        seededMatch(401).put("matchtype", "Squad").put("limit_players", 3);
        JoinActivity squadThreeSpots = join(401, 4);
        assertTrue(shown(squadThreeSpots, R.id.chip_duo));
        assertFalse(shown(squadThreeSpots, R.id.chip_squad));

        // With match 201 capped at 3 players, the join button reads SQUAD ENTRY CLOSED.
        seededMatch(201).put("limit_players", 3);
        JoinActivity squadClosed = join(201, 2);
        assertEquals("SQUAD ENTRY CLOSED", text(squadClosed.findViewById(R.id.main), R.id.join_button));

        // Match 301 is full in the seed, so the button says so and is disabled.
        JoinActivity full = join(301, 3);
        assertEquals("MATCH IS FULL", text(full.findViewById(R.id.main), R.id.join_button));
        assertFalse(full.findViewById(R.id.join_button).isEnabled());
    }

    @Test
    public void refusedJoinShowsTheServersError() throws Exception {
        // User 2 holds 30 TK, less than the 100 TK squad entry.
        signIn(2, "karim123");
        JoinActivity join = join(201, 2);
        // Fills all four player fields, each with a distinct name built from its view id.
        for (int id : new int[]{R.id.player1_input, R.id.player2_input, R.id.player3_input, R.id.player4_input}) {
            ((EditText) join.findViewById(id)).setText("K" + id);
        }
        join.findViewById(R.id.join_button).performClick();
        join.findViewById(R.id.confirm_button).performClick();
        // The server's refusal text appears as a toast, the screen stays open and the balance is
        // unchanged.
        waitUntil(() -> "Insufficient balance: 100 TK needed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());
        assertEquals(30, server.state().getJSONArray("users").getJSONObject(1).getInt("balance"));
    }

    @Test
    public void bookingConfirmationShowsTheBookingAndOpensTheGroup() {
        ArrayList<String> players = new ArrayList<>();
        players.add("RahimX");
        players.add("RahimY");
        // Extras as JoinActivity sends them after a booking.
        Intent intent = new Intent(context(), ConfirmedBookingDisplay.class).putStringArrayListExtra("playerList", players)
                .putExtra("title", "Night Duo Rush").putExtra("win", "700").putExtra("time", "2027-01-11 at 09:00 PM")
                .putExtra("totalentry", "60").putExtra("group", "https://example.com/group/102");
        ConfirmedBookingDisplay booking = launch(ConfirmedBookingDisplay.class, intent);
        View root = booking.findViewById(android.R.id.content);
        assertEquals("Night Duo Rush", text(root, R.id.booking_title));
        // Players are listed one per line.
        assertEquals("RahimX\nRahimY", text(root, R.id.booking_players));
        assertEquals("Win Prize: 700 TK", text(root, R.id.booking_win));
        assertEquals("Total Entry Fee: 60 TK", text(root, R.id.booking_total_entry));
        assertEquals("2027-01-11 at 09:00 PM", text(root, R.id.booking_time));
        // The group button opens the group link with a view intent.
        root.findViewById(R.id.join_group_button).performClick();
        Intent view = shadowOf(booking).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/group/102", view.getDataString());
    }
}
