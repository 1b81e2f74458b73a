/*
 * Robolectric tests of the signed-in screens that deal with money and rankings: add money (payment
 * numbers, their local cache, transaction verification), refer and earn, top players, paged joined
 * matches, and payment history. Each test signs in through the base class, launches a screen,
 * waits for the server's reply to reach the views, and then checks the views or the server state.
 * Some tests call a screen's response or error handler directly to reach branches the server state
 * does not produce. Recycler rows are read through row(), which binds them without a layout pass.
 */
package com.velbeto.kheladhulabd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.velbeto.kheladhulabd.Activity.AddMoneyPage;
import com.velbeto.kheladhulabd.Activity.AllHistory;
import com.velbeto.kheladhulabd.Activity.MainActivity;
import com.velbeto.kheladhulabd.Activity.ReferandEarn;
import com.velbeto.kheladhulabd.Activity.TopPlayers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.home.MyMatchesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestSupport {

    /** The row at the position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Builds a new holder for view type 0 and binds the position into it. The row can be read
        // even when the RecyclerView has not laid out any children.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    // ---------- add money ----------

    @Test
    public void addMoneyShowsServerNumbersAndCachesThem() throws Exception {
        signIn(1, "rahim123");
        AddMoneyPage first = launch(AddMoneyPage.class);
        // Once the first number has arrived from the server, the other two are expected to be set
        // as well.
        waitUntil(() -> first.bkashNumberText.getText().toString().equals("01710000001"));
        assertEquals("01810000002", first.nagadNumberText.getText().toString());
        assertEquals("01910000003", first.rocketNumberText.getText().toString());

        // Copying puts the number on the clipboard's primary clip and confirms with a "Copied"
        // toast.
        first.copyNagadButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("01810000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // The server has no numbers now: a later visit shows the cached ones.
        waitUntil(() -> cachedRows(first) == 1);
        // The cached row must exist before the server's numbers are cleared; otherwise the later
        // visit would have nothing to show.
        server.state().put("payment_instructions", new JSONArray());
        AddMoneyPage later = launch(AddMoneyPage.class);
        waitUntil(() -> later.rocketNumberText.getText().toString().equals("01910000003"));
    }

    private static int cachedRows(AddMoneyPage page) {
        // The query runs on its own thread, and join waits for it. The one-element array carries
        // the count out of the lambda, and an interruption fails the test.
        int[] rows = new int[1];
        Thread reader = new Thread(() -> {
            try (android.database.Cursor cursor = page.paymentDatabase.getOpenHelper().getReadableDatabase()
                    .query("SELECT bkashNumber FROM payment_instructions")) {
                rows[0] = cursor.getCount();
            }
        });
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return rows[0];
    }

    @Test
    public void verifyChecksTheMethodThenCreditsAReportedTransaction() throws Exception {
        signIn(1, "rahim123");
        AddMoneyPage page = launch(AddMoneyPage.class);
        // A transaction id is entered before any method is chosen, so the first verify click may
        // only ask for a method.
        page.bkashTxnInput.setText("BK7X1A");

        page.bkashVerifyButton.performClick();
        assertEquals("Please select a payment method.", ShadowToast.getTextOfLatestToast());

        // Choosing the Nagad card checks it and shows its details. Verifying through the bKash
        // button while Nagad is chosen gives the mismatch toast.
        page.nagadMethodCard.performClick();
        assertTrue(page.nagadMethodCard.isChecked());
        assertEquals(View.VISIBLE, page.nagadDetails.getVisibility());
        page.bkashVerifyButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Selected method does not match"));

        // Choosing bKash unchecks Nagad and swaps the visible details, so the cards behave as a
        // single choice.
        page.bkashMethodCard.performClick();
        assertFalse(page.nagadMethodCard.isChecked());
        assertEquals(View.GONE, page.nagadDetails.getVisibility());
        assertEquals(View.VISIBLE, page.bkashDetails.getVisibility());
        // An unknown transaction id gives the error toast and leaves the user's balance at 500.
        page.bkashTxnInput.setText("UNKNOWN1");
        page.bkashVerifyButton.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("\u09ad\u09c1\u09b2"));
        assertEquals(500, server.state().getJSONArray("users").getJSONObject(0).getInt("balance"));

        // A reported id is credited: the balance goes from 500 to 700, a success toast shows, and
        // the page finishes.
        page.bkashTxnInput.setText("BK7X1A");
        page.bkashVerifyButton.performClick();
        waitUntil(page::isFinishing);
        assertEquals("Successfully Added Your Money", ShadowToast.getTextOfLatestToast());
        assertEquals(700, server.state().getJSONArray("users").getJSONObject(0).getInt("balance"));
    }

    @Test
    public void verifyHttpErrorShowsTheBody() {
        signIn(1, "rahim123");
        AddMoneyPage page = launch(AddMoneyPage.class);
        // A 401 reply with a JSON body: the toast must show the raw body text unchanged.
        byte[] body = "{\"error\":\"Unauthorized request: Invalid API Key\"}".getBytes(StandardCharsets.UTF_8);
        page.handleVerifyError(new VolleyError(new NetworkResponse(401, body, false, 0, new ArrayList<>())));
        assertEquals("{\"error\":\"Unauthorized request: Invalid API Key\"}", ShadowToast.getTextOfLatestToast());
    }

    // ---------- refer and earn ----------

    @Test
    public void referScreenShowsCodeDefaultsThenServerInfoAndShares() {
        signIn(1, "rahim123");
        ReferandEarn refer = launch(ReferandEarn.class, new Intent(context(), ReferandEarn.class).putExtra("name", "rahim"));
        // Before the server replies, the code shows the name extra and the step titles show the
        // built-in defaults.
        assertEquals("rahim", refer.referCodeText.getText().toString());
        assertEquals(ReferandEarn.stepTitles[1], refer.stepTitleViews[1].getText().toString());

        // After the reply, the refer count, the earned amount and the server's message replace the
        // defaults, and the active layout is shown.
        waitUntil(() -> refer.referCountText.getText().toString().equals("2"));
        assertEquals("\u09f3 7", refer.earnAmountText.getText().toString());
        assertEquals("Earn 10% of every entry fee your friends pay.", refer.messageText.getText().toString());
        assertEquals(View.VISIBLE, refer.activeLayout.getVisibility());
        assertEquals(View.GONE, refer.inactiveLayout.getVisibility());
        // Blank server fields keep their defaults; only three steps are shown.
        assertEquals("Share your code", refer.stepTitleViews[0].getText().toString());
        assertEquals(ReferandEarn.stepDescriptions[0], refer.stepDescriptionViews[0].getText().toString());
        assertEquals(ReferandEarn.stepTitles[1], refer.stepTitleViews[1].getText().toString());
        assertEquals("Your friend signs up with your code.", refer.stepDescriptionViews[1].getText().toString());
        assertEquals("Earn", refer.stepTitleViews[2].getText().toString());
        // Step numbers are 1-based, so the third step shows "3".
        assertEquals("3", refer.stepNumberViews[2].getText().toString());

        // Share opens a chooser that wraps a send intent whose text ends with the refer code.
        refer.shareButton.performClick();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("rahim"));
    }

    @Test
    public void referLayoutFollowsTheStatus() throws Exception {
        signIn(1, "rahim123");
        // Any status other than the active one, here "paused", hides the active layout and keeps
        // the default message.
        server.state().getJSONObject("refer").put("status", "paused");
        ReferandEarn refer = launch(ReferandEarn.class, new Intent(context(), ReferandEarn.class).putExtra("name", "rahim"));
        waitUntil(() -> refer.inactiveLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refer.activeLayout.getVisibility());
        assertEquals(ReferandEarn.DEFAULT_REFER_MESSAGE, refer.messageText.getText().toString());

        // A reply with no status field shows the active layout again, so a missing status counts
        // as active.
        refer.handleReferResponse(new JSONObject());
        assertEquals(View.VISIBLE, refer.activeLayout.getVisibility());
        assertEquals(View.GONE, refer.inactiveLayout.getVisibility());
    }

    // ---------- top players ----------

    @Test
    public void topPlayersListsUsersByWinnings() throws Exception {
        signIn(1, "rahim123");
        TopPlayers top = launch(TopPlayers.class);
        // All four users in the server state are listed, ordered by winnings, with the highest
        // earner in the first row.
        waitUntil(() -> top.users.size() == 4);
        View first = row(top.usersList, 0);
        assertEquals("salma", text(first, R.id.username));
        assertEquals("2200 TK", text(first, R.id.amount_won));
        assertEquals("karim", top.users.get(2).getUsername());

        // A reply with success false shows the server's message as a toast.
        top.onTopUsersResponse(new JSONObject().put("success", false).put("message", "Ranking is being updated"));
        assertEquals("Ranking is being updated", ShadowToast.getTextOfLatestToast());

        // With no users on the server, the screen toasts "No users found" and the list stays
        // empty.
        server.state().put("users", new JSONArray());
        TopPlayers empty = launch(TopPlayers.class);
        waitUntil(() -> "No users found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(empty.users.isEmpty());
    }

    // ---------- my matches ----------

    private static MyMatchesFragment myMatches() {
        // Opens the main screen and switches to My Matches. It then waits until the container
        // holds that fragment and its view exists, since the tests read its views. The array
        // carries the fragment out of the lambda.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.nav_my_matches).performClick();
        MyMatchesFragment[] fragment = new MyMatchesFragment[1];
        waitUntil(() -> (fragment[0] = (MyMatchesFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)) instanceof MyMatchesFragment && fragment[0].getView() != null);
        return fragment[0];
    }

    @Test
    public void myMatchesListsTheJoinedMatches() throws Exception {
        signIn(1, "rahim123");
        MyMatchesFragment fragment = myMatches();
        // All three joined matches must be loaded and no page may still be loading before a row is
        // read.
        waitUntil(() -> fragment.matches.size() == 3 && !fragment.isLoading);
        // The row at index 2 is a won match. Its number view shows the 1-based position, "3".
        View won = row(fragment.recyclerView, 2);
        assertEquals("Lone Wolf Showdown", text(won, R.id.won_match_title));
        assertEquals("#301", text(won, R.id.won_match_id));
        assertEquals("TK 15", text(won, R.id.won_entry_fee));
        assertEquals("2026-01-04 17:30", text(won, R.id.date));
        assertEquals("Won Amount: 300 TK", text(won, R.id.winAmount));
        assertEquals("3", text(won, R.id.number));

        // A later page that comes back empty leaves the list as it is.
        fragment.onMatchesLoaded(2, new JSONObject().put("matches", new JSONArray()));
        // The empty message stays hidden, because the list already holds matches.
        assertEquals(View.GONE, fragment.emptyText.getVisibility());
        // A failed page is asked for again by the next scroll.
        int page = fragment.currentPage;
        // On failure the page counter is moved back by one, for example from 2 to 1. The next
        // scroll then asks for page 2 again.
        fragment.onMatchesError(new VolleyError());
        assertEquals("Failed to load matches", ShadowToast.getTextOfLatestToast());
        assertEquals(page - 1, fragment.currentPage);

        // An error that comes back after the user left the screen shows nothing.
        fragment.requireActivity().findViewById(R.id.nav_home).performClick();
        waitUntil(() -> !fragment.isAdded());
        // The fragment is detached by now. The test passes only if this late error handler returns
        // without throwing.
        fragment.onMatchesError(new VolleyError());
    }

    @Test
    public void myMatchesSaysWhenTheFirstPageIsEmpty() {
        // This user has joined no matches, so the empty message shows and the list is hidden.
        signIn(4, "nadia123");
        MyMatchesFragment fragment = myMatches();
        waitUntil(() -> fragment.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
    }

    // ---------- payment history ----------

    @Test
    public void historyListsTheUsersRecordsWithTheirDetailLine() {
        signIn(1, "rahim123");
        AllHistory history = launch(AllHistory.class);
        waitUntil(() -> history.items.size() == 2);
        RecyclerView list = history.findViewById(R.id.history_recycler_view);

        // The first record is a top-up. Its detail line shows the transaction id, its status reads
        // credited, and the status text uses the positive color.
        View topUp = row(list, 0);
        assertEquals("TxnID: NG0001", text(topUp, R.id.detail));
        assertEquals(" + credited", text(topUp, R.id.payment_status));
        assertEquals("TK 500", text(topUp, R.id.amount));
        assertEquals(ContextCompat.getColor(context(), R.color.status_positive),
                ((TextView) topUp.findViewById(R.id.payment_status)).getCurrentTextColor());

        // The second record is a withdrawal. Its detail line shows the account number, its status
        // reads debited, and the amount text uses the negative color.
        View withdrawal = row(list, 1);
        assertEquals("A/N: 01711111111", text(withdrawal, R.id.detail));
        assertEquals(View.VISIBLE, withdrawal.findViewById(R.id.detail).getVisibility());
        assertEquals(" - debited", text(withdrawal, R.id.payment_status));
        assertEquals(ContextCompat.getColor(context(), R.color.status_negative),
                ((TextView) withdrawal.findViewById(R.id.amount)).getCurrentTextColor());
    }
}
