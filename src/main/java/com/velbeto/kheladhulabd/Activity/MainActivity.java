/*
 * Hosts one fragment at a time in fragment_container. The two nav buttons replace it with a new
 * HomeFragment or MyMatchesFragment, and the other buttons start separate activities. The refer
 * button passes the name that LoginPage saved in MyAppPrefs, or an empty string if none was saved.
 */
package com.velbeto.kheladhulabd.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velbeto.kheladhulabd.R;

import app.home.HomeFragment;
import app.home.MyMatchesFragment;

/**
 * The main screen: home and my matches, switched by two buttons, and the buttons that open the
 * wallet and profile screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        findViewById(R.id.nav_home).setOnClickListener(v -> showFragment(new HomeFragment()));
        findViewById(R.id.nav_my_matches).setOnClickListener(v -> showFragment(new MyMatchesFragment()));
        findViewById(R.id.btn_add_money).setOnClickListener(v -> open(AddMoneyPage.class));
        findViewById(R.id.btn_top_players).setOnClickListener(v -> open(TopPlayers.class));
        findViewById(R.id.btn_history).setOnClickListener(v -> open(AllHistory.class));
        findViewById(R.id.btn_refer).setOnClickListener(v -> {
            // The user's name is the refer code.
            Intent intent = new Intent(this, ReferandEarn.class);
            intent.putExtra("name", getSharedPreferences("MyAppPrefs", MODE_PRIVATE).getString("name", ""));
            startActivity(intent);
        });
    }

    /**
     * replace removes whatever fragment held the container. With no addToBackStack, Back leaves
     * the activity instead of returning to the previous tab. Each tap builds a new instance, so a
     * tab's state is not kept when switching away and back.
     */
    public final void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Starts the given activity with no extras.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
