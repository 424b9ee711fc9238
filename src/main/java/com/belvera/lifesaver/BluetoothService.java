/*
 * Foreground service that watches Bluetooth ACL link events and starts or stops the monitoring
 * service in response. onCreate registers a receiver for the connect, disconnect-requested and
 * disconnected actions. A connect calls startMonitorService on the shared BelveRaContext, a
 * disconnect stops FService, and a disconnect request matches no branch. onStartCommand posts an
 * ongoing notification whose tap broadcasts to BluetoothR, and onDestroy unregisters the receiver
 * so it does not outlive the service.
 */
package com.belvera.lifesaver;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;

import app.location.BelveRaContext;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothService extends Service {
    /**
     * Created with this service as its base context, and shared by the ACL receiver for starting
     * and stopping the monitoring service.
     */
    public BelveRaContext belveRa = new BelveRaContext(this);
    public final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            } else if (intent != null) {
                String action = intent.getAction();
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    BluetoothService.this.belveRa.startMonitorService();
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // BelveRaContext is a ContextWrapper, so it can stop FService directly.
                    ContextWrapper belveRa = BluetoothService.this.belveRa;
                    belveRa.stopService(new Intent(belveRa, FService.class));
                }
            } else {
                Intrinsics.checkNotNullParameter(intent, "intent");
                throw null;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Request code 0 and no flags; tapping the notification sends this broadcast to
            // BluetoothR, which calls stopBluetoothService.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BluetoothR.class), 0);
            // Posts on the channel id "Bluetooth Auto Start", which must already exist for the
            // notification to appear on Android 8 and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Bluetooth Auto Start");
            builder.setContentTitle("BelveRa listening to bluetooth connection");
            builder.setContentText("Service will launch on connection to bluetooth");
            builder.setSmallIcon(R.drawable.ic_settings_bluetooth_black_24dp);
            // red accent colour
            builder.setColor(Color.RED);
            builder.setOnlyAlertOnce(true);
            builder.setContentIntent(resultPendingIntent);
            // Id 2 identifies this notification, and startForeground keeps the service in the
            // foreground while it listens.
            startForeground(2, builder.build());
            // START_NOT_STICKY means the system does not recreate the service after killing it
            // unless a new start command arrives.
            return START_NOT_STICKY;
        }
        Intrinsics.checkNotNullParameter(intent, "intent");
        throw null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: any non-null intent gets a null binder, so the service works
        // only when started.
        if (intent != null) {
            return null;
        }
        Intrinsics.checkNotNullParameter(intent, "intent");
        throw null;
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered once per service instance, before any start command arrives, and
        // unregistered in onDestroy.
        registerReceiver(this.aclReceiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(this.aclReceiver);
        super.onDestroy();
    }
}
