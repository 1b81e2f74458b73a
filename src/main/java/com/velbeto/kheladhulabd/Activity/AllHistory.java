package com.velbeto.kheladhulabd.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import c0.Insets;

import v4.R;

public class AllHistory extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.kd_activity_all_history);
        View v = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(v, AllHistory::applyWindowInsets);

    }

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.i());
        v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
        return insets;
    }

}
