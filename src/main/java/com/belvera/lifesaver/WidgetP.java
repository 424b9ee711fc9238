/*
 * Home-screen widget provider: on each update it checks the stored "payed" flag and, for paid
 * users, makes the widget button send a broadcast to ServiceReceiverOn; free users get a toast
 * instead.
 */
package com.belvera.lifesaver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public final class WidgetP extends AppWidgetProvider {
    public boolean payed;

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            // Read from the same "sharedPrefs" file Settings uses, once per widget id.
            this.payed = context.getSharedPreferences("sharedPrefs", 0).getBoolean("payed", false);
            if (this.payed) {
                // Request code 0 and no flags, so every widget gets an equal broadcast intent.
                final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, ServiceReceiverOn.class), 0);
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                remoteViews.setOnClickPendingIntent(R.id.wib, broadcast);
                appWidgetManager.updateAppWidget(array[i], remoteViews);
            } else {
                // Shown once for each widget id being updated.
                Toast.makeText(context, (CharSequence) "Payed feature", 1).show();
            }
        }
    }
}
