/*
 * Ignores the intent's contents: any broadcast it receives builds a fresh BelveRaContext on the
 * given context and asks it to start the monitor service.
 */
package com.belvera.lifesaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.location.BelveRaContext;

/**
 * Target of the widget's button: starts background crash detection.
 */
public final class ServiceReceiverOn extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new BelveRaContext(context).startMonitorService();
    }
}
