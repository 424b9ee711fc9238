/*
 * Wires the buy button to a billing call for "payed". A true result stores the "payed" flag in
 * sharedPrefs and reports success; a false result only changes the status text.
 */
package com.belvera.lifesaver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingStandIn;

/**
 * Shows what the purchase unlocks and asks the billing service for it. Only a paid answer stores
 * "payed", which every paid check reads.
 */
public final class InAppPurchase extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView status = findViewById(R.id.purchaseStatus);
                if (BillingStandIn.purchase("payed")) {
                    // apply writes in the background. Nothing in this screen ever clears the flag,
                    // so it persists across launches.
                    getSharedPreferences("sharedPrefs", MODE_PRIVATE).edit().putBoolean("payed", true).apply();
                    status.setText("Thank you! The purchase is complete.");
                } else {
                    status.setText("The purchase did not complete.");
                }
            }
        });
    }
}
