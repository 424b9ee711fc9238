package com.belvera.lifesaver;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.location.BelveRaContext;

import androidx.core.app.NotificationCompat;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothService extends Service {
    public BelveRaContext belveRa = new BelveRaContext(this);
    public final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            } else if (intent != null) {
                String action = intent.getAction();
                intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Connecting starts monitoring; only a completed disconnect stops FService, and
                // ACL_DISCONNECT_REQUESTED matches neither branch.
                if (Intrinsics.areEqual("android.bluetooth.device.action.ACL_CONNECTED", action)) {
                    BluetoothService.this.belveRa.startMonitorService();
                } else if (Intrinsics.areEqual("android.bluetooth.device.action.ACL_DISCONNECTED", action)) {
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
    public int onStartCommand(Intent intent, int i, int i2) {
        if (intent != null) {
            // Tapping the notification broadcasts to BluetoothR, which stops this service.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BluetoothR.class), 0);
            NotificationCompat.Builder hVar = new NotificationCompat.Builder(this, "Bluetooth Auto Start");
            hVar.setContentTitle("BelveRa listening to bluetooth connection");
            hVar.setContentText("Service will launch on connection to bluetooth");
            hVar.setSmallIcon(R.drawable.ic_settings_bluetooth_black_24dp);
            // red accent colour
            hVar.setColor(-65536);
            hVar.setOnlyAlertOnce(true);
            hVar.setContentIntent(resultPendingIntent);
            // Notification id 2; startForeground rejects 0.
            startForeground(2, hVar.build());
            // START_NOT_STICKY: after being killed the service is not restarted, so no null intent
            // is redelivered.
            return 2;
        }
        Intrinsics.checkNotNullParameter(intent, "intent");
        throw null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // Binding is not supported; the service only runs through start commands.
            return null;
        }
        Intrinsics.checkNotNullParameter(intent, "intent");
        throw null;
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        // Registered once per service instance, before any start command arrives, and
        // unregistered in onDestroy.
        registerReceiver(this.aclReceiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.aclReceiver);
        super.onDestroy();
    }
}
