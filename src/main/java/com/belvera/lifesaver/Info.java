/*
 * Shows the activity_info layout and nothing else; the screen has no listeners and no state.
 */
package com.belvera.lifesaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class Info extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
