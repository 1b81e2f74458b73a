/*
 * Builds the booking summary from Intent extras alone, with no network call. The title, time,
 * prize and total fee fill their TextViews, and the player names are joined one per line. The
 * group extra is captured for the join button's click.
 */
package com.velbeto.kheladhulabd.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbeto.kheladhulabd.R;

import java.util.ArrayList;

/**
 * Confirms a booking: the match, its time and prize, the players booked and the fee paid, and a
 * button that opens the match's group link.
 */
public class ConfirmedBookingDisplay extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmed_booking_display);

        Intent intent = getIntent();
        // May be null when the caller put no list; the players text then falls back to empty
        // instead of reaching TextUtils.join.
        ArrayList<String> players = intent.getStringArrayListExtra("playerList");
        ((TextView) findViewById(R.id.booking_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.booking_time)).setText(intent.getStringExtra("time"));
        ((TextView) findViewById(R.id.booking_win)).setText("Win Prize: " + intent.getStringExtra("win") + " TK");
        ((TextView) findViewById(R.id.booking_total_entry)).setText("Total Entry Fee: " + intent.getStringExtra("totalentry") + " TK");
        ((TextView) findViewById(R.id.booking_players)).setText(
                players == null ? "" : TextUtils.join("\n", players));

        // Read once and captured by the listener. Uri.parse runs only when the button is tapped,
        // and ACTION_VIEW hands the URI to whichever app handles it.
        String group = intent.getStringExtra("group");
        findViewById(R.id.join_group_button).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(group))));
    }
}
