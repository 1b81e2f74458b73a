/*
 * Sets the maintenance layout and shows the text the launching intent carried, with no request of
 * its own.
 */
package com.velbeto.kheladhulabd.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbeto.kheladhulabd.R;

/**
 * Shown while the server reports maintenance, with the server's "Message".
 */
public class AppMaintenance extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_maintenance);
        TextView messageText = findViewById(R.id.maintenance_message);
        // If the extra is missing, getStringExtra returns null and the TextView shows nothing.
        messageText.setText(getIntent().getStringExtra("Message"));
    }
}
