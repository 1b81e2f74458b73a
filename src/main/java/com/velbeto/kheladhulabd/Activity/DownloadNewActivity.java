/*
 * Fills the release screen from Intent extras, then keeps the link extra for the download button.
 * On a tap, the button hands the link to whatever app handles ACTION_VIEW for it.
 */
package com.velbeto.kheladhulabd.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbeto.kheladhulabd.R;

/**
 * Tells of a new release: its version, changes and date, and opens its link in the browser.
 */
public class DownloadNewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_new);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.new_version_text)).setText("Version " + intent.getStringExtra("version"));
        ((TextView) findViewById(R.id.changelog_text)).setText(intent.getStringExtra("changelogs"));
        ((TextView) findViewById(R.id.release_date_text)).setText(intent.getStringExtra("date"));

        // Captured by the click lambda, which parses it only when the button is tapped.
        String link = intent.getStringExtra("link");
        findViewById(R.id.download_button).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }
}
