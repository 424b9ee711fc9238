/*
 * Activity that shows the alert layout and immediately triggers crash handling through
 * BelveRaContext with the value 0.
 */
package com.belvera.lifesaver;

import android.os.Bundle;

import app.location.BelveRaContext;

import androidx.appcompat.app.AppCompatActivity;

public final class Alert extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        new BelveRaContext(this).handleCrash(0f);
    }
}
