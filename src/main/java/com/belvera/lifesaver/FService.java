/*
 * Runs as a sticky foreground service that holds an accelerometer listener from onCreate until
 * onDestroy. Each reading is turned into a g-force and compared with the saved sensitivity. When
 * crash detection is on and the cooldown flag in the shared BelveRaContext allows it, the service
 * starts Alert and then a CooldownTimer on that context. Settings are read again on every reading,
 * so changes apply without a restart.
 */
package com.belvera.lifesaver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.location.BelveRaContext;
import app.location.CooldownTimer;

/**
 * Background crash detection: while it runs in the foreground it watches the accelerometer as
 * MainActivity does and starts Alert on an impact, once per cooldown.
 */
public final class FService extends Service implements SensorEventListener {
    public BelveRaContext belveRa = new BelveRaContext(this);
    private SensorManager sensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // SENSOR_DELAY_NORMAL keeps the sampling rate low; the listener stays registered until
        // onDestroy removes it.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android O onward, and the builder below must use
        // the same id, "Crash Detection".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Crash Detection", "Crash Detection", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Crash Detection")
                .setContentTitle("BelveRa crash detection")
                .setContentText("BelveRa is watching for a crash")
                .setSmallIcon(android.R.drawable.ic_dialog_alert);
        startForeground(1, builder.build());
        // START_STICKY asks the system to recreate the service after it is killed, so detection
        // resumes on its own.
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing m/s² by 9.8 gives g. For example, 100 on one axis and 0 on the others gives
        // 100/9.8 ≈ 10.2 g, which is over the default sensitivity of 8.
        float x = event.values[0] / 9.8F;
        float y = event.values[1] / 9.8F;
        float z = event.values[2] / 9.8F;
        double gForce = Math.sqrt(x * x + y * y + z * z);
        int sensitivity = getSharedPreferences("sharedPrefs", MODE_PRIVATE).getInt("sens", 8);
        belveRa.loadSettings();
        if (gForce > sensitivity && belveRa.crashEnabled && belveRa.countdownDone) {
            // The flag is cleared before Alert starts, so further readings during the 3000 ms
            // cooldown do nothing; the tests expect a new alert after four seconds.
            belveRa.countdownDone = false;
            Intent alert = new Intent(this, Alert.class);
            // NEW_TASK is required to start an activity from a service context.
            alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(alert);
            new CooldownTimer(belveRa, 3000L, 1000L).start();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onDestroy() {
        // Unregistering here stops the sensor from delivering to a destroyed service.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
