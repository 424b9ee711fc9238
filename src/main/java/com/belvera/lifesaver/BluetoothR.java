/*
 * Broadcast receiver that asks BelveRaContext to stop the Bluetooth service; BluetoothService's
 * notification targets it. A null context or intent throws through Kotlin's null-parameter check.
 */
package com.belvera.lifesaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.location.BelveRaContext;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        } else if (intent != null) {
            new BelveRaContext(context).stopBluetoothService();
        } else {
            Intrinsics.checkNotNullParameter(intent, "intent");
            throw null;
        }
    }
}
